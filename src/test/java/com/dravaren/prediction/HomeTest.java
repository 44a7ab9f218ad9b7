package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.fragments.ActivitiesFragment;
import com.dravaren.prediction.fragments.FixtureListFragment;
import com.dravaren.prediction.fragments.HowItWorksFragment;
import com.dravaren.prediction.fragments.LeaderBoardFragment;
import com.dravaren.prediction.fragments.LiveScoreFragment;
import com.dravaren.prediction.fragments.MyPredictionFragment;
import com.dravaren.prediction.fragments.NewsFragment;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.Fixture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Job 3: the home screen, its sliding menu, the update check, back, the notification extras and
 * the live score broadcast.
 */
@Config(qualifiers = "h1600dp")
public class HomeTest extends AppTest {

	@Before
	public void resetHome() throws Exception {
		// the last back press and the crouton queue are static and outlive a test
		Field backPressed = HomeActivity.class.getDeclaredField("backPressed");
		// The field is private and static, so reflection is needed and the target object passed to
		// set is null.
		backPressed.setAccessible(true);
		// Reset to 0 so that the first onBackPressed in backTwiceExits counts as a first press and
		// shows the toast, not as the second press that finishes.
		backPressed.set(null, 0L);
		Crouton.cancelAllCroutons();
	}

