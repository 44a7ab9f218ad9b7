/*
 * Checks the Facebook login flow against StandInServer: a successful login saves the player on the
 * server and in the local DbManager, then registers the push id. Failures covered are a token the
 * Graph refuses, a cancelled Facebook screen followed by a retry, and a save call that cannot
 * reach the server. The find helper returns the server's own JSON objects, so a test can edit that
 * state in place before the app reads it.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravaren.prediction.activities.FacebookLoginActivity;
import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.FacebookManager;
import com.dravaren.prediction.models.UserObject;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import standin.StandInServer;

/**
 * Job 2, the Facebook login, and the failures FacebookLoginActivity shows.
 */
public class LoginTest extends AppTest {

	@Test
	public void facebookLoginStoresPlayerAndRegistersForPush() throws Exception {
		// A player an earlier login left gets a stale token, so the check below sees this login's save.
		JsonObject known = find("players", "fb_id", "1001");
		if (known != null) {
			known.addProperty("fb_token", "old-token");
		}
		assertTrue(logIn() instanceof HomeActivity);
		JsonObject player = find("players", "fb_id", "1001");
		assertEquals("test-token-1", player.get("fb_token").getAsString());
		String id = player.get("id").getAsString();
		HashMap<String, String> current = DbManager.getInstance().getCurrentUserDetailsfromCurrentlyLoggedUser();
		assertEquals(id, current.get("user_id"));
		assertEquals("1001", current.get("fbid"));
		UserObject stored = DbManager.getInstance().getCurrentUserDetails();
		assertEquals(id, stored.getId());
		assertEquals("Test", stored.getFirst_name());
		assertEquals(StandInServer.startOnce() + "graph/1001/picture?type=cover", stored.getCoverimage());

		// The push client's registration reaches GCMIntentService, which registers the player.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// handleIntent runs the service's work on the test thread, but the server call it makes
		// completes later, hence the wait.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		String regId = registration.getStringExtra("registration_id");
		waitFor(() -> find("registrations", "regId", regId) != null);
		assertEquals(id, find("registrations", "regId", regId).get("user_id").getAsString());
	}

	@Test
	public void loginFailuresShowTheMessageAndRetry() throws Exception {
		// A token the Graph refuses: the profile cannot be read and nothing is stored.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("unknown-token", null, null, null, Arrays.asList("email")), null);
		Activity refused = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		waitFor(() -> refused.findViewById(R.id.facebook_login_retry).getVisibility() == View.VISIBLE);
		assertFailure(refused, "Could not read your Facebook profile.");
		assertFalse(DbManager.getInstance().isUserExisting());
		// With the session cleared, the next FacebookLoginActivity has none and starts Facebook's
		// login activity, which the peek below waits for.
		Session.getActiveSession().closeAndClearTokenInformation();

		// The user leaves Facebook's login screen without logging in, then tries again and logs in.
		Activity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Unlike peek, this consumes the started activity and yields the intent needed to deliver
		// a result back to the same request.
		Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
		waitFor(() -> login.findViewById(R.id.facebook_login_retry).getVisibility() == View.VISIBLE);
		assertFailure(login, "Facebook login failed.");
		// Clears the queue so the later peek sees only what the retry starts.
		shadowOf(login).clearNextStartedActivities();
		openFacebookSession();
		login.findViewById(R.id.facebook_login_retry).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveFailureIsReported() throws Exception {
		// Built without setup, so none of the activity's own login flow runs; it only serves as
		// the activity argument to the call.
		Activity login = Robolectric.buildActivity(FacebookLoginActivity.class).get();
		Results results = new Results();
		// With the server stopped, the save cannot succeed and the error must reach the results
		// listener.
		StandInServer.stop();
		FacebookManager.getInstance().callUserLoginApi(login, results, 3, "1001", "test-token-1", "Test", "User", "");
		waitFor(() -> !results.got.isEmpty());
		assertEquals(Arrays.asList("701 Something went wrong"), results.got);
	}

	private static void assertFailure(Activity login, String message) {
		assertEquals(message, ((TextView) login.findViewById(R.id.facebook_login_status)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_retry).getVisibility());
	}

	private static JsonObject find(String list, String key, String value) {
		for (JsonElement e : StandInServer.state().getAsJsonArray(list)) {
			JsonElement field = e.getAsJsonObject().get(key);
			// Entries missing the key are skipped; the value is compared as a string, so numeric
			// ids match their text form.
			if (field != null && field.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
