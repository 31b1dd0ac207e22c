package com.cyrevik.app.http.callback;

/**
 * A GenericCallback whose response body is a JSON object read into T.
 */
public abstract class JsonCallback<T> extends GenericCallback<T> {
}