	/** The first shown TextView under the view with that id (and text, when given). */
	static TextView find(View view, int id, String text) {
		// Depth-first and pre-order, so the first match in layout order wins; a null text matches
		// any view with the id. A view with the id must be a TextView, or the cast fails.
		// Visibility is not checked here.
		if (view.getId() == id && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the decor view, so views outside the activity's content view are searched too.
	 */
	static String heading(Activity home) {
		return find(home.getWindow().getDecorView(), R.id.menu_heading, null).getText().toString();
	}

	static boolean menuShown(Activity home) {
		// isShown is true only when the list and every ancestor are visible, so it tracks whether
		// the sliding menu is on screen, not just whether the list exists.
		return home.findViewById(android.R.id.list).isShown();
	}

	/** Opens the sliding menu from the action bar icon and taps the row with that label. */
	static void menu(Activity home, String label) {
		home.findViewById(R.id.menu_selection_icon).performClick();
		// Fails early if the icon did not open the menu, before the row search could return null.
		assertTrue(menuShown(home));
		// The search is limited to the menu list because the heading can carry the same text as a
		// row (for example "Results").
		find(home.findViewById(android.R.id.list), R.id.row_title, label).performClick();
		// An always-true condition, so the call only gives waitFor's own pass a turn after the tap
		// before callers inspect the screen.
		waitFor(() -> true);
	}

	static Object content(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Reads the live server state, so a fixture edited by a test is parsed with those edits.
	 */
	static Fixture fixture(int index) {
		return new Gson().fromJson(StandInServer.state().getAsJsonArray("fixtures").get(index), Fixture.class);
	}

	@Test
	public void menuRowsSwitchContentAndHeading() throws Exception {
		Activity home = logIn();
		assertTrue(home instanceof HomeActivity);
		assertEquals("FIXTURE", heading(home));
		assertSame(FixtureListFragment.class, content(home).getClass());
		String[] rows = { "Results", "My Predictions", "Leaderboard", "News", "Live Score", "Activities",
				"How It Works", "Fixtures" };
		// Index-matched with rows; Results and Fixtures both show FixtureListFragment, so only the
		// heading and the list contents tell them apart.
		Class<?>[] screens = { FixtureListFragment.class, MyPredictionFragment.class, LeaderBoardFragment.class,
				NewsFragment.class, LiveScoreFragment.class, ActivitiesFragment.class, HowItWorksFragment.class,
				FixtureListFragment.class };
		for (int i = 0; i < rows.length; i++) {
			menu(home, rows[i]);
			assertEquals(rows[i], heading(home));
			// The row label is the assertion message, so a failure names the menu row.
			assertSame(rows[i], screens[i], content(home).getClass());
			assertFalse(menuShown(home));
		}
		// Fixtures lists the upcoming matches again after Results
		waitFor(() -> FixturesTest.teams(home).equals("ESP CHI COL URU"));
	}

	@Test
	public void updateOfferedOnlyForANewerVersion() throws Exception {
		Activity first = logIn();
		// versionCode is 1: the seed's equal version offers nothing, nor does an unreadable one; a higher one does
		waitFor(() -> first.getPreferences(0).getLong("lastUpdateTime", 0) > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		JsonObject config = StandInServer.state().getAsJsonObject("config");
		JsonElement seed = config.get("version");
		try {
			for (String version : new String[] { "one", "2" }) {
				config.addProperty("version", version);
				// Activity.getPreferences names its file after the activity class, so clearing the
				// first HomeActivity's preferences also clears the new one's. That sets
				// lastUpdateTime back to 0, and the wait below then sees this activity's check,
				// not an earlier one.
				first.getPreferences(0).edit().clear().commit();
				Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
				waitFor(() -> home.getPreferences(0).getLong("lastUpdateTime", 0) > 0);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// "one" cannot be read as a version and must not offer an update; only "2", above
				// the build's versionCode of 1, reaches the dialog.
				if (!version.equals("2")) {
					assertNull(version, dialog);
					continue;
				}
				assertTrue(dialog.isShowing());
				assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("Update Available\n"));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				waitFor(() -> true);
				assertEquals("market://details?id=com.dravaren.prediction",
						shadowOf(home).getNextStartedActivity().getDataString());
			}
		} finally {
			// Restores the seed version so later tests against the same server state see no update
			// offer.
			config.add("version", seed);
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity home = logIn();
		home.onBackPressed();
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void notificationExtrasOpenLiveScore() throws Exception {
		logIn();
		JsonObject player = null;
		for (JsonElement e : StandInServer.state().getAsJsonArray("players")) {
			// Finds the logged-in test player by Facebook id; if several entries match, the last
			// one is kept.
			if ("1001".equals(e.getAsJsonObject().get("fb_id").getAsString())) {
				player = e.getAsJsonObject();
			}
		}
		JsonElement coins = player.get("coins");
		try {
			// A changed coin count on the server lets the match_finish case show that the user was
			// refreshed: only a fresh fetch can bring "77" into the local database.
			player.addProperty("coins", "77");
			// an unknown status opens nothing; a kick-off opens the match; a finish also refreshes the user
			for (String status : new String[] { "match_other", "match_kickoff", "match_finish" }) {
				// fixture(2) is the match whose team names (Spain, Netherlands) the launched
				// LiveScoreActivity must show.
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
						.putExtra("notification_status", status).putExtra("fixture", (Parcelable) fixture(2));
				Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
				Intent next = shadowOf(home).getNextStartedActivity();
				if (status.equals("match_other")) {
					assertNull(next);
					continue;
				}
				assertEquals(LiveScoreActivity.class.getName(), next.getComponent().getClassName());
				String shown = texts(launch(next).getWindow().getDecorView());
				assertTrue(shown, shown.contains("Spain\n") && shown.contains("Netherlands\n"));
			}
			// Polled because the user refresh runs asynchronously after the activity is set up.
			waitFor(() -> "77".equals(DbManager.getInstance().getCurrentUserDetails().getCoins()));
			assertEquals("77", ((Predictit) RuntimeEnvironment.getApplication()).getUserObject().getCoins());
		} finally {
			// Puts the coin value back so tests that read the player later see the seed value.
			player.add("coins", coins);
		}
	}

	@Test
	public void liveExtraShowsLiveScoreAndBroadcastSetsScores() throws Exception {
		logIn();
		// The live fragment takes its match from the application's loaded fixtures, so the
		// activity is built only once they exist.
		waitFor(() -> ((Predictit) RuntimeEnvironment.getApplication()).getFixtures() != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragment", "live");
		Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		waitFor(() -> true);
		assertSame(LiveScoreFragment.class, content(home).getClass());
		// the kicked-off match from the loaded fixtures, 1-1
		assertTrue(home.findViewById(R.id.score_first_team).isShown());
		assertEquals("1", ((TextView) home.findViewById(R.id.score_first_team)).getText().toString());
		// The score views follow this broadcast: the action and the team1/team2 extras replace the
		// 1-1 from the fixture with 4-2.
		home.sendBroadcast(new Intent("com.dravaren.prediction.LIVE_SCORE").putExtra("team1", "4").putExtra("team2", "2"));
		waitFor(() -> true);
		assertEquals("4", ((TextView) home.findViewById(R.id.score_first_team)).getText().toString());
		assertEquals("2", ((TextView) home.findViewById(R.id.score_second_team)).getText().toString());
	}
}
