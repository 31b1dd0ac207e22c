package com.cyrevik.app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrevik.app.HttpHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain-text requests over OkHttp. The callback runs on the main thread with the response body,
 * or with an error message when the request fails or the status is not 2xx.
 */
public class ApiClient {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public abstract static class ApiCallback {
		public abstract void onSuccess(String result);

		public void onError(String msg) {
			Log.e("ApiClient", "request failed: " + msg);
		}
	}

	public void get(String url, ApiCallback callback) {
		enqueue(new Request.Builder().url(HttpHelper.url(url)).build(), callback);
	}

	/** Posts the values as a form, each as its String.valueOf. */
	public void post(String url, Map<String, Object> params, ApiCallback callback) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			form.add(entry.getKey(), String.valueOf(entry.getValue()));
		}
		enqueue(new Request.Builder().url(HttpHelper.url(url)).post(form.build()).build(), callback);
	}

	private void enqueue(Request request, final ApiCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(callback, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						deliverError(callback, response.code() + " " + response.message());
						return;
					}
					final String body = response.body().string();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(body);
						}
					});
				} catch (IOException e) {
					deliverError(callback, String.valueOf(e.getMessage()));
				} finally {
					response.close();
				}
			}
		});
	}

	private void deliverError(final ApiCallback callback, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(msg);
			}
		});
	}
}
