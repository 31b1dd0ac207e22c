package com.cyrevik.app.alipay;

import java.util.Map;

/**
 * The map that Alipay's PayTask.payV2 hands back: "resultStatus" ("9000" paid, "8000" pending,
 * anything else failed) and "result" (the signed answer string).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
