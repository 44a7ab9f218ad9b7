/*
 * Shows the live score of one fixture, taken from the "fixture" extra, in a stand-alone screen
 * without the sliding menu. It builds its own custom action bar in which both the menu icon, set
 * to a left arrow, and the back image go back. It checks on creation and on resume that a user is
 * stored, and sends the user to the login screen when none is. showProgessBar and hideProgessBar
 * drive the action bar spinner.
 */
package com.dravaren.prediction.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.fragments.LiveScoreFragment;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.UserObject;

/**
 * LiveScoreActivity to show the live score fragment of a fixture, extends
 * {@link SherlockFragmentActivity}.
 */
public class LiveScoreActivity extends SherlockFragmentActivity {
	private static final String Title = "Live";
	private ViewFlipper viewFlipper;
	private float lastX;
	private Fragment mContent;
	protected ListFragment mFrag;
	private static final String TAG = LiveScoreActivity.class.getName();

	private TextView menu_heading;
	private LinearLayout menu_icon_layout;
	private ImageView menu_selection_icon;
	private ProgressBar progressBar;
	private ImageView actionBarBackImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears the notification with id 100. A failure is only printed so setup continues.
			mNotificationManager.cancel(100);
		} catch (Exception e) {
			e.printStackTrace();
		}

		checkForData();

		// Must run before setText below and the click listeners, because it looks up the action
		// bar views they use.
		ActionbarView();

		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		if (mContent == null) {
			setText("Match Details");
		}

		// The extra is passed to the fragment as is, including null when it is absent.
		Fixture fixture = getIntent().getParcelableExtra("fixture");

		mContent = new LiveScoreFragment(fixture);
		// commit only schedules the transaction, so the content_frame layout set just after it
		// exists by the time the fragment is added.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Above View
		setContentView(R.layout.content_frame);

		// Both the back image and the menu icon go through onBackPressed, so they get the same
		// exit animation.
		actionBarBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		menu_selection_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * With no user stored, the login screen opens and this activity finishes. Otherwise the stored
	 * user is loaded into the application object if it is not there already.
	 */
	private void checkForData() {
		if (!DbManager.getInstance().isUserExisting()) {
			Log.e(TAG, "no user logged in");
			Intent intent = new Intent(LiveScoreActivity.this, LoginusingActivity.class);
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

	@Override
	protected void onResume() {
		// Runs before super.onResume so a missing user leads to the login screen before this
		// screen resumes.
		checkForData();
		super.onResume();
	}

	private void ActionbarView() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Drawable drawable = getResources().getDrawable(R.drawable.custom_action_bar_style);

		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.menu_icon);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewActionBar = inflator.inflate(R.layout.custom_action_bar, null);
		getSupportActionBar().setCustomView(viewActionBar,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		menu_selection_icon = (ImageView) viewActionBar.findViewById(R.id.menu_selection_icon);
		// Replaces the menu icon with a left arrow, because here the icon goes back instead of
		// opening a menu.
		menu_selection_icon.setImageResource(R.drawable.arrow_left_white);
		menu_heading = (TextView) viewActionBar.findViewById(R.id.menu_heading);
		menu_icon_layout = (LinearLayout) viewActionBar.findViewById(R.id.menu_icon_layout);
		actionBarBackImage = (ImageView) viewActionBar.findViewById(R.id.action_bar_back);
		// The back image is shown only on this screen.
		actionBarBackImage.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) viewActionBar.findViewById(R.id.actionbar_progress_bar);
	}

	public void setText(String title) {
		// Precondition: ActionbarView must have run, because menu_heading is looked up there.
		menu_heading.setText(title);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after the activity finishes so the custom open and close animations replace
		// the default transition.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	public void showProgessBar() {
		// The null check keeps these calls harmless if the action bar has not been built yet.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgessBar() {
		if (progressBar != null) {
			// INVISIBLE keeps the spinner's space so the action bar layout does not shift.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
