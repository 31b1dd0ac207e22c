package com.cyrevik.app.ui.user;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;

/**
 * Posts a form to url and hands the JSON answer to a DataCallback. A value that is the absolute
 * path of an existing file (the avatar under "file") is sent as that file; the rest as text.
 */
public class HttpDataRequest {
    private final Context context;
    private final String url;
    private final Map<String, String> params;

    public HttpDataRequest(Context context, String url, Map<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public void getData(final DataCallback callback) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            File file = value == null ? null : new File(value);
            if (file != null && file.isAbsolute() && file.isFile()) {
                try {
                    requestParams.put(entry.getKey(), file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                requestParams.put(entry.getKey(), value);
            }
        }
        HttpHelper.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject data;
                try {
                    data = JSON.parseObject(new String(responseBody));
                } catch (Exception e) {
                    Toast.makeText(context, "数据解析错误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                callback.onDataCallBack(data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface DataCallback {
        void onDataCallBack(JSONObject backData);
    }
}
