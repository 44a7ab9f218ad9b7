/*
 * Loads match fixtures and per-match comment data from the server and returns them through
 * AsyncTaskCallBack. getFixtures reads the current user's id from the Predictit application object
 * and asks for either finished or unfinished fixtures, delivering a FixtureResponseholder.
 * getMatchComments sends a match id and a user id and delivers a LiveScore. Both parse the body
 * with Gson without checking the status code, and both report parse errors as strings under
 * requestCode. The fixtureResponseholder field lives on the shared singleton and is replaced by
 * each getFixtures call.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.FixtureResponseholder;
import com.dravaren.prediction.models.LiveScore;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FixtureManager implements ApiConstants.Fixture {

    private static final String TAG = FixtureManager.class.getSimpleName();

    private static FixtureManager mInstance = null;

    /**
     * Last parsed fixture response. It is reset to an empty holder when a request starts and
     * replaced when the reply parses.
     */
    private FixtureResponseholder fixtureResponseholder;

    /**
     * Lazily created on the first call and reused afterwards; the null check has no locking.
     */
    public static FixtureManager getInstance() {

        if (null == mInstance) {

            mInstance = new FixtureManager();
        }

        return mInstance;
    }

    /**
     * Does nothing, and never calls back, when activity is null. The application context must be a
     * Predictit with a non-null user object, otherwise the cast or the getId call throws before
     * any request is made. isFinished selects the status value: finished when true, not_finished
     * when false.
     */
    public void getFixtures(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack, final int requestCode, boolean isFinished) {

        if (activity != null) {

            fixtureResponseholder = new FixtureResponseholder();
            RequestParams params = new RequestParams();

            Predictit predictit = ((Predictit) activity.getApplicationContext());

            if (isFinished) {

                params.put("status", "finished");

            } else {

                params.put("status", "not_finished");
            }


            // The user id comes from application state, not from a method argument.
            params.put("user_id", predictit.getUserObject().getId());


            PredictionRestClient.get(URL, params, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Log.i(TAG, "fixtureResponseholder api call started");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable tr, String response) {



                    // A null callback is only logged. Otherwise failures use code 0 and forward
                    // the body, or a fixed message when the body is null.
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

                    Log.i(TAG, "RESPONSE : " + response);
                    Log.i(TAG, "RESPONSE CODE : " + statusCode);


                    // The status code is not checked, so any reply the library treats as success
                    // is parsed. A JsonSyntaxException becomes an error string under requestCode.
                    try {
                        Gson gson = new Gson();
                        fixtureResponseholder = gson.fromJson(response, FixtureResponseholder.class);
                        Log.e(TAG, "successs____________________" + String.valueOf(fixtureResponseholder));


                        Log.e(TAG, "fixtureResponseholder:::" + String.valueOf(fixtureResponseholder));
                        asyncTaskCallBack.onFinish(requestCode, fixtureResponseholder);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();

                        asyncTaskCallBack.onFinish(requestCode, "Error : Invalid response from server");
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

    /**
     * Unlike getFixtures, failures here report requestCode. Callers therefore tell success from
     * failure by the result type: a LiveScore or a String.
     */
    public void getMatchComments(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack, final int requestCode, String matchId, final String userId) {

        RequestParams params = new RequestParams();
        params.put("match_id", matchId);
        params.put("user_id", userId);
        PredictionRestClient.get(MATCH_COMMENTS_URL, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.i(TAG, "fixtureResponseholder api call started");
                super.onStart();
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Uses requestCode rather than 0 and does not forward the failure body, only a
                // fixed message.
                asyncTaskCallBack.onFinish(requestCode, "Error : Something went wrong");
                super.onFailure(error, content);


            }

            @Override
            public void onFinish() {

                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
            }

            @Override
            public void onSuccess(int statusCode, String response) {

                Log.i(TAG, "RESPONSE : " + response);
                Log.i(TAG, "RESPONSE CODE : " + statusCode);




                // Two catches keep malformed JSON apart from any other runtime error, so each gets
                // its own message under requestCode.
                try {
                    Gson gson = new Gson();
                    LiveScore liveScore = gson.fromJson(response, LiveScore.class);

                    Log.e(TAG, "successs____________________" + response);

                    asyncTaskCallBack.onFinish(requestCode, liveScore);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                    asyncTaskCallBack.onFinish(requestCode, "Error : Invalid response from server");
                } catch (Exception e) {
                    e.printStackTrace();

                    asyncTaskCallBack.onFinish(requestCode, "Error : Something went wrong");
                }
            }

            @Override
            public void onSuccess(String response) {



                super.onSuccess(response);
            }
        });
    }
}
