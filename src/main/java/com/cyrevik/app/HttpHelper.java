package com.cyrevik.app;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One shared loopj client for the app's requests. Each request carries the current
 * AppConfig.accessToken in an ACCESS-TOKEN header; callers read a refreshed token from the
 * response headers themselves.
 */
public class HttpHelper {
	/**
	 * Each request gets a context of its own over the client's shared one: loopj hands every request
	 * the same context, where HttpClient keeps the request's connection, so two requests at once could
	 * use each other's (released) connection and fail with "Connection has been shut down".
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Sends an http(s) URL to the server named by the system property "backend.url" (for
	 * example http://127.0.0.1:8099), keeping its path and query. Unset or empty, or for any other
	 * scheme (file:, javascript:, ...), the URL is returned as written.
	 */
	public static String url(String url) {
		String backend = System.getProperty("backend.url");
		if (url == null || backend == null || backend.trim().length() == 0) {
			return url;
		}
		String lower = url.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return url;
		}
		int start = url.indexOf("://") + 3;
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		backend = backend.trim();
		if (backend.endsWith("/")) {
			backend = backend.substring(0, backend.length() - 1);
		}
		String rest = url.substring(end);
		return ascii(backend + (rest.startsWith("/") ? rest : "/" + rest));
	}

	/** Percent-encodes the non-ASCII characters (e.g. a Chinese product name) that an HTTP request line can't carry. */
	private static String ascii(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c < 0x80) {
				sb.append(c);
				continue;
			}
			int n = Character.isHighSurrogate(c) && i + 1 < url.length() ? 2 : 1;
			try {
				for (byte b : url.substring(i, i + n).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			i += n - 1;
		}
		return sb.toString();
	}

	private static Header[] headers() {
		if (AppConfig.accessToken == null || AppConfig.accessToken.length() == 0) {
			return null;
		}
		return new Header[]{new BasicHeader("ACCESS-TOKEN", AppConfig.accessToken)};
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(null, url(url), headers(), params, handler);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		get(url, null, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(null, url(url), headers(), params, null, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		post(url, null, handler);
	}
}
