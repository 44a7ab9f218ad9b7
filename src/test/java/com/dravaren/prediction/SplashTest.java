package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.LoginusingActivity;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.UserObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Job 1, the start: the splash sends a new user to login, and refreshes a stored player from the
 * server (or goes on with the stored one when the server cannot be reached) before opening home.
 */
public class SplashTest extends AppTest {

	@Test
	public void noStoredUserOpensLogin() {
		// With no stored user, the login intent is already queued when setup returns, so no wait
		// is needed here.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(LoginusingActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedUserIsRefreshedAndHomeOpens() throws Exception {
		storePlayer();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The refresh is asynchronous. peek leaves the queued intent in place for follow to take,
		// whereas get would remove it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity shown = follow(splash);
		assertTrue(shown instanceof HomeActivity);
		JsonObject player = serverPlayer("2");
		UserObject stored = DbManager.getInstance().getCurrentUserDetails();
		// Coins and points are compared as strings, matching how UserObject holds them.
		assertEquals(player.get("coins").getAsString(), stored.getCoins());
		assertEquals(player.get("points").getAsString(), stored.getPoints());
		// The application's in-memory user must be refreshed too, not only the database row.
		assertEquals(player.get("coins").getAsString(), predictit().getUserObject().getCoins());
	}

	@Test
	public void serverDownShowsFailureAndOpensHomeWithStoredPlayer() {
		storePlayer();
		// The finally block restarts the server so that later tests still reach it.
		StandInServer.stop();
		try {
			Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("Failed.", ((TextView) splash.findViewById(R.id.splash_status)).getText().toString());
			assertEquals("Ben", predictit().getUserObject().getFirst_name());
			// The coins stay at the stale 1 seeded by storePlayer, since no refresh arrived.
			assertEquals("1", predictit().getUserObject().getCoins());
		} finally {
			StandInServer.start();
		}
	}

	/** Stores the seed's player 2 as the logged in user, with a stale coin count. */
	private static void storePlayer() {
		UserObject user = new UserObject();
		user.setId("2");
		user.setFb_id("1003");
		user.setFirst_name("Ben");
		user.setCoins("1");
		DbManager.getInstance().insertIntoCurrentUser("2", "1003");
		DbManager.getInstance().insertIntoUserTable(user);
	}

	private static JsonObject serverPlayer(String id) {
		for (JsonElement e : StandInServer.state().getAsJsonArray("players")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		// A seed without that player fails the test here rather than with a null later.
		throw new AssertionError("no player " + id);
	}

	private static Predictit predictit() {
		return (Predictit) RuntimeEnvironment.getApplication();
	}
}
