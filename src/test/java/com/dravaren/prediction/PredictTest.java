/*
 * Tests the prediction screen and also supplies the static helpers that the other test classes
 * use. prepare and restore snapshot and put back StandInServer's JSON state through the shared
 * field saved, so prepare must run first. me, store and stored read and write the server's player
 * and prediction rows. openFixture, opened, wheels and setWheels drive the screen: find the
 * fixture row, launch the started activity, then read or set its goal and coin wheels. A test
 * typically sets the wheels, presses Predict, and then checks both the dialog shown and the values
 * the server stored.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dravaren.prediction.activities.LoginusingActivity;
import com.dravaren.prediction.activities.PredictActivity;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import kankan.wheel.widget.WheelView;
import standin.StandInServer;

/**
 * Job 5, predicting a match from the fixture list, and the branches of the Predict button: the
 * coins dialog, the server's refusal and a network error.
 */
public class PredictTest extends AppTest {

	/**
	 * This snapshot of the server state is shared across all test classes through prepare and
	 * restore, and it is null until prepare first runs.
	 */
	private static JsonObject saved;

	@Before
	public void keepState() {
		prepare();
	}

	@After
	public void restoreState() {
		restore();
	}

	/** Keeps the server's state, to put it back after the test. */
	static void prepare() {
		synchronized (StandInServer.class) {
			// A deep copy is taken so that in-place edits made during a test, such as added
			// predictions or changed fixture fields, do not alter the snapshot.
			saved = StandInServer.state().deepCopy();
		}
	}

	static void restore() {
		synchronized (StandInServer.class) {
			// Only keys that the snapshot holds are replaced, each by its saved element. A
			// top-level key added during a test and absent from the snapshot stays in place.
			for (String key : saved.keySet()) {
				StandInServer.state().add(key, saved.get(key));
			}
		}
	}

	@Test
	public void predictionIsSentStoredAndListed() throws Exception {
		Activity home = logIn();
		// The server keeps coins as a string, so the count is parsed here to work out what should
		// be left.
		int coins = Integer.parseInt(me().get("coins").getAsString());
		PredictActivity predict = openFixture(home, "Uruguay");
		String shown = texts(predict.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Uruguay\n") && shown.contains("Costa Rica\n") && shown.contains("Harbour Ground\n"));
		Fixture fixture = predict.getIntent().getParcelableExtra("fixture");
		// The expected time goes through the same Utils.getTime and toLocaleString as the screen,
		// so the comparison holds in any default locale.
		assertEquals(Utils.getTime(fixture.getDate()).toLocaleString(), text(predict, R.id.match_time));
		ViewAnimator info = (ViewAnimator) predict.findViewById(R.id.viewFlipper_top);
		predict.findViewById(R.id.imageInfo).performClick();
		// The info image flips the top animator to child 1, and the close image flips it back to
		// child 0.
		assertEquals(1, info.getDisplayedChild());
		assertTrue(text(predict, R.id.text_details).startsWith("Match number :6\nMatch between Uruguay and Costa Rica"));
		predict.findViewById(R.id.imageclose).performClick();
		assertEquals(0, info.getDisplayedChild());
		// With no prediction stored yet, all three wheels start at item 0.
		assertEquals("0 0 0", wheels(predict));

		setWheels(predict, 2, 1, 3);
		predict.findViewById(R.id.activity_predict_predict__button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your prediction is saved.", shadowOf(done).getMessage().toString());
		assertEquals("Back", done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Share", done.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("2 1 3", stored(me().get("id").getAsString(), "6"));
		// The coins wheel was set to 3, so 3 coins are spent; for example, a player holding 20
		// must end with "17". That number must then show on the server, in DbManager's current
		// user and in the first row of the sliding menu.
		String left = String.valueOf(coins - 3);
		assertEquals(left, me().get("coins").getAsString());
		assertEquals(left, DbManager.getInstance().getCurrentUserDetails().getCoins());
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		assertEquals("Coins : " + left, ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.coins)).getText().toString());
		tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(predict.isFinishing());

		// the fixture list kept in memory shows it even with the server down
		StandInServer.stop();
		try {
			HomeTest.menu(home, "Fixtures");
			assertEquals("2 1 3", wheels(openFixture(home, "Uruguay")));
		} finally {
			StandInServer.start();
		}
		HomeTest.menu(home, "My Predictions");
		ListView rows = (ListView) home.findViewById(R.id.listview_myprediction);
		waitFor(() -> rows.getAdapter() != null);
		String row = texts(rows.getAdapter().getView(0, null, rows));
		assertTrue(row, row.startsWith("Uruguay vs Costa Rica\n") && row.contains("\n2 x 1\n") && row.contains("\n3\n"));
	}

	@Test
	public void serverPresetCoinsDialogRefusalAndNetworkError() throws Exception {
		Activity home = logIn();
		String me = me().get("id").getAsString();
		String coins = me().get("coins").getAsString();
		// The prediction stored on match 5, Colombia's fixture, must be loaded into the wheels
		// when the screen opens.
		store(me, "92", "5", "4", "2", "0", "2020-01-03 10:00:00");
		PredictActivity predict = openFixture(home, "Colombia");
		assertEquals("4 2 0", wheels(predict));
		View button = predict.findViewById(R.id.activity_predict_predict__button);
		setWheels(predict, 1, 1, 0);
		// With 0 coins on the wheel, Predict first shows the coins dialog. Its positive button
		// only closes it and sends nothing, so the stored 4 2 0 stays.
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have " + coins + " coins remaining. You can apply coins here by swipping.\n\n",
				shadowOf(dialog).getMessage().toString());
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());
		assertEquals("4 2 0", stored(me, "5"));

