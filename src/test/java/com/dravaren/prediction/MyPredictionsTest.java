/*
 * Checks the My Predictions list, reached from the logged-in home screen, against StandInServer's
 * state. Each test seeds or removes predictions for the current player through PredictTest's
 * helpers and then opens the list from the menu. It reads the row texts and follows taps either to
 * the live score screen or back into the prediction screen. Before each test PredictTest.prepare
 * snapshots the server state, and afterwards restore puts it back, so what a test stores or
 * deletes does not leak into the next one. The share test also decodes the image that was sent and
 * checks the pixels along its edges.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.models.Fixture;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Job 7, My Predictions (its rows, what a tap opens, the empty list), and job 6, sharing a
 * prediction from a row and from the prediction screen.
 */
public class MyPredictionsTest extends AppTest {

	@Before
	public void keepState() {
		// This must run before restore, because restore reads the snapshot that prepare takes.
		PredictTest.prepare();
	}

	@After
	public void restoreState() {
		PredictTest.restore();
	}

	@Test
	public void rowsShowPredictionsAndOpenTheirMatch() throws Exception {
		Activity home = logIn();
		String me = PredictTest.me().get("id").getAsString();
		// The prediction on match 1 has a points property, which makes it the finished row. The
		// prediction on match 5, stored next with no points, is the open row.
		PredictTest.store(me, "90", "1", "2", "1", "5", "2020-01-01 10:00:00").addProperty("points", "10");
		PredictTest.store(me, "91", "5", "1", "0", "2", "2020-01-02 10:00:00");
		ListView rows = myPredictions(home);
		// Row 0 is expected to be the match 5 prediction, the one with the later date, so the list
		// shows the newer entry first.
		View row = rows.getAdapter().getView(0, null, rows);
		String open = texts(row);
		// The open row shows the predicted goals as "1 x 0" and its 2 coins. It has no Points
		// text, because that prediction carries no points property.
		assertTrue(open, open.startsWith("Colombia vs Greece\nLake Stadium\n") && open.contains("\n1 x 0\n") && open.contains("\n2\n") && !open.contains("Points"));
		String finished = texts(rows.getAdapter().getView(1, row, rows)); // the row view recycled, as the list does
		// The finished row has a second score, 3 x 1, which the stored prediction does not hold,
		// next to its predicted 2 x 1. Its points value of 10 appears as "10 Points earned".
		assertTrue(finished, finished.startsWith("Brazil vs Croatia\n") && finished.contains("\n2 x 1\n")
				&& finished.contains("\n3 x 1\n") && finished.contains("\n10 Points earned\n") && finished.contains("\n5\n"));

		// Tapping the finished row at position 1 starts LiveScoreActivity for match 1 instead of
		// the prediction screen.
		rows.performItemClick(null, 1, 1);
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveScoreActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("1", ((Fixture) live.getParcelableExtra("fixture")).getMatch_id());

		// Tapping the open row opens the prediction screen with the from_myprediction flag set.
		// Its wheels start from the stored 1, 0 and 2 coins, and saving 3 3 2 overwrites the
		// stored values for match 5.
		rows.performItemClick(null, 0, 0);
		Activity predict = PredictTest.opened(home);
		assertTrue(predict.getIntent().getBooleanExtra("from_myprediction", false));
		assertEquals("1 0 2", PredictTest.wheels(predict));
		PredictTest.setWheels(predict, 3, 3, 2);
		predict.findViewById(R.id.activity_predict_predict__button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your prediction is saved.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("3 3 2", PredictTest.stored(me, "5"));
	}

	@Test
	public void emptyListSaysSo() throws Exception {
		Activity home = logIn();
		String me = PredictTest.me().get("id").getAsString();
		// The lock is on StandInServer.class, as for the other edits of the shared state. Every
		// prediction of this player is removed, so the list has nothing to show.
		synchronized (StandInServer.class) {
			StandInServer.state().getAsJsonArray("predictions").asList()
					.removeIf(p -> p.getAsJsonObject().get("user_id").getAsString().equals(me));
		}
		HomeTest.menu(home, "My Predictions");
		View shown = home.getWindow().getDecorView();
		waitFor(() -> texts(shown).contains("No prediction yet. Go to Fixtures page and do some predictions."));
		// When there are no predictions only the message appears, and the list never gets an
		// adapter.
		assertNull(((ListView) home.findViewById(R.id.listview_myprediction)).getAdapter());
	}

	@Test
	public void predictionsThatDoNotReadEndTheWait() throws Exception {
		Activity home = logIn();
		PredictTest.store(PredictTest.me().get("id").getAsString(), "91", "5", "1", "0", "2", "2020-01-02 10:00:00");
		// Replacing fixture 5's venue with an array leaves the row data unreadable. The test
		// passes once the progress bar hides, which shows the load ended instead of waiting
		// forever.
		ScreensTest.fixture("5").add("venue", new JsonArray());
		HomeTest.menu(home, "My Predictions");
		View progress = home.findViewById(R.id.actionbar_progress_bar);
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareRendersTheImageAndOpensTheChooser() throws Exception {
		Activity home = logIn();
		PredictTest.store(PredictTest.me().get("id").getAsString(), "91", "5", "1", "0", "2", "2020-01-02 10:00:00");
		ListView rows = myPredictions(home);
		// Sharing is checked twice: once from the row's share button and once from the prediction
		// screen's action bar icon.
		assertShares(home, rows.getAdapter().getView(0, null, rows).findViewById(R.id.my_prediction_share_button));

		rows.performItemClick(null, 0, 0);
		Activity predict = PredictTest.opened(home);
		assertShares(predict, predict.findViewById(R.id.action_bar_share_icon));
	}

	/** Tapping the button opens the chooser for an image sent from tmp.png in the cache folder, written then. */
	private static void assertShares(Activity activity, View button) throws Exception {
		File image = new File(activity.getCacheDir(), "tmp.png");
		// Deleting the file first makes sure the image read below was written by this click and
		// not by an earlier one.
		image.delete();
		button.performClick();
		// Peeking waits for the intent without consuming it, and the next line then takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// the whole layout is in the picture: its white padding is at both edges, with no team cut there
		BufferedImage picture = ImageIO.read(image);
		// Every pixel in the leftmost and rightmost columns must be opaque white, 0xFFFFFFFF in
		// ARGB.
		for (int y = 0; y < picture.getHeight(); y++) {
			assertEquals(0xFFFFFFFF, picture.getRGB(0, y));
			assertEquals(0xFFFFFFFF, picture.getRGB(picture.getWidth() - 1, y));
		}
	}

	/** Opens My Predictions from the menu and waits for its rows. */
	private static ListView myPredictions(Activity home) {
		HomeTest.menu(home, "My Predictions");
		ListView rows = (ListView) home.findViewById(R.id.listview_myprediction);
		// The adapter is set only after the load finishes, so waiting for it means the rows are
		// ready.
		waitFor(() -> rows.getAdapter() != null);
		return rows;
	}
}
