/*
 * Fetches the friends' activity feed from the server and hands it to an AsyncTaskCallBack.
 * getAllfriendsActivites issues a GET through PredictionRestClient with an empty parameter set.
 * Its anonymous response handler turns the reply into either an ActivitesBaseHolder or an error
 * string. Success and server-error results carry the caller's requestCode, while transport
 * failures report code 0, so callers must branch on both the code and the runtime type of the
 * result.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;

import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.ActivitesBaseHolder;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.dravaren.prediction.webservice.WebResponseConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ActivitiesManager implements ApiConstants {

    private static final String TAG = ActivitiesManager.class.getName();

    private static ActivitiesManager mInstance = null;

    /**
     * Lazily creates the single shared instance on the first call and reuses it afterwards; there
     * is no locking around the null check.
     */
    public static ActivitiesManager getInstance() {

        if (null == mInstance) {
            mInstance = new ActivitiesManager();
        }

        return mInstance;
    }

    public void getAllfriendsActivites(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack,
                                                                                    final int requestCode, String userid) {

        RequestParams params = new RequestParams();

        // The GET targets Activities.ACTIVITIES_URL with an empty RequestParams and a null third
        // argument; the result reaches the caller only through the handler below.
        PredictionRestClient.get(Activities.ACTIVITIES_URL, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.i(TAG, "predictMygoal api call started");
                super.onStart();
            }

            // The failure path tolerates a null callback, which is only logged. Otherwise it
            // reports code 0, forwarding the server's body when there is one and a fixed message
            // when there is not.
            @Override
            public void onFailure(Throwable tr, String response) {
                Log.i(TAG, "My prediction Api call failed ");

                if (asyncTaskCallBack == null) {
                    Log.i(TAG, "asyncTaskCallBack is null : ");
                } else {
                    if (response != null) {
                        asyncTaskCallBack.onFinish(0, response);

                    } else {

                        asyncTaskCallBack.onFinish(0, "Something went wrong");

                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {

                Log.e(TAG, "on success");
                Log.i(TAG, "RESPONSE : " + response);
                Log.i(TAG, "RESPONSE CODE : " + statusCode);

                // Only an OK status is parsed; any other status goes to the else branch and is
                // reported as "Server Error!" under the caller's requestCode.
                if (statusCode == WebResponseConstants.ResponseCode.OK) {

                    try {
                        Gson gson = new Gson();

                        ActivitesBaseHolder activitesBaseHolder =  gson.fromJson(response, ActivitesBaseHolder.class);
                        asyncTaskCallBack.onFinish(requestCode, activitesBaseHolder);
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON gets the same message and code as a bad status, so the
                        // caller cannot tell these two cases apart.
                        asyncTaskCallBack.onFinish(requestCode, "Server Error!");
                    }


                } else {
                    Log.i(TAG, "Server error, Status : " + statusCode);

                    asyncTaskCallBack.onFinish(requestCode, "Server Error!");
                }
                // super runs after the callback, so the caller already has its result before any
                // further library handling.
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
                super.onFinish();
            }
        });
    }

}
