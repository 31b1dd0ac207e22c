package com.cyrevik.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by the SMS-code screens for android.provider.Telephony.SMS_RECEIVED: the first run of
 * exactly codeLength digits in an arriving message goes to the handler as message 1 (obj = code).
 */
public class SmsReceiveBroadcastReceiver extends BroadcastReceiver {
    private final Handler handler;
    private final Pattern codePattern;

    public SmsReceiveBroadcastReceiver(Context context, Handler handler, int codeLength) {
        this.handler = handler;
        this.codePattern = Pattern.compile("(?<!\\d)\\d{" + codeLength + "}(?!\\d)");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = codePattern.matcher(body);
        if (matcher.find()) {
            handler.obtainMessage(1, matcher.group()).sendToTarget();
        }
    }
}
