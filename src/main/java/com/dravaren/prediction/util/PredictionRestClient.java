package com.dravaren.prediction.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Sends every request of the managers through one shared client; GET carries the params in the
 * query string, POST as a form-encoded body.
 */
public class PredictionRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, Header[] headers,
			AsyncHttpResponseHandler responseHandler) {
		client.get(null, url, headers, params, responseHandler);
	}

	public static void post(String url, RequestParams params, Context context,
			Header[] headers, AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, headers, params, null, responseHandler);
	}
}
