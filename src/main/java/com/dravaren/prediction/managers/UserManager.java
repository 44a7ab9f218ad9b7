/*
 * Loads a user's profile from the server by id and passes the parsed UserObject, or an error text,
 * to a callback. getInstance gives one shared manager, and getUserDetails sends user_id as a GET
 * parameter through PredictionRestClient. Its handler parses successful responses with Gson and
 * sorts failures by checking connectivity with NetChecker.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserManager implements ApiConstants{
	
	
	/**
	 * Keeps the last parsed profile; each successful response overwrites it.
	 */
	private UserObject userObject;
	
	private static UserManager mInstance = null;
	
	private static final String TAG = UserManager.class.getName();
	
	/**
	 * Creates the shared instance lazily on the first call; every later call returns that same
	 * object.
	 */
	public static UserManager getInstance() {

		if (mInstance == null) {
			mInstance = new UserManager();
		}
		return mInstance;
	}
	
	public void getUserDetails(final Activity activity,final AsyncTaskCallBack asynchTaskCallBack,final int requestCode,String user_id) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		
		Log.i("", "params" + params);
		
		PredictionRestClient.get(User.USER_GET_URL, params, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.i(TAG, "RESPONSE : " + content);
						// The user counts as offline when NetChecker reports no connection and not
						// both Wi-Fi and mobile at once. Offline shows a long toast on the
						// activity and sends "No internet connection"; any other failure sends
						// "Failed.". Both use the fixed code 600 rather than requestCode.
						if (!NetChecker.isConnected(activity)
								&& !(NetChecker.isConnectedWifi(activity) && NetChecker
										.isConnectedMobile(activity))) {
							Toast.makeText(activity,"Please check your internet connection...",Toast.LENGTH_LONG).show();
							asynchTaskCallBack.onFinish(600,"No internet connection");
							super.onFailure(error, content);
						} else {
							asynchTaskCallBack.onFinish(600,"Failed.");
							super.onFailure(error, content);
						}
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						
						Log.i(TAG, "RESPONSE : " + response);
						Log.i(TAG, "RESPONSE CODE : " + statusCode);
						try {
							Gson gson = new Gson();
							userObject = gson.fromJson(response,UserObject.class);
							// Success passes the HTTP status code, not requestCode, as the
							// callback's code; with status 200, callers receive 200 with the
							// UserObject or with the text "error".
							asynchTaskCallBack.onFinish(statusCode, userObject);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							asynchTaskCallBack.onFinish(statusCode, "error");
						} catch (Exception e) {
							e.printStackTrace();
							asynchTaskCallBack.onFinish(statusCode, "error");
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
						Log.i(TAG, "api call finished");
						super.onFinish();
					}
		});
		
	}

}
