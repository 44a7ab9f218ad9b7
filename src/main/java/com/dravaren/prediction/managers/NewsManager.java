/*
 * Fetches the news feed over HTTP and hands the parsed result to a caller-supplied callback.
 * getInstance gives one shared manager, and getNews sends a GET to NEWS_URL through
 * PredictionRestClient. The anonymous response handler turns the JSON body into a Newsbaseholder,
 * or turns a failure into a message string, and delivers either one through
 * AsyncTaskCallBack.onFinish.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;

import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.Newsbaseholder;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Implementing ApiConstants.News brings NEWS_URL into scope without qualification.
 */
public class NewsManager implements ApiConstants.News{
	
	private static final String TAG = NewsManager.class.getSimpleName();
	
	/**
	 * Holds the latest parse result; getNews resets it to an empty holder before each request and
	 * onSuccess overwrites it.
	 */
	private Newsbaseholder newsbaseholder;
	
	private static NewsManager mInstance = null;
	
	/**
	 * Creates the shared instance lazily on the first call; every later call returns that same
	 * object.
	 */
	public static NewsManager getInstance(){
		
		if(mInstance == null){
			
			mInstance = new NewsManager();
		
		}
		return mInstance;
	}
	
	public void getNews(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack,
			final int requestCode) {
		
		newsbaseholder = new Newsbaseholder();
		PredictionRestClient.get(NEWS_URL, null, null, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
			
				Log.i(TAG, "fixtureResponseholder api call started");
				super.onStart();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				
				// Failures are reported with code 0 rather than requestCode; with no callback the
				// failure is only logged.
				if (asyncTaskCallBack == null) {
					Log.i(TAG,"asyncTaskCallBack is null : ");
				} else {
					// Prefers the server's response body as the message, falling back to a fixed
					// text when the body is null.
					if (content != null) {
						asyncTaskCallBack.onFinish(0, content);
					} else {
						asyncTaskCallBack.onFinish(0,"Something went wrong");
					}
				}
			}
			
			@Override
			public void onSuccess(int statusCode, String response) {
				
				Log.i(TAG, "RESPONSE : " + response);
				Log.i(TAG, "RESPONSE CODE : " + statusCode);
				
				// The whole body is parsed into Newsbaseholder with no status-code check; a
				// malformed body is reported under requestCode with the text "Server error"
				// instead of an object, so the callback must check the type of what it receives.
				try {
					Gson gson = new Gson();
					newsbaseholder = gson.fromJson(response,Newsbaseholder.class);
					Log.e(TAG, "successs____________________" + newsbaseholder);
					    
					asyncTaskCallBack.onFinish(requestCode, newsbaseholder);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					asyncTaskCallBack.onFinish(requestCode, "Server error");
				}
				super.onSuccess(statusCode, response);
			}
							
			@Override
			public void onSuccess(String response) {

				Log.i(TAG, "response : " + response);
				super.onSuccess(response);
			}
						
			@Override
			public void onFinish() {
			
				Log.i(TAG, "fixtureResponseholder api call finished");
				super.onFinish();
			}
		});
		
	}

}
