package com.cyrevik.app.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.http.callback.GenericCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests whose JSON answer is read into the callback's type:
 * {@code HttpCallBuilder.get().url(url).build().execute(new JsonCallback<Bean>() {...})}.
 */
public class HttpCallBuilder {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private String url;
	private Request request;

	public static HttpCallBuilder get() {
		return new HttpCallBuilder();
	}

	public HttpCallBuilder url(String url) {
		this.url = url;
		return this;
	}

	public HttpCallBuilder build() {
		request = new Request.Builder().url(HttpHelper.url(url)).get().build();
		return this;
	}

	/** Sends the request; the callback runs on the main thread, with id 0. */
	public <T> void execute(final GenericCallback<T> callback) {
		final Type type = responseType(callback.getClass());
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				error(callback, call, e);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					final T result = JSON.parseObject(response.body().string(), type);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, 0);
						}
					});
				} catch (Exception e) {
					error(callback, call, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static <T> void error(final GenericCallback<T> callback, final Call call, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e, 0);
			}
		});
	}

	/** The type argument given to GenericCallback (or JsonCallback) by the callback's class. */
	private static Type responseType(Class<?> cls) {
		while (cls != null && cls != Object.class) {
			Type superType = cls.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				return ((ParameterizedType) superType).getActualTypeArguments()[0];
			}
			cls = cls.getSuperclass();
		}
		return String.class;
	}
}
