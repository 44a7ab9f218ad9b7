package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.activities.PredictActivity;
import com.dravaren.prediction.adapters.FixtureListAdapter;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.util.FileCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

/**
 * Job 4: the fixture and result lists with day headers, the team search, opening a match and the
 * offline fallback.
 */
@Config(qualifiers = "h1600dp")
public class FixturesTest extends AppTest {

	/**
	 * The exact alert text the tests look for. A change to the app's wording has to be copied
	 * here.
	 */
	private static final String OFFLINE = "No internet Connection is available!";

	@Before
	public void resetCroutons() {
		// Croutons queue statically across tests. Without this, an alert left from an earlier test
		// could satisfy a wait for the offline alert.
		Crouton.cancelAllCroutons();
	}

	/** The list inside the fixture screen's sticky-header view. */
	static ListView list(Activity home) {
		// The sticky-header view wraps the ListView as its first child. Positions, rows and
		// headers are all read from that inner list.
		return (ListView) ((ViewGroup) home.findViewById(R.id.listview_fixtures)).getChildAt(0);
	}

	/** The texts of the shown views with that id under the view, in order. */
	static List<String> shown(View view, int id) {
		List<String> out = new ArrayList<String>();
		// A hidden view prunes its whole subtree, so filtered-out rows and hidden headers are
		// never counted.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view.getId() == id) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return out;
	}

	static String teams(Activity home) {
		// Home-team names of the shown rows, joined by single spaces. No rows gives "".
		return String.join(" ", shown(list(home), R.id.name_team1));
	}

	/** Taps the row and returns the fixture handed to the screen it opens, checking the screen. */
	static Fixture tap(Activity home, int position, Class<?> screen) {
		// Position doubles as the row id. The view is null, so the click handling must not need
		// the row view.
		list(home).performItemClick(null, position, position);
		// getNextStartedActivity consumes the intent, so each tap checks only the screen that tap
		// started.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next.getParcelableExtra("fixture");
	}

	@Test
	public void fixturesAndResultsListAndOpenMatches() throws Exception {
		Activity home = logIn();
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		// one header per day: today's kick-off, tomorrow's match and the two the day after
		List<String> headers = shown(list(home), R.id.sticky_header_label);
		assertEquals(3, headers.size());
		assertEquals("Today", headers.get(0));
		// The fixture decides the screen: Chile's row opens the prediction screen, Spain's opens
		// the live score.
		assertEquals("Chile", tap(home, 1, PredictActivity.class).getTeam1_name());
		assertEquals("Spain", tap(home, 0, LiveScoreActivity.class).getTeam1_name());

		HomeTest.menu(home, "Results");
		waitFor(() -> teams(home).equals("BRA (3) MEX (1)"));
		assertEquals(Arrays.asList("(1) CRO", "(0) CMR"), shown(list(home), R.id.name_team2));
		assertEquals("Brazil", tap(home, 0, LiveScoreActivity.class).getTeam1_name());
	}

	@Test
	public void searchFiltersByTeamNamePrefix() throws Exception {
		Activity home = logIn();
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		EditText search = home.findViewById(R.id.edit_fixture);
		// either team's name, case and surrounding spaces ignored, prefix only ("a" is inside Spain)
		String[][] cases = { { "c", "CHI COL URU" }, { " A ", "CHI" }, { "zzz", "" }, { "", "ESP CHI COL URU" },
				{ "gre", "COL" } };
		for (String[] c : cases) {
			search.setText(c[0]);
			waitFor(() -> true);
			// The query is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], teams(home));
			// no match shows no day header either
			assertEquals(c[0], c[1].isEmpty(), shown(home.findViewById(R.id.listview_fixtures), R.id.sticky_header_label).isEmpty());
		}
		// positions are the filtered rows'
		assertEquals("Colombia", tap(home, 0, PredictActivity.class).getTeam1_name());
	}

