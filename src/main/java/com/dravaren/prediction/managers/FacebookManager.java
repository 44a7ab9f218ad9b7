/*
 * Talks to the login backend and to Facebook endpoints, reporting each outcome through
 * AsyncTaskCallBack.onFinish with a code and either a model object or an error string.
 * callUserLoginApi posts the Facebook identity to the login URL and returns a UserObject stamped
 * with the access token. getFriends reads a friends page and converts it with
 * parseFbFriendsResponse into a Leaders holder, and getTimelinephoto requests the cover field for
 * a user. The userObject and facebookCoverObject fields sit on the shared singleton and are
 * overwritten by every call, so overlapping calls replace each other's values. Error codes differ
 * by method: 701 for login, 601 for friends and 0 for the cover photo.
 */
package com.dravaren.prediction.managers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.models.FacebookCoverObject;
import com.dravaren.prediction.models.Friend;
import com.dravaren.prediction.models.Leaders;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.dravaren.prediction.webservice.WebResponseConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager implements ApiConstants.Facebook {


    /**
     * Holds the latest parsed login result; it is reset to an empty UserObject at the start of
     * each login call.
     */
    private UserObject userObject;
    /**
     * Holds the latest parsed cover response; it is reset when getTimelinephoto starts.
     */
    private FacebookCoverObject facebookCoverObject;

    private static final String TAG = FacebookManager.class.getSimpleName();
    private static FacebookManager mInstance = null;

    /**
     * Lazily created on the first call and shared afterwards, with no locking around the check.
     */
    public static FacebookManager getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookManager();
        }

        return mInstance;
    }


    /**
     * All five identity values are sent as form parameters. On success the callback gets the
     * parsed UserObject under requestCode; on a failed request or a parse problem it gets code 701
     * with a message.
     */
    public void callUserLoginApi(final Activity activity, final AsyncTaskCallBack asynchTaskCallBack, final int requestCode,final String fbid, final String accesstoken,
                                                                                   String fname, String lname, String email){

        userObject =new UserObject();
        RequestParams params = new RequestParams();

        params.put("fb_id",fbid);
        params.put("fb_token", accesstoken);
        params.put("first_name",fname);
        params.put("last_name",lname);
        params.put("email", email);

        Log.e("","params for fb_id "+fbid);

       PredictionRestClient.post(LOGIN_URL, params, activity, null, new AsyncHttpResponseHandler() {

           @Override
           public void onStart() {

               super.onStart();
           }

           @Override
           public void onFailure(Throwable error, String content) {

               // The toast appears only when the device reports no connection and at least one of
               // Wi-Fi or mobile is also down; the callback below fires in either case.
               if(!NetChecker.isConnected(activity)
                       && (!NetChecker.isConnectedWifi(activity)
                       || !NetChecker.isConnectedMobile(activity))){
                   Toast.makeText(activity, "Please check your internet connection...", Toast.LENGTH_LONG).show();
               }
               // Uses the fixed code 701 instead of requestCode, so callers must also watch for
               // 701 to catch login failures.
               asynchTaskCallBack.onFinish(701, "Something went wrong");

               super.onFailure(error, content);
           }



           @Override
           public void onSuccess(int statusCode, String response) {


               try {
                   Log.i(TAG, "RESPONSE : " + response);
                   Log.i(TAG, "RESPONSE CODE : " + statusCode);

                       Gson gson = new Gson();
                       userObject = gson.fromJson(response, UserObject.class);

                       // The token is not read from the response. The one sent in the request is
                       // copied onto the parsed object before it is delivered.
                       userObject.setFb_token(accesstoken);

                       asynchTaskCallBack.onFinish(requestCode, userObject);


                   super.onSuccess(statusCode,response);
               }
               catch (JsonSyntaxException e) {
                   e.printStackTrace();
                   asynchTaskCallBack.onFinish(701, "Server error");
               } catch (Exception e) {
                   // If Gson yields null, for example for a null body, setFb_token throws. That
                   // exception lands here and is reported as "Something went wrong" rather than
                   // "Server error".
                   e.printStackTrace();
                   asynchTaskCallBack.onFinish(701, "Something went wrong");
               }
           }


           @Override
           public void onSuccess(String response) {
               Log.i(TAG, "response : " + response);
               super.onSuccess(response);
           }

           @Override
           public void onFinish() {
               Log.i(TAG,"api call finished");
               super.onFinish();
           }

       });
    }

    public void getFriends(final Activity activity, final AsyncTaskCallBack asynchTaskCallBack,
                                                                final int requestCode, String accesstoken) {

        // The access token is appended straight onto GetFriends.URL, so that constant must end
        // exactly where the token value belongs; no query parameters are passed.
        PredictionRestClient.get(GetFriends.URL+accesstoken, null, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                Log.e(TAG, "Failed fetching fb friends - " + content, error);
                asynchTaskCallBack.onFinish(601, "Friends fetching failed");
                super.onFailure(error, content);
            }

            // All three success overloads parse the body the same way, so the callback receives
            // friends whichever one the library invokes. This one does not call super.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                Leaders fbFriends = parseFbFriendsResponse(content);
                Log.i(TAG, "Friends " + fbFriends.getFriends());
                asynchTaskCallBack.onFinish(requestCode, fbFriends);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                Leaders fbFriends = parseFbFriendsResponse(content);
                Log.i(TAG, "Friends " + fbFriends.getFriends());
                // Passes the HTTP status code as the first argument, where the other two overloads
                // pass requestCode or the OK constant.
                asynchTaskCallBack.onFinish(statusCode, fbFriends);
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onSuccess(String content) {

                Leaders fbFriends = parseFbFriendsResponse(content);
                Log.i(TAG, "Friends " + fbFriends.getFriends());
                asynchTaskCallBack.onFinish(WebResponseConstants.ResponseCode.OK, fbFriends);
                super.onSuccess(content);
            }
        });
    }

    /**
     * Builds a Leaders holder from a friends page. Each element of the "data" array becomes a
     * Friend whose id is also stored as fb_id. The method never returns null: a null body, a
     * missing "data" key or a JSONException yields the holder with whatever friends were added
     * before the error. Example: {"data":[{"name":"Ann","id":"42"}],"next":"u2"} gives one Friend
     * (name Ann, id and fb_id 42) and next set to u2.
     */
    private Leaders parseFbFriendsResponse(String response) {

        JSONObject responseJson;
        Leaders fbFriends = new Leaders();
        List<Friend> friends = new ArrayList<Friend>();
        Friend friend;
        // The list is attached before parsing, so friends added later still appear in the holder
        // even if parsing stops early.
        fbFriends.setFriends(friends);

        try {

            if (response != null) {

                responseJson = new JSONObject(response);
                if (responseJson.has("data")) {

                    JSONArray friendsArray = responseJson.getJSONArray("data");
                    int friendsSize = friendsArray.length();
                    if (friendsSize > 0) {

                        for (int i = 0; i < friendsSize; i++) {

                            friend = new Friend();
                            friend.setName(friendsArray.getJSONObject(i).getString("name"));
                            friend.setId(friendsArray.getJSONObject(i).getString("id"));
                            friend.setFb_id(friend.getId());
                            friends.add(friend);
                        }
                    }

                    // next and previous are read only when "data" is present, because these checks
                    // sit inside that branch.
                    if (responseJson.has("next"))
                        fbFriends.setNext(responseJson.getString("next"));

                    if (responseJson.has("previous"))
                        fbFriends.setPrevious(responseJson.getString("previous"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception occured while parsing facebook friends ", e);
        }

        return fbFriends;
    }

    /**
     * Requests only the cover field for the given fbid. A parsed FacebookCoverObject arrives under
     * requestCode, while failures and unparseable bodies arrive as code 0 with the raw response.
     */
    public void getTimelinephoto(final Activity activity, final AsyncTaskCallBack asyncTaskCallBack,final int requestCode, final String fbid) {

       facebookCoverObject=new FacebookCoverObject();
        RequestParams params = new RequestParams();

        params.put("fields","cover");

       PredictionRestClient.get(FB_COVER_IMAGE+fbid,params, null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.i(TAG, "getTimelinephoto api call started");
                super.onStart();
            }

            @Override
            public void onFailure(Throwable tr, String response) {

                if (asyncTaskCallBack == null) {
                    Log.i(TAG, "asyncTaskCallBack is null : ");
                } else {

                    // Passes the raw failure body through, without the null fallback message used
                    // by the other managers.
                    asyncTaskCallBack.onFinish(0, response);


                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {

               Log.i(TAG, "RESPONSE : " + response);
                Log.i(TAG, "RESPONSE CODE : " + statusCode);

                // A non-OK status produces no callback on this path; only super is reached.
                if (statusCode == WebResponseConstants.ResponseCode.OK) {

                    Gson gson = new Gson();
                    try {
                        facebookCoverObject = gson.fromJson(response, FacebookCoverObject.class);
                        Log. e(TAG, "facebookCoverObject:::" + String.valueOf(facebookCoverObject));

                        asyncTaskCallBack.onFinish(requestCode, facebookCoverObject);
                    } catch (JsonSyntaxException e) {
                        asyncTaskCallBack.onFinish(0, response);
                    }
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
                Log.i(TAG, "getTimelinephoto api call finished");
                super.onFinish();
            }
        });
    }

}
