package com.dravaren.prediction.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.LinkedList;

/**
 * Sends every request of the managers through one shared client; GET carries the params in the
 * query string, POST as a form-encoded body.
 */
public class PredictionRestClient {

	/**
	 * One client serves every request, so its settings apply to every call.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The library's handler reaches its responder through a weak reference only, so a response
	 * handler that nothing else holds can be collected before its messages are handled, and its
	 * callbacks are lost; the newest ones are held here.
	 */
	private static final LinkedList<AsyncHttpResponseHandler> handlers = new LinkedList<AsyncHttpResponseHandler>();

	public static void get(String url, RequestParams params, Header[] headers,
			AsyncHttpResponseHandler responseHandler) {
		hold(responseHandler);
		// With a null context, this GET cannot be cancelled by context.
		client.get(null, url, headers, params, responseHandler);
	}

	public static void post(String url, RequestParams params, Context context,
			Header[] headers, AsyncHttpResponseHandler responseHandler) {
		hold(responseHandler);
		client.post(context, url, headers, params, null, responseHandler);
	}

	/**
	 * Requests may start on several threads, and LinkedList has no locking of its own.
	 */
	private static synchronized void hold(AsyncHttpResponseHandler responseHandler) {
		handlers.add(responseHandler);
		// Keeps the hundred newest handlers. A request still waiting after a hundred newer ones
		// have started may lose its callbacks.
		if (handlers.size() > 100) {
			handlers.removeFirst();
		}
	}
}
