/*
 * Covers three screens that need extra Robolectric support. MatchDetailActivity's photo strip is
 * tapped with real touch events through tap. PredictItNotificationActivity is started with each
 * live-score type. The profile fragment's video is tracked by the StartedVideoView shadow. That
 * shadow applies only to profileVideo through @Config, and it keeps the last started view in a
 * static field, which the test clears before it starts.
 */
package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.activities.MatchDetailActivity;
import com.dravaren.prediction.activities.PredictItNotificationActivity;
import com.dravaren.prediction.fragments.UserprofileFragment;
import com.dravaren.prediction.models.Fixture;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * The match photos, the notification target and the profile video.
 */
public class ScreensExtraTest extends AppTest {

	/** Remembers the video view last started. */
	@Implements(VideoView.class)
	public static class StartedVideoView extends ShadowVideoView {
		/**
		 * The field is static and outlives a test, so it is reset to null before use, so that a
		 * view left by an earlier run cannot pass the test.
		 */
		static StartedVideoView started;

		@Implementation
		@Override
		protected void start() {
			// Calling super keeps ShadowVideoView's own state tracking, so getCurrentVideoState
			// reads START afterwards.
			super.start();
			started = this;
		}
	}

	/** Taps the view at its centre. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is taken in window coordinates because the events are dispatched from the
		// root view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		// Down and up come 50 ms apart at the same point, so the strip sees a tap and not a drag.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The strip scrolls the tapped row to its centre: let the clock run past the scroll.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		waitFor(() -> true);
	}

	@Test
	public void matchPhotos() {
		Activity detail = Robolectric.buildActivity(MatchDetailActivity.class).setup().get();
		AdapterView<?> strip = detail.findViewById(R.id.match_detail_gallary_list);
		View popup = detail.findViewById(R.id.match_detail_gallary_popup);
		// The wait needs more than one child so that the child at index 1 exists.
		waitFor(() -> strip.getChildCount() > 1);
		assertEquals(10, strip.getAdapter().getCount());
		View row = strip.getChildAt(1);
		// Taken before the tap: the photo's own load may replace it afterwards.
		Drawable photo = ((ImageView) row.findViewById(R.id.gallary_image)).getDrawable();
		tap(row);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// assertSame requires the popup to show the very drawable object of the tapped row, not a
		// reload of it.
		assertSame(photo, ((ImageView) detail.findViewById(R.id.match_detail_gallary_iv)).getDrawable());
		tap(detail.findViewById(R.id.match_detail_gallary_close_button));
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void notificationTargetFinishes() {
		Fixture fixture = new Gson().fromJson("{\"match_no\":\"3\",\"team1_name\":\"Spain\",\"team2_name\":\"Netherlands\"}", Fixture.class);
		for (String type : new String[] { "match_kickoff", "match_update", "match_finish" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PredictItNotificationActivity.class)
					.putExtra("type", type).putExtra("fixture", (Parcelable) fixture);
			// Each of the three types must leave the activity finishing right after setup.
			assertTrue(type, Robolectric.buildActivity(PredictItNotificationActivity.class, intent).setup().get().isFinishing());
		}
	}

	@Test
	@Config(shadows = StartedVideoView.class)
	public void profileVideo() throws Exception {
		StartedVideoView.started = null;
		HomeActivity home = (HomeActivity) logIn();
		UserprofileFragment profile = new UserprofileFragment();
		home.switchContent(profile);
		waitFor(() -> profile.isVisible());
		// The fragment's view must be placed directly inside content_frame.
		assertSame(home.findViewById(R.id.content_frame), profile.getView().getParent());
		assertEquals(ShadowVideoView.START, StartedVideoView.started.getCurrentVideoState());
		assertEquals("https://www.youtube.com/embed/E5AbVK-bpwU", StartedVideoView.started.getVideoURIString());
		// the started view is the one on screen
		View shown = profile.getView();
		// The loop follows first children down to a leaf view. That leaf must be a visible
		// VideoView whose shadow is the one that was started.
		while (shown instanceof ViewGroup) {
			shown = ((ViewGroup) shown).getChildAt(0);
		}
		assertTrue(shown instanceof VideoView && shown.isShown());
		assertSame(StartedVideoView.started, Shadow.extract(shown));
	}
}
