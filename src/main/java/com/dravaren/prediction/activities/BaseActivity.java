/*
 * Base screen for signed-in pages that slide out a menu from behind the content and carry a custom
 * action bar whose menu icon toggles that menu. onCreate first makes sure a user is loaded into
 * the application object, sending the user to the login screen when the database holds none. It
 * then wires the sliding menu, the action bar views and a connectivity receiver. The receiver
 * calls onInternetConnected, which subclasses override. Subclasses pass a string resource to the
 * constructor, and showProgessBar and hideProgessBar drive the action bar spinner.
 */
package com.dravaren.prediction.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.fragments.SlidingMenuFragment;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.models.UserObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base activity based on SlidingFragmentActivity.
 * To be Inherited by the Activities through which user can move through the application with sliding menu
 */
public class BaseActivity extends SlidingFragmentActivity {

	private static final String TAG = BaseActivity.class.getName();
	protected ListFragment mFrag;
	/**
	 * Fires on each connectivity change and calls onInternetConnected once when either Wi-Fi or
	 * mobile data is connected. When neither is connected it only logs.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isWifiAvailable = false;
			boolean isMobileAvailable = false;
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo can return null on devices without that network type, so each flag
			// stays false unless the lookup succeeds.
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				isWifiAvailable = networkInfo.isConnected();
			}
			networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				isMobileAvailable = networkInfo.isConnected();
			}

			if (isWifiAvailable) {
				onInternetConnected();
			} else if (isMobileAvailable) {
				onInternetConnected();
			}

			Log.d("network status", "wifi == " + isWifiAvailable + " and mobile == " + isMobileAvailable);
		}
	};

	private TextView menu_heading;
	private LinearLayout menu_icon_layout;
	private ImageView menu_selection_icon;
	private ImageView notification_icon;
	private TextView notification_count;
	private ProgressBar progressBar;
	/**
	 * String resource id from the subclass constructor, applied with setTitle in onCreate.
	 */
	private int mTitleRes;
	private Predictit predictit;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			predictit = (Predictit) getApplicationContext();

			// Only when the application object has no user: with no stored user the login screen
			// is opened and this activity finished, otherwise the stored user is copied into the
			// application object.
			if (predictit.getUserObject() == null) {
				if (!DbManager.getInstance().isUserExisting()) {
					Log.e(TAG, "no user logged in");
					Intent intent = new Intent(BaseActivity.this, LoginusingActivity.class);
					startActivity(intent);
					finish();
				} else {
					Log.i(TAG, "User already logged in");
					UserObject userObject = DbManager.getInstance().getCurrentUserDetails();
					predictit.setUserObject(userObject);
				}
			}
			
			setTitle(mTitleRes);

			// Paired with the unregisterReceiver call in onDestroy.
			registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// set the Behind View
			setBehindContentView(R.layout.menu_frame);
			
			// On a fresh start a new menu fragment is added. After recreation the fragment manager
			// has already restored one into menu_frame, so it is looked up instead of adding a
			// second copy.
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();		
				mFrag = new SlidingMenuFragment();
				t.replace(R.id.menu_frame, mFrag);
				t.commit();
			} else {
				mFrag = (ListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);	
			}
			
			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.35f);
			// Full-screen touch mode lets a swipe anywhere on the content open the menu, not only
			// from the edge.
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSlidingMenu().setSlidingEnabled(true);

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

			// Leaves only the custom view enabled, so the title, home and icon options set below
			// do not show.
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
			getSupportActionBar().setCustomView(viewActionBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// These views exist only after this inflation, so setText and the progress bar methods
			// depend on onCreate having reached this point.
			progressBar = (ProgressBar) viewActionBar.findViewById(R.id.actionbar_progress_bar);
			menu_selection_icon = (ImageView) viewActionBar.findViewById(R.id.menu_selection_icon);
			menu_heading = (TextView) viewActionBar.findViewById(R.id.menu_heading);
			menu_icon_layout = (LinearLayout) viewActionBar.findViewById(R.id.menu_icon_layout);
			
			predictit = (Predictit)getApplicationContext();
			
			// Both the icon and its surrounding layout toggle the sliding menu, which widens the
			// tap target.
			menu_selection_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggle();					
				}
			});
			
			menu_icon_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while creating base Activity.", e);
			this.finish();
		}
	}

	/**
	 * called when Internet is available to be implemented by sub classes
	 */
	public void onInternetConnected() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true keeps the options menu enabled, though nothing is added to it here.
		return true;
	}

	/**
	 * Precondition: BaseActivity.onCreate must have run, because menu_heading is looked up there.
	 */
	public void setText(String title) {
		menu_heading.setText(title);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while resuming base activity.", e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mConnReceiver);
		super.onDestroy();
	}

	public void showProgessBar() {
		// progressBar stays null if onCreate failed before the lookup, so the null check keeps
		// these calls harmless.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgessBar() {
		if (progressBar != null) {
			// INVISIBLE rather than GONE keeps the spinner's space so the action bar layout does
			// not shift.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a window surface with 8 bits for each of red, green, blue and alpha.
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
}
