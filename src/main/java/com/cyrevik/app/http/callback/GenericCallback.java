package com.cyrevik.app.http.callback;

import okhttp3.Call;

/**
 * Result of an HttpCallBuilder request: the JSON body read into T (the type argument the
 * subclass gives), or the error. Both run on the main thread.
 */
public abstract class GenericCallback<T> {

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);
}