		// Asking for one coin more than the player holds is refused with a message in the window,
		// while no new AlertDialog appears and the coins stay the same.
		setWheels(predict, 1, 1, Integer.parseInt(coins) + 1);
		button.performClick();
		waitFor(() -> texts(predict.getWindow().getDecorView()).contains("You have only " + coins + " coins to apply."));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(coins, DbManager.getInstance().getCurrentUserDetails().getCoins());

		setWheels(predict, 1, 1, 0);
		StandInServer.stop();
		try {
			// The negative button of the coins dialog sends the prediction while the server is
			// down. The wait ends once the progress bar hides, and the stored values stay
			// unchanged.
			button.performClick();
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
			View progress = predict.findViewById(R.id.actionbar_progress_bar);
			waitFor(() -> progress.getVisibility() != View.VISIBLE);
		} finally {
			StandInServer.start();
		}
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4 2 0", stored(me, "5"));

		// The retry opens a new dialog, and sending from it now succeeds. The coins stay unchanged
		// because 0 coins were applied.
		button.performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(asked, again);
		tap(again.getButton(AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
		assertEquals("Your prediction is saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1 1 0", stored(me, "5"));
		assertEquals(coins, DbManager.getInstance().getCurrentUserDetails().getCoins());
	}

	@Test
	public void withoutStoredUserTheScreenClosesForLogin() {
		// With no user stored, the screen finishes and starts LoginusingActivity.
		PredictActivity predict = Robolectric.buildActivity(PredictActivity.class).setup().get();
		assertTrue(predict.isFinishing());
		assertEquals(LoginusingActivity.class.getName(), shadowOf(predict).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks the view and lets the main looper run what the click posted. */
	static void tap(View view) {
		view.performClick();
		waitFor(() -> true);
	}

	/** Taps the fixture list's row of the team and opens the prediction screen it asks for, once it has the server's prediction. */
	static PredictActivity openFixture(Activity home, String team1) throws Exception {
		ListView list = FixturesTest.list(home);
		// The wait ends only once the list has at least one row to search.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (team1.equals(((Fixture) list.getAdapter().getItem(i)).getTeam1_name())) {
				// The click uses the position as the item id and passes no view.
				list.performItemClick(null, i, i);
				return (PredictActivity) opened(home);
			}
		}
		throw new AssertionError("no fixture " + team1);
	}

	/** Launches the activity the one shown started and waits until its progress bar is hidden. */
	static Activity opened(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity = launch(next);
		View progress = activity.findViewById(R.id.actionbar_progress_bar);
		// The null check lets activities that have no such progress bar through at once.
		waitFor(() -> progress == null || progress.getVisibility() != View.VISIBLE);
		return activity;
	}

	static String wheels(Activity predict) {
		// The three values are joined with spaces, for example "2 1 3", the same format as stored,
		// so the two can be compared directly.
		return wheel(predict, R.id.activity_predict_goal1_wheel).getCurrentItem() + " "
				+ wheel(predict, R.id.activity_predict_goal2_wheel).getCurrentItem() + " "
				+ wheel(predict, R.id.activity_predict_coins_wheel).getCurrentItem();
	}

	static void setWheels(Activity predict, int goal1, int goal2, int coins) {
		wheel(predict, R.id.activity_predict_goal1_wheel).setCurrentItem(goal1);
		wheel(predict, R.id.activity_predict_goal2_wheel).setCurrentItem(goal2);
		wheel(predict, R.id.activity_predict_coins_wheel).setCurrentItem(coins);
	}

	private static WheelView wheel(Activity predict, int id) {
		return (WheelView) predict.findViewById(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The server's row of the logged in player. */
	static JsonObject me() {
		for (JsonElement e : StandInServer.state().getAsJsonArray("players")) {
			// The player is matched on the fixed fb_id that the test login uses, and an
			// AssertionError is thrown when no row matches.
			if (e.getAsJsonObject().get("fb_id").getAsString().equals("1001")) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("not logged in");
	}

	/** The goals and coins of the player's prediction on the match, as the server keeps them. */
	static String stored(String userId, String matchId) {
		// prediction returns null when no row matches, and the next line then fails with a
		// NullPointerException.
		JsonObject p = prediction(userId, matchId);
		return p.get("team1_goal").getAsString() + " " + p.get("team2_goal").getAsString() + " " + p.get("coins").getAsString();
	}

	/** Stores a prediction of the player on the server. */
	static JsonObject store(String user, String id, String match, String goal1, String goal2, String coins, String date) {
		// All fields are strings, as the server keeps them. The object is returned so that callers
		// can add fields such as points afterwards.
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.addProperty("user_id", user);
		p.addProperty("match_id", match);
		p.addProperty("team1_goal", goal1);
		p.addProperty("team2_goal", goal2);
		p.addProperty("coins", coins);
		p.addProperty("date", date);
		synchronized (StandInServer.class) {
			StandInServer.state().getAsJsonArray("predictions").add(p);
		}
		return p;
	}

	private static JsonObject prediction(String userId, String matchId) {
		// The first prediction whose user and match both match is returned.
		for (JsonElement e : StandInServer.state().getAsJsonArray("predictions")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("user_id").getAsString().equals(userId) && o.get("match_id").getAsString().equals(matchId)) {
				return o;
			}
		}
		return null;
	}
}
