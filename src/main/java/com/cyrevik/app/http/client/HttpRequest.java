package com.cyrevik.app.http.client;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;

import org.apache.http.Header;

/**
 * A GET through HttpHelper whose answer comes back as text: the body on success, and on failure
 * the body if the server sent one, else the error.
 */
public class HttpRequest {

    public void get(String url, final ResponseCallback callback) {
        HttpHelper.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(responseBody == null ? "" : new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onError(responseBody != null ? new String(responseBody) : String.valueOf(error));
            }
        });
    }

    public abstract static class ResponseCallback {

        public abstract void onSuccess(String response);

        public void onError(String error) {
            Log.w("HttpRequest", "request failed: " + error);
        }
    }
}
