package com.dravaren.prediction;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaren.prediction.activities.LoginusingActivity;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs, the settings point at it, and the singletons
 * that hold a previous test's context are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		// Runs once, when the class loads, before any test of any subclass.
		StandInServer.startOnce();
	}

	@Before
	public void resetSingletons() throws Exception {
		StandInServer.start();
		// Each of these classes keeps a static instance of itself that would hold a previous
		// test's context and database.
		for (String name : new String[] { "helper.DBHelper", "dao.UserDAO", "dao.CurrentlyLoggedUserDAO" }) {
			Class<?> type = Class.forName("com.dravaren.prediction." + name);
			for (Field field : type.getDeclaredFields()) {
				// Only static fields of the class's own type are cleared. Other statics keep their
				// values.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// Otherwise a session opened by an earlier test carries over.
		Session.setActiveSession(null);
		// Croutons queued by one test would otherwise show in the next.
		Crouton.cancelAllCroutons();
		// Pictures load only from this machine: a picture on another host fails as it would offline.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		// Picasso refuses setSingletonInstance once a singleton exists, so the field is cleared
		// first.
		picasso.set(null, null);
		Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
				.downloader(new UrlConnectionDownloader(RuntimeEnvironment.getApplication()) {
					@Override
					protected HttpURLConnection openConnection(Uri uri) throws IOException {
						if (!"127.0.0.1".equals(uri.getHost())) {
							throw new IOException("not on this machine: " + uri);
						}
						return super.openConnection(uri);
					}
				}).build());
	}

	/** Records what a manager hands its callback: "code type" per result, "code text" per message. */
	public static class Results implements AsyncTaskCallBack {
		/**
		 * Each entry is code then result: onFinish(1, new ArrayList()) adds "1 ArrayList", and a
		 * null result adds "1 null".
		 */
		public final List<String> got = new ArrayList<String>();

		public void onFinish(int code, Object result) {
			got.add(code + " " + (result == null ? null : result.getClass().getSimpleName()));
		}

		public void onFinish(int code, String result) {
			got.add(code + " " + result);
		}

		public void onFinish(int code, Object result, boolean flag) {
			// The flag is dropped, so this is recorded as the two-argument form.
			onFinish(code, result);
		}
	}

	/** Runs the main looper until the condition holds, giving the app's HTTP calls time to answer. */
	public static void waitFor(BooleanSupplier condition) {
		// Thirty seconds before the test fails.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs the main-thread work where the HTTP library delivers its callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives the library's worker threads time between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle, so work posted just as the condition turned true also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stands in for Facebook's login screen: opens the SDK's session with the seed's made-up token. */
	public static void openFacebookSession() {
		AccessToken token = AccessToken.createFromExistingAccessToken("test-token-1", null, null, null,
				Arrays.asList("email"));
		// Opens without any screen, so the login screen finds the session already open.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), token, null);
	}

	/** Launches the activity an intent names, as the platform would. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// Needs an explicit component. An implicit intent throws NullPointerException here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Plays the host: launches each activity that the shown one starts until none is started. */
	public static Activity follow(Activity activity) throws ClassNotFoundException {
		// At most ten hops, so a screen that keeps starting others cannot loop forever.
		for (int i = 0; i < 10; i++) {
			// Lets pending callbacks run before looking for the next started activity.
			waitFor(() -> true);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// A null component means an implicit intent, such as a share or a browser, which is
			// not launched.
			if (next == null || next.getComponent() == null) {
				return activity;
			}
			activity = launch(next);
		}
		return activity;
	}

	/** Logs the seed's Facebook account in through the login screen, ending on HomeActivity. */
	public static Activity logIn() throws ClassNotFoundException {
		openFacebookSession();
		Activity login = Robolectric.buildActivity(LoginusingActivity.class).setup().get();
		// Robolectric does not start the next activity itself, so its intent is taken from the
		// shadow and launched by hand.
		login.findViewById(R.id.fblogin).performClick();
		Activity facebook = launch(shadowOf(login).getNextStartedActivity());
		// Waits until that screen's server calls answer and it starts the next screen.
		waitFor(() -> shadowOf(facebook).peekNextStartedActivity() != null);
		return follow(facebook);
	}

	/** The texts of every shown TextView under the view, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Hidden views and all their children are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// An empty text adds no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
