/*
 * Main screen that shows either the fixture list or the live score fragment above the sliding menu
 * set up by BaseActivity. On creation it registers a receiver for LIVE_SCORE broadcasts and passes
 * the team scores to the live score fragment when that is the current content. It also starts a
 * server version check that may offer an update dialog, and handles the extras of a match
 * notification. onResume checks again that a user is stored. Connectivity callbacks from
 * BaseActivity go on to the current fragment when it is a BaseFragment.
 */
package com.dravaren.prediction.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.fragments.BaseFragment;
import com.dravaren.prediction.fragments.FixtureListFragment;
import com.dravaren.prediction.fragments.LiveScoreFragment;
import com.dravaren.prediction.fragments.SlidingMenuFragment;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.PredictManager;
import com.dravaren.prediction.managers.UserManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.PredictItVersion;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * HomeActivity showing the fixture list or the live score fragment, extends {@link BaseActivity}.
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Fragment currently shown in content_frame. It is saved across recreation and used to route
	 * score updates and connectivity callbacks.
	 */
	private Fragment mContent;
	private MyReceiver receiver;
	private IntentFilter intentFilter;
	private static final String TAG = HomeActivity.class.getName();
	/**
	 * Static, so the time of the last back press is shared by all instances. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private static long backPressed;
	private SlidingMenuFragment slf;

	public HomeActivity() {
		super(R.string.fixture_page_title);
	}

	/**
	 * Lets a subclass supply its own title resource to BaseActivity.
	 */
	public HomeActivity(int titleRes) {
		super(titleRes);
	}

	/**
	 * Acts only for the statuses match_finish, match_update and match_kickoff, compared without
	 * case. Any other value, or none, does nothing.
	 */
	private void doNotificationCheck() {

		String notificationString = getIntent().getStringExtra("notification_status");
		if (notificationString != null
				&& (notificationString.equalsIgnoreCase("match_finish")
						|| notificationString.equalsIgnoreCase("match_update") || notificationString
							.equalsIgnoreCase("match_kickoff"))) {
			Fixture fixture = getIntent().getParcelableExtra("fixture");
			try {
				// A finished match refreshes the user from the server with request code 1. If this
				// throws, for example when no user object is loaded, the error is printed and the
				// fixture is still opened.
				if (notificationString.equalsIgnoreCase("match_finish")) {
					// get user
					AsyncTaskCallBack asynchTaskCallBack = new UserAsynchTaskCallBack();
					UserManager.getInstance()
							.getUserDetails(HomeActivity.this,
									asynchTaskCallBack,
									1,
									((Predictit) getApplicationContext()).getUserObject().getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// When the notification carried a fixture, its live score screen opens on top of this
			// one, whatever the status.
			if (fixture != null) {
				Intent intent;
				intent = new Intent(HomeActivity.this, LiveScoreActivity.class);
				intent.putExtra("fixture", (Parcelable) fixture);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate runs first so the user check, menu and action bar exist before
		// setText and the fragment work below.
		super.onCreate(savedInstanceState);
		// Unregistered in onDestroy. The action string must match what the sender broadcasts.
		intentFilter = new IntentFilter("com.dravaren.prediction.LIVE_SCORE");
		receiver = new MyReceiver();
		registerReceiver(receiver, intentFilter);
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears the notification with id 100. A failure is only printed so setup continues.
			mNotificationManager.cancel(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		checkForUpdate();

		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		// A restored fragment only affects the heading. mContent is always reassigned just below.
		if (mContent == null) {
			setText("FIXTURE");
		}

		String fragment = getIntent().getStringExtra("fragment");

		// An extra of "live", in any case, opens the live score fragment. Anything else, or no
		// extra, opens the fixture list.
		if (fragment != null && fragment.equalsIgnoreCase("live")) {
			mContent = new LiveScoreFragment();
		} else {
			mContent = new FixtureListFragment();
		}

		// set the Above View
		setContentView(R.layout.content_frame);

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);

		// The menu fragment is kept in slf so the listeners below can reach its adapter.
		slf = new SlidingMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, slf).commit();

		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// The listeners below are set only on Jelly Bean and later. Both refresh the menu list on
		// drag or open so it shows current data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getSlidingMenu().setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View view, DragEvent dragEvent) {
					((SlidingMenuFragment.SampleAdapter) slf.getListView().getAdapter()).notifyDataSetChanged();
					return false;
				}
			});

			getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					((SlidingMenuFragment.SampleAdapter) slf.getListView().getAdapter()).notifyDataSetChanged();

				}
			});

		}
		// Runs last, after the content fragment is set, so a notification can open the live score
		// screen on top.
		doNotificationCheck();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment stores a reference that getFragment restores in onCreate. It throws if
		// mContent is not attached to the fragment manager.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the visible content and slides the menu closed so the new fragment is in view.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onBackPressed() {
		// Exits only when the previous press was less than 2000 ms ago. For example, a press at
		// 10,000 ms after one at 9,000 ms exits, because 9,000 + 2,000 > 10,000. A press at 12,000
		// ms after one at 9,000 ms only shows the toast.
		if (backPressed + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
		}
		// Updated on every press, so a slow second press restarts the two-second window.
		backPressed = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so a missing user leads to the login screen before this
		// screen resumes.
		checkForData();
		super.onResume();
	}

	/**
	 * With no user stored, the login screen opens and this activity finishes. Otherwise the stored
	 * user is loaded into the application object if it is not there already.
	 */
	private void checkForData() {

		if (!DbManager.getInstance().isUserExisting()) {
			Log.e(TAG, "no user logged in");
			Intent intent = new Intent(HomeActivity.this, LoginusingActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (((Predictit) getApplicationContext()).getUserObject() == null) {
				Predictit predictit = (Predictit) getApplicationContext();
				UserObject userObject = DbManager.getInstance().getCurrentUserDetails();
				predictit.setUserObject(userObject);
			}
		}
	}

	private void checkForUpdate() {

		// Check for the last updated time.
		Log.i(TAG, "Checking for time of updation");
		getPreferences(MODE_PRIVATE).getLong("lastUpdateTime", 0);
		Log.i(TAG, "Starting WS call");
		AsyncTaskCallBack asyncTaskCallBack = new AsyncTaskCallBackForLatestVersion();
		// Request code 0. The reply arrives in AsyncTaskCallBackForLatestVersion.
		PredictManager.getInstance().getLatestVersionCode(this, asyncTaskCallBack, 0);
	}

	/**
	 * Only the Object overload acts, and only when the result is a PredictItVersion. The other two
	 * overloads ignore their results.
	 */
	class AsyncTaskCallBackForLatestVersion implements AsyncTaskCallBack {

		@Override
		public void onFinish(int responseCode, Object result) {
			if (result instanceof PredictItVersion) {

				PredictItVersion predictItVersion = (PredictItVersion) result;

				// Update lastUpdation time in the shared preferences
				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
				// The time is saved before the version comparison, so it is recorded even when the
				// comparison fails.
				editor.putLong("lastUpdateTime", System.currentTimeMillis());
				editor.commit();

				// compare with the application's version
				try {
					int curVersion = getPackageManager().getPackageInfo("com.dravaren.prediction", 0).versionCode;
					// The server version must parse as an integer. With 12 installed, "13" shows
					// the update dialog, while "12" does nothing. "abc" throws
					// NumberFormatException, which is printed, and no dialog appears.
					int newVersion = Integer.valueOf(predictItVersion.getVersion());
					Log.i(TAG, "curVersion : " + curVersion + ", newVersion :" + newVersion);
					if (newVersion > curVersion) {
						showUpdate();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

		@Override
		public void onFinish(int responseCode, String result) {

		}

		@Override
		public void onFinish(int resposneCode, Object result, boolean isPaginationStarted) {

		}

	}

	private Runnable showUpdate = new Runnable() {
		public void run() {
			new AlertDialog.Builder(HomeActivity.this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("Update Available")
					.setMessage("An update for is available!\\n\\nOpen Android Market and see the details?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://search?q=pname:com.dravaren.prediction"));
							startActivity(intent);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	};

	/**
	 * clears all the croutons and unregisters the live score receiver
	 */
	@Override
	protected void onDestroy() {
		// Removes pending Crouton messages before the activity goes away. The live score receiver
		// registered in onCreate is unregistered here, and super unregisters the connectivity
		// receiver.
		Crouton.cancelAllCroutons();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * called when Internet is available
	 */
	public void onInternetConnected() {
		// Forwards only when the current content is a BaseFragment. Then the BaseActivity hook
		// runs.
		if (mContent != null && mContent instanceof BaseFragment) {
			((BaseFragment) mContent).onInternetConnected();
		}
		super.onInternetConnected();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "Broadcast message received");
			// Action names are compared without case. A missing extras bundle throws inside the
			// try and is only printed.
			if (intent.getAction().equalsIgnoreCase("com.dravaren.prediction.LIVE_SCORE")) {
				String team1, team2;
				try {
					team1 = intent.getExtras().getString("team1");
					team2 = intent.getExtras().getString("team2");
					setScore(team1, team2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setScore(String team1Score, String team2Score) {

		// Scores are applied only while the live score fragment is the content. Otherwise the
		// update is dropped.
		if (mContent != null && mContent instanceof LiveScoreFragment) {
			((LiveScoreFragment) mContent).setScores(team1Score, team2Score);
		}
	}

	private class UserAsynchTaskCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int responseCode, Object resultObject) {
			// A non-null user from the server replaces the one in the application object and is
			// also written to the user table.
			if (UtilValidate.isNotNull(resultObject)) {
				UserObject userObject = (UserObject) resultObject;
				if (UtilValidate.isNotNull(userObject)) {
					((Predictit) getApplicationContext()).setUserObject(userObject);
					DbManager.getInstance().updateUserTable(userObject);
				}
			}
		}

		@Override
		public void onFinish(int responseCode, String errorAlert) {

		}

		@Override
		public void onFinish(int resposneCode, Object result, boolean isPaginationStarted) {

		}

	}

	private void showUpdate() {

		// Yes opens the store details page for this package through a market URI. No closes the
		// dialog without doing anything.
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("Update Available")
				.setMessage("An update for Predict It is available! Do you want to update?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.dravaren.prediction"));
						startActivity(intent);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}
}