	@Test
	public void dayHeadersAndSections() {
		Calendar day = Calendar.getInstance();
		// The trailing space lets a time be appended, e.g. the date plus "10:00:00".
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd ");
		String today = server.format(day.getTime());
		day.add(Calendar.DATE, 1);
		String tomorrow = server.format(day.getTime());
		// Stepping back a day before adding the month keeps nextMonth one month from today rather
		// than from tomorrow.
		day.add(Calendar.DATE, -1);
		day.add(Calendar.MONTH, 1);
		String nextMonth = server.format(day.getTime());
		List<Fixture> fixtures = new ArrayList<Fixture>();
		// Rows are in date order, and the first two share today, so positions 0 and 1 share a
		// header.
		String[][] rows = { { today + "10:00:00", "A" }, { today + "18:00:00", "A" }, { tomorrow + "12:00:00", "B" },
				{ nextMonth + "12:00:00", "C" } };
		for (String[] row : rows) {
			// Gson parses leniently here, so the unquoted names and single quotes are accepted.
			fixtures.add(new Gson().fromJson("{date:'" + row[0] + "',group_name:'" + row[1] + "',status:'open'}",
					Fixture.class));
		}
		Context context = RuntimeEnvironment.getApplication();
		FixtureListAdapter adapter = new FixtureListAdapter(context, fixtures);
		ViewGroup parent = new ListView(context);
		String[] headers = new String[4];
		for (int i = 0; i < 4; i++) {
			// Headers are asked for per position, not per day, so positions 0 and 1 both give
			// today's label.
			headers[i] = ((TextView) adapter.getHeaderView(i, null, parent)).getText().toString();
		}
		assertEquals("Today", headers[0]);
		assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
		assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
		// "Tomorrow" also across the end of a month; another month's day shows its date
		assertEquals("Tomorrow", headers[2]);
		// Only the year is checked, so the test does not depend on the date format beyond it
		// containing the year.
		assertTrue(headers[3], headers[3].contains(nextMonth.substring(0, 4)) && !headers[3].equals("Today"));
		// sections start where the day changes and are named by their first group
		assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));
		assertEquals(2, adapter.getPositionForSection(1));
		// Out-of-range sections clamp: 9 gives the last section's start (3), and -1 gives 0.
		assertEquals(3, adapter.getPositionForSection(9));
		assertEquals(0, adapter.getPositionForSection(-1));
		assertEquals(0, adapter.getSectionForPosition(1));
		assertEquals(1, adapter.getSectionForPosition(2));
		assertEquals(2, adapter.getSectionForPosition(3));
	}

	@Test
	public void resultsThatDoNotReadEndTheWait() throws Exception {
		Activity home = logIn();
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		JsonObject fixture = ScreensTest.fixture("1");
		JsonElement venue = fixture.get("venue");
		// The shared server object is changed in place, so the finally puts the venue back for
		// later tests.
		fixture.add("venue", new JsonArray());
		try {
			HomeTest.menu(home, "Results");
			View progress = home.findViewById(R.id.actionbar_progress_bar);
			waitFor(() -> progress.getVisibility() != View.VISIBLE);
		} finally {
			fixture.add("venue", venue);
		}
	}

	@Test
	public void offlineShowsAlertAndCachedList() throws Exception {
		Activity home = logIn();
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		Predictit app = (Predictit) RuntimeEnvironment.getApplication();
		FileCache cache = new FileCache(app);
		// The cache file can appear after the list shows, so the test waits before copying it.
		waitFor(() -> cache.loadCache("fixtureList") != null);
		Object cached = cache.loadCache("fixtureList");
		File file = new File(cache.getCashDir(), "fixtureList");
		try {
			// the server down: the cached list, no alert
			StandInServer.stop();
			HomeTest.menu(home, "Fixtures");
			waitFor(() -> teams(home).equals("ESP CHI COL URU"));
			assertFalse(texts(home.getWindow().getDecorView()).contains(OFFLINE));
		} finally {
			// Restarted in the finally so later tests have a server even if an assertion fails.
			StandInServer.start();
		}
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager connectivity = shadowOf(manager);
		connectivity.setActiveNetworkInfo(null);
		// no network: the alert and the list kept in memory (the file removed), then the one only in
		// the file (as after a restart)
		file.delete();
		// Pass 0 lists from memory with the file gone. Pass 1 clears memory and restores the file.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				app.setFixtures(null);
				cache.cacheObject("fixtureList", cached);
			}
			// Cleared each pass so the wait sees this pass's alert, not the last one.
			Crouton.cancelAllCroutons();
			HomeTest.menu(home, "Fixtures");
			waitFor(() -> texts(home.getWindow().getDecorView()).contains(OFFLINE));
			assertEquals("ESP CHI COL URU", teams(home));
		}
		// nothing cached: an empty list until the network comes back
		app.setFixtures(null);
		file.delete();
		Crouton.cancelAllCroutons();
		HomeTest.menu(home, "Fixtures");
		waitFor(() -> texts(home.getWindow().getDecorView()).contains(OFFLINE));
		assertEquals("", teams(home));
		connectivity.setActiveNetworkInfo(network);
		// The connectivity broadcast is what should trigger the refetch.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
	}

	@Test
	public void tapAfterSearchAndRefetchOpensTheShownRow() throws Exception {
		Activity home = logIn();
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		HomeTest.menu(home, "Fixtures");
		waitFor(() -> texts(home.getWindow().getDecorView()).contains(OFFLINE));
		((EditText) home.findViewById(R.id.edit_fixture)).setText("c");
		waitFor(() -> teams(home).equals("CHI COL URU"));
		// the network back: the refetch shows every fixture, and a tap opens the row shown
		shadowOf(manager).setActiveNetworkInfo(network);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> teams(home).equals("ESP CHI COL URU"));
		// After the refetch every row shows again, and position 1 is Chile's, not a row from the
		// stale "c" filter.
		assertEquals("Chile", tap(home, 1, PredictActivity.class).getTeam1_name());
	}
}
