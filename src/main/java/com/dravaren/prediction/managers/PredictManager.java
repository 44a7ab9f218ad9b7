/*
 * Wraps three prediction endpoints: submitting a score prediction with a coin stake, listing a
 * user's predictions, and fetching the latest app version. Each public method builds its
 * parameters and sends a GET or POST through PredictionRestClient. An anonymous
 * AsyncHttpResponseHandler parses the JSON body with Gson into a model object or reduces errors to
 * a message string. Results reach the caller only through AsyncTaskCallBack.onFinish, tagged with
 * requestCode on success paths and with 0 on some failures.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;

import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.PredictItResponse;
import com.dravaren.prediction.models.PredictItVersion;
import com.dravaren.prediction.models.PredictionResponseHolder;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.dravaren.prediction.webservice.WebResponseConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Implementing ApiConstants exposes the nested Predictit, MyPrediction and Version constants used
 * as endpoint URLs.
 */
public class PredictManager implements ApiConstants{

	private static final String TAG = PredictManager.class.getSimpleName();
	
	private PredictionResponseHolder predictionResponseHolder;
	
	private static PredictManager mInstance = null;
	
	/**
	 * Creates the shared instance lazily on the first call; every later call returns that same
	 * object.
	 */
	public static PredictManager getInstance() {
		
		if (mInstance == null) {
			mInstance = new PredictManager();
		}
		return mInstance;
	}
	
	/**
	 * All five values are sent as strings under the server's field names; the goal and coin values
	 * are not parsed or checked here.
	 */
	public void predictMygoal (final Activity activity, final AsyncTaskCallBack asyncTaskCallBack,
			final int requestCode,String teamonegoal, String teamtwogoal, String coins, String matchid,String userid) {

		RequestParams params = new RequestParams();
		
		params.put("match_id", matchid);
		params.put("user_id", userid);
		params.put("team1_goal", teamonegoal);
		params.put("team2_goal", teamtwogoal);
		params.put("coins" , coins);
		
		PredictionRestClient.post(Predictit.URL,
				params, activity, null, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						Log.i(TAG, "predictMygoal api call started");
						super.onStart();
					}

					@Override
					public void onFailure(Throwable error, String content) {

						Log.i(TAG, "My prediction Api call failed,response : "+ content);
						if (asyncTaskCallBack == null) {
							Log.i(TAG, "asyncTaskCallBack is null : ");
						} else {
							// Reports the exception's message with code 0; the response body is
							// only logged.
							asyncTaskCallBack.onFinish(0, error.getMessage());
						}
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						
						Log.e(TAG, "on success");
						Log.i(TAG, "RESPONSE : " + response);
						Log.i(TAG, "RESPONSE CODE : " + statusCode);
						// Only a status equal to WebResponseConstants.ResponseCode.OK is parsed
						// into PredictItResponse; any other status that reaches onSuccess is
						// reported as "Server Error!".
						if (statusCode == WebResponseConstants.ResponseCode.OK) {
							try {
								Gson gson = new Gson();
								PredictItResponse predictItResponse = gson.fromJson(
										response, PredictItResponse.class);
								asyncTaskCallBack.onFinish(requestCode, predictItResponse);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								asyncTaskCallBack.onFinish(requestCode,
										"Server error");
							} catch (Exception e) {
								e.printStackTrace();
								asyncTaskCallBack.onFinish(requestCode,
										"Server error");
							}
						} else {
							Log.i(TAG, "Server error, Status : "+ statusCode);
							asyncTaskCallBack.onFinish(requestCode,"Server Error!");
						}
						super.onSuccess(statusCode, response);
					}

					@Override
					public void onSuccess(String response) {

						Log.e(TAG, "on success");
						Log.i(TAG, "response : " + response);
						super.onSuccess(response);
					}

					@Override
					public void onFinish() {

						Log.i(TAG, "Finished API call");
						
						// onFinish runs after either outcome, so the callback gets a second call
						// under requestCode with the text "Finished" after the result or error
						// message.
						asyncTaskCallBack.onFinish(requestCode, "Finished");
						super.onFinish();
					}
				});
	}
		
	/**
	 * Each call replaces predictionResponseHolder with a fresh holder before the request is sent.
	 */
	public void getMyPredictions(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack, final int requestCode,String matchId,String userId){
		
		predictionResponseHolder = new PredictionResponseHolder();
		
		RequestParams params = new RequestParams();
		
		// matchId may be null, in which case only user_id is sent.
		if(matchId!=null){
			params.put("match_id", matchId);
		}
		params.put("user_id", userId);
		
		PredictionRestClient.get(MyPrediction.URL, params, null, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				
				Log.i(TAG, "fixtureResponseholder api call started");
				super.onStart();
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {

				if (asyncTaskCallBack == null) {
					Log.i(TAG,"asyncTaskCallBack is null : ");
				} else {
					// Passes the raw failure body, which may be null, with code 0.
					asyncTaskCallBack.onFinish(0, content);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, String response) {
				
				Log.i(TAG, "RESPONSE : " + response);
				Log.i(TAG, "RESPONSE CODE : " + statusCode);
				    
				// Unlike predictMygoal, no status check happens here; the body is parsed directly
				// into PredictionResponseHolder and also kept in the field.
				try {
					Gson gson = new Gson();
					predictionResponseHolder = gson.fromJson(response,PredictionResponseHolder.class);
					Log.e(TAG, "successs____________________" + predictionResponseHolder);
					 
					asyncTaskCallBack.onFinish(requestCode, predictionResponseHolder);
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

	/**
	 * Requests the current version and delivers a PredictItVersion. With no onFinish override, the
	 * callback is called only from onSuccess or onFailure.
	 */
	public void getLatestVersionCode(final Activity activity,
			final AsyncTaskCallBack asynchTaskCallBack, final int requestCode) {
		
		PredictionRestClient.get(Version.URL, null, null, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "response : " + response);
				super.onSuccess(response);
			}
			
				
			@Override
			public void onSuccess(int statusCode, String response) {

				Log.i(TAG, "RESPONSE : " + response);
				Log.i(TAG, "RESPONSE CODE : " + statusCode);
				try {
					Gson gson = new Gson();
					PredictItVersion latestVersion = gson.fromJson(response,PredictItVersion.class);
					asynchTaskCallBack.onFinish(requestCode, latestVersion);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					asynchTaskCallBack.onFinish(requestCode, "Server error");
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, response);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failure reports the fixed message under requestCode, ignoring both the error and
				// the body.
				asynchTaskCallBack.onFinish(requestCode, "Something went wrong");
			}
		});
	}

}
