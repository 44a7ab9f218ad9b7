/*
 * Login runs as a chain of asynchronous steps. login either reuses an open session or opens one,
 * and both routes reach onSessionOpened. That method reads the Graph "me" profile and passes it to
 * callUserLoginApi. LoginCallBack stores the returned user and asks for the cover, and
 * CoverCallBack ends in openHome. The fbid field carries the Facebook id from the profile step to
 * the database writes in both callbacks, and isLoggingIn holds the chain closed until showFailure
 * clears it. Any failure before the user is saved ends in showFailure, whose retry button starts
 * again at login.
 */
package com.dravaren.prediction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.constants.ApiConstants;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.FacebookManager;
import com.dravaren.prediction.managers.GcmManager;
import com.dravaren.prediction.models.FacebookCoverObject;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.PredictionRestClient;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Logs the user in with Facebook: opens the session, reads the profile, saves the player on the
 * server and locally, fetches the cover photo, starts the push registration and opens home.
 * extends {@link SherlockFragmentActivity}.
 */
public class FacebookLoginActivity extends SherlockFragmentActivity implements ApiConstants.Facebook.FacebookRequestParams {

	private static final String TAG = FacebookLoginActivity.class.getName();
	/**
	 * Request codes handed to FacebookManager with each call; the callbacks here never read
	 * responseCode, so they do not tell the two apart.
	 */
	private static final int LOGIN_REQUEST = 1;
	private static final int COVER_REQUEST = 2;

	private Predictit predictit;
	private TextView statusView;
	private Button retryButton;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set while a login is under way, so a second session callback does not start it again.
	 */
	private boolean isLoggingIn = false;
	/**
	 * Set from the profile before callUserLoginApi and read by both callbacks, so it must keep its
	 * value until openHome runs.
	 */
	private String fbid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_login);
		// The cast holds only while Predictit is the application class.
		predictit = (Predictit) getApplicationContext();
		statusView = (TextView) findViewById(R.id.facebook_login_status);
		retryButton = (Button) findViewById(R.id.facebook_login_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		// Login starts as soon as the screen is created, with no user action.
		login();
	}

	/**
	 * Opens the Facebook session; a cached session opens without showing Facebook's login screen.
	 */
	private void login() {
		retryButton.setVisibility(View.GONE);
		statusView.setText("Connecting to Facebook...");
		Session session = Session.getActiveSession();
		// An already open session skips openActiveSession, so statusCallback is not called on this
		// route.
		if (session != null && session.isOpened()) {
			onSessionOpened(session);
		} else {
			// Passing true lets Facebook show its login screen; its result comes back through
			// onActivityResult below.
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			// Handing the result to the session lets it finish opening and fire statusCallback;
			// without this the login screen's answer would be lost and the chain would stall.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.i(TAG, "Session state : " + state);
			// States that are neither open nor closed, such as opening, are only logged.
			if (session.isOpened()) {
				onSessionOpened(session);
			} else if (state.isClosed()) {
				showFailure("Facebook login failed.");
			}
		}
	}

	/**
	 * Reads the profile (id, names, email) from the Graph and saves the player on the server.
	 */
	private void onSessionOpened(final Session session) {
		// Both login() and the status callback can arrive here, and the callback may fire more
		// than once for one session, so only the first call runs the chain.
		if (isLoggingIn) {
			return;
		}
		isLoggingIn = true;
		predictit.setFbSession(session);
		statusView.setText("Logging in...");
		RequestParams params = new RequestParams();
		params.put(ACCESS_TOKEN, session.getAccessToken());
		// The fields parameter limits the Graph reply to these four values.
		params.put(FIELDS, "id,first_name,last_name,email");
		PredictionRestClient.get(ApiConstants.FB_BASE_URL + "me", params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, "Failed fetching fb profile - " + content, error);
				showFailure("Could not read your Facebook profile.");
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				Log.i(TAG, "RESPONSE : " + response);
				try {
					JSONObject profile = new JSONObject(response);
					// getString throws when the id is absent and lands in the catch below, while
					// optString turns a missing name or email into an empty string.
					fbid = profile.getString("id");
					FacebookManager.getInstance().callUserLoginApi(FacebookLoginActivity.this, new LoginCallBack(),
							LOGIN_REQUEST, fbid, session.getAccessToken(), profile.optString(FIRST_NAME),
							profile.optString(LAST_NAME), profile.optString(EMAIL));
				} catch (Exception e) {
					Log.e(TAG, "Exception occured while parsing fb profile", e);
					showFailure("Could not read your Facebook profile.");
				}
			}
		});
	}

	/**
	 * Shows the failure and lets the user try again.
	 */
	private void showFailure(String message) {
		isLoggingIn = false;
		statusView.setText(message);
		retryButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the saved player, then fetches the cover photo.
	 */
	private class LoginCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int responseCode, Object result) {
			UserObject userObject = (UserObject) result;
			// A null result or one without an id means the server did not save the player, so
			// nothing is stored.
			if (userObject == null || userObject.getId() == null) {
				showFailure("Login failed. Please try again.");
				return;
			}
			// The local rows and the application's user are set before the cover request, because
			// CoverCallBack writes into predictit.getUserObject().
			DbManager.getInstance().insertIntoCurrentUser(userObject.getId(), fbid);
			DbManager.getInstance().insertIntoUserTable(userObject);
			predictit.setUserObject(userObject);
			FacebookManager.getInstance().getTimelinephoto(FacebookLoginActivity.this, new CoverCallBack(),
					COVER_REQUEST, fbid);
		}

		@Override
		public void onFinish(int responseCode, String result) {
			// The string result is shown to the user as it arrives.
			showFailure(result);
		}

		@Override
		public void onFinish(int responseCode, Object result, boolean isPaginationStarted) {
		}
	}

	/**
	 * Stores the cover photo; without one the login still goes on to home.
	 */
	private class CoverCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int responseCode, Object result) {
			FacebookCoverObject coverObject = (FacebookCoverObject) result;
			if (coverObject != null && coverObject.getCover() != null) {
				String cover = coverObject.getCover().getSource();
				DbManager.getInstance().updateUserTable(cover, fbid);
				// Not null here, since LoginCallBack set the user before asking for the cover.
				predictit.getUserObject().setCoverimage(cover);
			}
			openHome();
		}

		@Override
		public void onFinish(int responseCode, String result) {
			Log.e(TAG, "Cover photo not fetched : " + result);
			// A missing cover does not stop the login.
			openHome();
		}

		@Override
		public void onFinish(int responseCode, Object result, boolean isPaginationStarted) {
		}
	}

	private void openHome() {
		GcmManager.getinstance().registerWithGcm(this);
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from home does not
		// return here.
		finish();
	}
}
