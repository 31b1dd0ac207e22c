// Stand-in for MobAPI (Mob): not served by Maven Central; the queries go to the stand-in backend instead of the vendor's servers.
package com.mob.mobapi;

import android.os.Handler;
import android.os.Looper;

import com.mob.tools.utils.Hashon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A query group. Each query is a GET to {system property backend.url}/mobapi/<API>/<method> with
 * its parameters (and "key" once MobAPI.initSDK ran), made off the main thread. The JSON answer
 * goes to onSuccess as a HashMap on the main thread; an unset backend.url, an HTTP error, a body
 * that is not a JSON object, or a retCode other than 200 go to onError (for a retCode, the error's
 * message is the JSON answer with its "msg").
 */
public abstract class API {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** keysAndValues: name, value, name, value...; null values are left out. */
    protected void request(final int action, String method, final APICallback callback, Object... keysAndValues) {
        String backend = System.getProperty("backend.url");
        if (backend == null || backend.isEmpty()) {
            deliver(callback, action, null, new IllegalStateException("backend.url is not set"));
            return;
        }
        StringBuilder url = new StringBuilder(backend).append("/mobapi/").append(getClass().getSimpleName()).append('/').append(method);
        char sep = '?';
        try {
            if (MobAPI.appKey != null) {
                url.append(sep).append("key=").append(URLEncoder.encode(MobAPI.appKey, "UTF-8"));
                sep = '&';
            }
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    url.append(sep).append(keysAndValues[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        final String address = url.toString();
        new Thread("MobAPI-" + getClass().getSimpleName()) {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        throw new java.io.IOException("HTTP " + status + " from " + address);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    String text = body.toString("UTF-8");
                    HashMap<String, Object> result = new Hashon().fromJson(text);
                    Object retCode = result.get("retCode");
                    if (result.isEmpty() && !text.trim().startsWith("{")) {
                        throw new java.io.IOException("not a JSON object: " + text);
                    }
                    if (retCode != null && !"200".equals(String.valueOf(retCode))) {
                        // the message is the answer itself: callers read its "msg" with JSON.parseObject
                        throw new java.io.IOException(text);
                    }
                    deliver(callback, action, result, null);
                } catch (Exception e) {
                    deliver(callback, action, null, e);
                }
            }
        }.start();
    }

    private void deliver(final APICallback callback, final int action, final HashMap<String, Object> result, final Throwable error) {
        final API api = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(api, action, error);
                } else {
                    callback.onSuccess(api, action, result);
                }
            }
        });
    }
}
