/*
 * Opens screens from the sliding menu after logIn and checks their text against StandInServer's
 * JSON state. openMenu clicks the menu icon and then the row's title. row and rows scroll a
 * ListView so that each row has a child view before texts reads it. fixture returns the server's
 * own JSON object, so edits made through it change what the server sends. Tests that change the
 * state put it back in finally blocks.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.activities.NewsDetailpageActivity;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.StandInServer;

/**
 * News, live score, activities and how it works, each opened from the sliding menu after login.
 */
public class ScreensTest extends AppTest {

	/**
	 * The expected comment rows of the live score list, each followed by a newline, in the order
	 * rows reads them.
	 */
	private static final String COMMENTS = "Kick-off! Spain get us under way.\nGoal for the Netherlands!\n"
			+ "Spain level it before half-time.\n";

	/** Opens the sliding menu with its icon and clicks the row's title, the view that takes the click. */
	static void openMenu(Activity home, String name) {
		// The icon is looked up from the decor view so the search covers the whole window.
		home.getWindow().getDecorView().findViewById(R.id.menu_selection_icon).performClick();
		waitFor(() -> true);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		// Rows are matched on their exact title text, and an AssertionError is thrown when none
		// matches.
		for (int i = 0; i < menu.getCount(); i++) {
			TextView title = (TextView) row(menu, i).findViewById(R.id.row_title);
			if (title.getText().toString().equals(name)) {
				title.performClick();
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** The list's row at the position, scrolled into view. */
	static View row(ListView list, int position) {
		// A ListView only has child views for visible rows. setSelection scrolls the position into
		// view, and the child index is position minus the first visible position; for example,
		// first visible 3 and position 5 give child 2.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			waitFor(() -> true);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of every row of the list, each scrolled into view. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is scrolled in before it is read, so rows off screen are still included.
			out.append(texts(row(list, i)));
		}
		return out.toString();
	}

	static JsonObject fixture(String id) {
		// The returned object is the live element in the fixtures array, not a copy.
		for (Object f : StandInServer.state().getAsJsonArray("fixtures")) {
			if (((JsonObject) f).get("id").getAsString().equals(id)) {
				return (JsonObject) f;
			}
		}
		throw new AssertionError("no fixture " + id);
	}

	@Test
	public void newsListsItemsAndOpensTheDetail() throws Exception {
		Activity home = logIn();
		openMenu(home, "News");
		ListView list = (ListView) home.findViewById(R.id.listView_newslist);
		waitFor(() -> list.getChildCount() > 0);
		// Row 1 of the list is expected to show the second element of the server's news array.
		JsonObject news = StandInServer.state().getAsJsonArray("news").get(1).getAsJsonObject();
		String title = news.get("title").getAsString(), date = news.get("date").getAsString();
		assertEquals(title + "\n" + date + "\nStand-in Sports Desk\n", texts(row(list, 1)));

		// Opening the item leads to NewsDetailpageActivity, which must show the same title and
		// date plus the description.
		list.performItemClick(row(list, 1), 1, 1);
		Activity detail = follow(home);
		assertTrue(detail instanceof NewsDetailpageActivity);
		assertEquals(title + "\n" + date + "\nStand-in Sports Desk\n" + news.get("description").getAsString() + "\n",
				texts(detail.findViewById(android.R.id.content)));
		ImageView image = (ImageView) detail.findViewById(R.id.news_detail_image);
		// Picasso's drawable replaces the placeholder once the picture has come (the clock must run:
		// Picasso hands its answers over in timed batches)
		waitFor(() -> {
			// Each poll moves the clock 50 ms forward so that the timed batches can be delivered.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
		});
	}

	@Test
	public void newsThatDoNotReadEndTheWait() throws Exception {
		Activity home = logIn();
		JsonObject news = StandInServer.state().getAsJsonArray("news").get(0).getAsJsonObject();
		JsonElement title = news.get("title");
		// An array in place of the title makes the news unreadable. The finally block puts the
		// original title back.
		news.add("title", new JsonArray());
		try {
			openMenu(home, "News");
			View progress = home.findViewById(R.id.actionbar_progress_bar);
			waitFor(() -> progress.getVisibility() != View.VISIBLE);
		} finally {
			news.add("title", title);
		}
	}

	@Test
	public void liveScoreCommentsThatFailEndTheWait() throws Exception {
		// The user is set directly on the application, with no login. With the server stopped the
		// comments load fails, and the test passes once the progress bar hides.
		UserObject user = new UserObject();
		user.setId("1");
		((Predictit) RuntimeEnvironment.getApplication()).setUserObject(user);
		Fixture fixture = new Gson().fromJson(fixture("3"), Fixture.class);
		StandInServer.stop();
		Activity live = launch(new Intent(RuntimeEnvironment.getApplication(), LiveScoreActivity.class)
				.putExtra("fixture", (Parcelable) fixture));
		View progress = live.findViewById(R.id.actionbar_progress_bar);
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
	}

	@Test
	public void liveScoreShowsTheLiveMatchOrTheNoLivePanel() throws Exception {
		Activity home = logIn();
		Predictit app = (Predictit) home.getApplication();
		// A prediction on match 3 with 4 points is added, so the live view shows the predicted
		// score, the coins and "4 points earned!".
		JsonObject prediction = new JsonObject();
		prediction.addProperty("id", "99");
		prediction.addProperty("user_id", app.getUserObject().getId());
		prediction.addProperty("match_id", "3");
		prediction.addProperty("team1_goal", "2");
		prediction.addProperty("team2_goal", "0");
		prediction.addProperty("coins", "3");
		prediction.addProperty("points", "4");
		prediction.addProperty("date", "2020-01-01 10:00:00");
		synchronized (StandInServer.class) {
			StandInServer.state().getAsJsonArray("predictions").add(prediction);
		}
		try {
			// the fixture list of the home screen found the kicked-off match; the comments bring the prediction
			waitFor(() -> app.getFixtures() != null);
			openMenu(home, "Live Score");
			ListView comments = (ListView) home.findViewById(R.id.fragment_livescore_listview);
			waitFor(() -> comments.getAdapter() != null);
			assertTrue(texts(home.findViewById(R.id.fragment_lvsc_live_view)).startsWith("Group B\n"
					+ Utils.getTime(fixture("3").get("date").getAsString()).toLocaleString() + "\nHarbour Ground\n"
					+ "Spain\n1\n-\n1\nNetherlands\nYour prediction: \n2 x 0\nCoins: \n3\n4 points earned!\n"));
			assertEquals(COMMENTS, rows(comments));
			assertEquals(View.GONE, home.findViewById(R.id.fragment_lvsc_no_live_view).getVisibility());

			// from a fixture (as a tap in the fixture list opens it): the fixture carries the prediction
			openMenu(home, "Fixtures");
			// The wait ends once the refreshed fixture list carries the points, which means the
			// fixture passed on below holds the prediction.
			waitFor(() -> app.getFixtures().stream().anyMatch(f -> "4".equals(f.getPoints())));
			Fixture fixture = app.getFixtures().stream().filter(f -> "kickoff".equals(f.getStatus())).findFirst().get();
			Activity live = launch(new Intent(home, LiveScoreActivity.class).putExtra("fixture", (Parcelable) fixture));
			ListView liveComments = (ListView) live.findViewById(R.id.fragment_livescore_listview);
			assertTrue(texts(live.findViewById(R.id.fragment_lvsc_points_layout)).startsWith("4 points earned"));
			waitFor(() -> liveComments.getAdapter() != null);
			assertEquals(COMMENTS, rows(liveComments));
			assertEquals("2 x 0\n", texts(live.findViewById(R.id.fragment_lvsc_predicted_score)));

			// a LIVE_SCORE broadcast (sent by the push service with the live match set) redraws the score
			JsonObject update = fixture("3").deepCopy();
			update.addProperty("team1_score", "2");
			app.setLiveMatch(new Gson().fromJson(update, Fixture.class));
			// The broadcast extras carry the scores 2 and 1, and the screen must redraw both.
			live.sendBroadcast(new Intent("com.dravaren.prediction.LIVE_SCORE").putExtra("team1", "2").putExtra("team2", "1"));
			waitFor(() -> ((TextView) live.findViewById(R.id.score_first_team)).getText().toString().equals("2"));
			assertEquals("1", ((TextView) live.findViewById(R.id.score_second_team)).getText().toString());
			// The live match is cleared so later steps and tests do not see it.
			app.setLiveMatch(null);

			// no match in kickoff: the no-live panel
			fixture("3").addProperty("status", "open");
			openMenu(home, "Fixtures");
			waitFor(() -> app.getFixtures().stream().noneMatch(f -> "kickoff".equals(f.getStatus())));
			openMenu(home, "Live Score");
			assertEquals(View.GONE, home.findViewById(R.id.fragment_lvsc_live_view).getVisibility());
			assertEquals("No live match now.\n", texts(home.findViewById(R.id.fragment_lvsc_no_live_view)));
		} finally {
			synchronized (StandInServer.class) {
				// The kickoff status is put back and the added prediction is removed under the
				// same lock used for the other edits.
				fixture("3").addProperty("status", "kickoff");
				StandInServer.state().getAsJsonArray("predictions").remove(prediction);
			}
		}
	}

	@Test
	public void activitiesListRecentPredictionsWithTimeSince() throws Exception {
		Activity home = logIn();
		openMenu(home, "Activities");
		ListView list = (ListView) home.findViewById(R.id.list_activites);
		waitFor(() -> list.getChildCount() > 0);
		String rows = rows(list);
		// One row without points and one with points are expected. The second also ends with the
		// time since the prediction, such as "3 days ago".
		assertTrue(rows, rows.contains("Ana Silva\nPredicted 1 for Spain and 0 for Netherlands.Applied 4 coins.\n"));
		assertTrue(rows, rows.contains(
				"Chen Wei\nPredicted 1 for Mexico and 0 for Cameroon and got 15 points .Applied 2 coins.\n3 days ago\n"));
		// a list that came shows no message
		assertFalse(texts(home.getWindow().getDecorView()).contains("Finished"));
	}

	@Test
	public void howItWorksLoadsTheHelpPage() throws Exception {
		Activity home = logIn();
		openMenu(home, "How It Works");
		WebView web = (WebView) home.findViewById(R.id.webView1);
		// Opening the screen only loads the help page URL into the WebView, and the shadow records
		// it as the last URL loaded.
		assertEquals("https://www.matchapp.example/mob/help", shadowOf(web).getLastLoadedUrl());
	}
}
