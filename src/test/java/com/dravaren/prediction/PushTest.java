/*
 * Simulates push delivery to the app. push turns name and value pairs into a RECEIVE broadcast for
 * the app's package and sends it. runStartedServices then builds and runs each GCMIntentService
 * that the receiver queued, waiting until each one stops itself. The tests then read what the
 * service left behind: the application's live match, LIVE_SCORE broadcasts, and notification 100.
 * shown inflates that notification's custom view and tap clicks it to get the intent it starts.
 * Broadcasts pile up within a test, so the counts in messageTypes add up across its pushes.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.models.Fixture;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Push messages as the push client delivers them: a broadcast to the app's receiver, which starts
 * GCMIntentService.
 */
public class PushTest extends AppTest {

	/**
	 * The details of match 3 in kickoff with a score of 2 to 0. The kickoff test expects the team1
	 * and team2 broadcast extras "2" and "0" to come from them.
	 */
	private static final String DETAILS = "{\"id\":\"3\",\"match_id\":\"3\",\"match_no\":\"3\",\"status\":\"kickoff\","
			+ "\"team1_name\":\"Spain\",\"team2_name\":\"Netherlands\",\"team1_score\":\"2\",\"team2_score\":\"0\"}";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sends a message intent (extras as name, value pairs) the way the push client does. */
	private static void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
		// Extras are read in pairs, so an odd number of arguments would throw an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(message);
		runStartedServices();
	}

	/** Plays the platform: runs each service the receiver started until it stops itself. */
	private static void runStartedServices() {
		// The looper runs first so the broadcast reaches the receiver and the receiver queues its
		// service start.
		waitFor(() -> true);
		Intent started;
		// Each call removes one queued start, so the loop also picks up services that were queued
		// while an earlier one ran.
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			// The service is created and given one start command with flags 0 and start id 1.
			Service service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
			waitFor(() -> shadowOf(service).isStoppedBySelf());
		}
	}

	/** The notification's custom layout as the status bar shows it. */
	private static View shown(Notification notification) {
		// The RemoteViews are inflated into a real view tree under a FrameLayout parent, so texts
		// and performClick work on them.
		return notification.contentView.apply(app(), new FrameLayout(app()));
	}

	/** Taps the shown notification; returns the intent it starts. */
	private static Intent tap(View shown) {
		shown.performClick();
		// The result is null when the click starts no activity.
		return shadowOf(app()).getNextStartedActivity();
	}

	private static List<Intent> liveScoreBroadcasts() {
		List<Intent> out = new ArrayList<>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			// Only LIVE_SCORE broadcasts are kept, and every other broadcast the app sent is
			// ignored.
			if (GCMIntentService.LIVE_SCORE.equals(intent.getAction())) {
				out.add(intent);
			}
		}
		return out;
	}

	/** The registration the stand-in server holds for the id, or null. */
	private static JsonObject registration(String regId) {
		for (JsonElement e : StandInServer.state().getAsJsonArray("registrations")) {
			if (e.getAsJsonObject().get("regId").getAsString().equals(regId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void registrationAndKickoffMessage() throws Exception {
		logIn();
		// Logging in queues the registration service, and once it has run the server must hold the
		// registration id. The registration is then checked for the user's name, email and user
		// id.
		runStartedServices();
		String regId = GCMRegistrar.getRegistrationId(app());
		waitFor(() -> registration(regId) != null);
		JsonObject registration = registration(regId);
		assertEquals("Test", registration.get("name").getAsString());
		assertEquals("test.user@example.com", registration.get("email").getAsString());
		assertEquals(((Predictit) app()).getUserObject().getId(), registration.get("user_id").getAsString());

		push("type", "match_kickoff", "match_details", DETAILS);
		// A kickoff message sets the application's live match from match_details.
		assertEquals("3", ((Predictit) app()).getLiveMatch().getMatch_no());
		Intent live = liveScoreBroadcasts().get(0);
		assertEquals("2", live.getStringExtra("team1"));
		assertEquals("0", live.getStringExtra("team2"));
		View shown = shown(shadowOf(notifications()).getNotification(100));
		// For a kickoff, the notification shows a fixed title and the team names and no score.
		assertEquals("Match Kickoff\nSpain Vs Netherlands\n", texts(shown));
		Intent opened = tap(shown);
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		// The notification opens HomeActivity, which then forwards to LiveScoreActivity for match
		// 3.
		Activity screen = follow(launch(opened));
		assertTrue(screen instanceof LiveScoreActivity);
		assertEquals("3", ((Fixture) screen.getIntent().getParcelableExtra("fixture")).getMatch_no());
	}

	@Test
	public void messageTypes() {
		// The other live-score types (any case) keep the server's texts.
		push("type", "Match_Update", "title", "Goal", "content1", "Spain 2", "content2", "Netherlands 0", "match_details", DETAILS);
		assertEquals("3", ((Predictit) app()).getLiveMatch().getMatch_no());
		View shown = shown(shadowOf(notifications()).getNotification(100));
		assertEquals("Goal\nSpain 2\nNetherlands 0\n", texts(shown));
		assertEquals("match_update", tap(shown).getStringExtra("notification_status"));
		push("type", "match_finish", "title", "Full time", "content", "Spain 2 - 0 Netherlands", "match_details", DETAILS);
		shown = shown(shadowOf(notifications()).getNotification(100));
		assertEquals("Full time\nSpain 2 - 0 Netherlands\n", texts(shown));
		assertEquals("match_finish", tap(shown).getStringExtra("notification_status"));
		// The update and the finish messages each sent one LIVE_SCORE broadcast.
		assertEquals(2, liveScoreBroadcasts().size());

		// An unknown type posts a plain notification opening HomeActivity, with no broadcast.
		push("type", "news", "title", "Hello", "content", "World");
		shown = shown(shadowOf(notifications()).getNotification(100));
		assertEquals("Hello\nWorld\n", texts(shown));
		assertEquals(HomeActivity.class.getName(), tap(shown).getComponent().getClassName());
		assertEquals(2, liveScoreBroadcasts().size());

		// Malformed or missing details post nothing.
		notifications().cancelAll();
		push("type", "match_kickoff", "title", "Kickoff", "match_details", "{\"match_no\": ");
		push("type", "match_update", "title", "Goal");
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(2, liveScoreBroadcasts().size());
	}
}
