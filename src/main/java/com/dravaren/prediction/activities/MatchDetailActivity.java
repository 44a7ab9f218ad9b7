/*
 * Shows a match detail screen with a custom action bar and a horizontal gallery filled from a
 * fixed list of image URLs. onCreate inflates the layout, hands the action bar set-up to
 * ActionbarView, then binds the gallery strip and a popup overlay. Tapping a gallery row copies
 * that row's current image into the popup and makes the popup visible, and the close button hides
 * it again. Leaving with the back key plays a custom pair of transition animations.
 */
package com.dravaren.prediction.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.adapters.HorizondalGallaryAdapter;
import com.dravaren.prediction.customviews.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MatchDetailActivity extends SherlockFragmentActivity {
	private Predictit predictit;
	protected ListFragment mFrag;

	private ViewFlipper viewFlipper;
	private float lastX;
	
	/**
	 * The gallery strip, the popup overlay, the popup's large image and its close button are all
	 * looked up in onCreate and shared with the two click listeners set there.
	 */
	private HorizontalListView gallaryListView;
	private RelativeLayout galleyView;
	private ImageView gallaryIv;
	private ImageButton closeButton;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_match_detail_layout);
		// The application object is kept as predictit, and the cast only succeeds when the app's
		// Application class is Predictit.
		predictit = (Predictit) this.getApplicationContext();
		ActionbarView();
		
		// These lookups search the layout set just above, so they must stay after setContentView
		// or they return null.
		gallaryListView = (HorizontalListView)findViewById(R.id.match_detail_gallary_list);
		galleyView = (RelativeLayout)findViewById(R.id.match_detail_gallary_popup);
		gallaryIv = (ImageView)findViewById(R.id.match_detail_gallary_iv);
		closeButton = (ImageButton)findViewById(R.id.match_detail_gallary_close_button);
		
		
		// Ten fixed URLs, which the adapter shows in this order.
		List<String> urls=new ArrayList<String>();
		urls.add("http://www.uefa.com/MultimediaFiles/Photo/competitions/Comp_Matches/01/77/92/14/1779214_w2.jpg");
		urls.add("http://i.dailymail.co.uk/i/pix/2013/03/29/article-2300994-189CB69A000005DC-798_964x606.jpg");
		urls.add("http://i.dailymail.co.uk/i/pix/2013/04/27/article-2315866-1983EEA5000005DC-764_634x499.jpg");
		urls.add("http://images.smh.com.au/2012/02/20/3056875/---art_messi_20120220130105950051-420x0.jpg");
		urls.add("http://www.newsbuzzz.com/wp-content/uploads/2014/05/AP535609716791.jpg");
		urls.add("http://www.4football.net/wp-content/uploads/2013/11/4football.jpg");
		urls.add("http://newsimg.bbc.co.uk/media/images/42767000/jpg/_42767393_ronaldo416.jpg");
		urls.add("http://static.guim.co.uk/sys-images/Football/Pix/pictures/2009/6/11/1244732416746/Cristiano-Ronaldo-control-001.jpg");
		urls.add("http://www.ronaldo7.net/news/2012/cristiano-ronaldo-594-xabi-alonso-majestic-passing-skills-and-technique-in-liverpool-fc.jpg");
		urls.add("http://www.topsportsfaq.com/wp-content/uploads/2013/03/Best-skills-of-the-best-footballers-on-earth-cristiano-ronaldo-featured.jpg");

		
		HorizondalGallaryAdapter gallaryAdapter = new HorizondalGallaryAdapter(this,urls);
		//set gallary adapter to list

		gallaryListView.setAdapter(gallaryAdapter);
		gallaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				galleyView.setVisibility(View.VISIBLE);
				// The clicked row's tag must be a GallaryHolder set by the adapter, otherwise this
				// cast fails.
				HorizondalGallaryAdapter.GallaryHolder holder = (HorizondalGallaryAdapter.GallaryHolder)arg1.getTag();
				
				// The popup reuses the drawable already shown in the row instead of loading the
				// URL again, so it shows whatever the row currently holds.
				gallaryIv.setImageDrawable(holder.imageView.getDrawable());
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// GONE is used rather than INVISIBLE, so the hidden popup takes no layout space.
				galleyView.setVisibility(View.GONE);
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed so the closing activity's transition uses these two
		// animations instead of the default ones.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
	/**
	 * Replaces the standard action bar content with the custom_action_bar layout. The home, title
	 * and up items are switched off, only the custom view is shown, and the inflated view's
	 * children are kept in the fields below.
	 */
	private void ActionbarView() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Drawable mActionBarBackgroundDrawable = getResources().getDrawable(
				R.drawable.custom_action_bar_style);
		getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.menu_icon);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// The view is inflated with no parent, so the XML layout params of its root are not
		// applied and the MATCH_PARENT params passed to setCustomView size it instead.
		View viewActionBar = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_action_bar, null);
		getSupportActionBar().setCustomView(viewActionBar,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		menu_selection_icon = (ImageView) viewActionBar
				.findViewById(R.id.menu_selection_icon);
		// The custom bar's menu icon is swapped for a white left arrow, and its back image is made
		// visible.
		menu_selection_icon
				.setImageResource(R.drawable.arrow_left_white);
		menu_heading = (TextView) viewActionBar.findViewById(R.id.menu_heading);
		menu_icon_layout = (LinearLayout) viewActionBar
				.findViewById(R.id.menu_icon_layout);
		actionBarBackImage = (ImageView) viewActionBar
				.findViewById(R.id.action_bar_back);
		actionBarBackImage.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) viewActionBar
				.findViewById(R.id.actionbar_progress_bar);
	}
	
	/**
	 * These views come from the custom action bar and stay null until ActionbarView has run.
	 */
	private TextView menu_heading;
	private LinearLayout menu_icon_layout;
	private ImageView actionBarBackImage;
	private ImageView menu_selection_icon;
	private ProgressBar progressBar;
	
	
}
