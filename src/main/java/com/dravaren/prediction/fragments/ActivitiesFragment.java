/*
 * Shows a list of activity entries fetched from the server for the signed-in user, under two
 * tab-like headers that each switch which of two indicator images is visible. Building the view
 * attaches the first header's listener and clicks it at once. That click shows the progress bar
 * and asks ActivitiesManager for data, passing an AsynchPublicTaskCallBack. The callback hides the
 * bar, clears the running flags, and either binds the returned predictions through
 * ActivitiesAdapter or shows a Crouton alert. The flags are plain fields shared between the two
 * click listeners and the callback.
 */
package com.dravaren.prediction.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.adapters.ActivitiesAdapter;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.managers.ActivitiesManager;
import com.dravaren.prediction.models.ActivitesBaseHolder;
import com.dravaren.prediction.models.ActivityObject;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;

import java.util.List;

public class ActivitiesFragment extends BaseFragment{

	/** The activity list. */
	private List<ActivityObject> activityObjectslist;
	/**
	 * Header rows acting as tabs; a click on either one toggles the two indicator images below.
	 */
	private LinearLayout allfriends_activities_linear, myfriends_activites_linear;
	/**
	 * After any header click exactly one of these is VISIBLE, marking the selected tab.
	 */
	private ImageView imageviewallfriends, imageviewfbfriends;
	/** The activity list view. */
	private ListView list_activites;
	/**
	 * Running flags set by the click listeners and cleared by the callback.
	 */
	private boolean isRunningFbFriendsFetching = false;
	private boolean isRunningPublicLeadersFetching = false;
	private boolean isRunningFriendsLeadersFetching = false;
	
	/** The predictit. */
	private Predictit predictit;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The application object must be a Predictit, or this cast throws; it supplies the
		// signed-in user for the request.
		predictit = (Predictit) getActivity().getApplicationContext();
		// Inflated without a parent; the returned view becomes the fragment's root.
		View contentview = inflater.inflate(R.layout.acivities_layout, null);
		list_activites = (ListView)contentview.findViewById(R.id.list_activites);
		allfriends_activities_linear = (LinearLayout)contentview.findViewById(R.id.allfriends_activities_linear);
		myfriends_activites_linear = (LinearLayout)contentview.findViewById(R.id.myfriends_activites_linear);
		imageviewallfriends = (ImageView)contentview.findViewById(R.id.imageviewallfriends);
		imageviewfbfriends = (ImageView)contentview.findViewById(R.id.imageviewfbfriends);
		
		// First tab: selects its indicator and starts a fetch unless one is already running.
		allfriends_activities_linear.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "all friends click");
				
				imageviewallfriends.setVisibility(View.VISIBLE);
				imageviewfbfriends.setVisibility(View.INVISIBLE);
				
				// Both tab listeners check isRunningFriendsLeadersFetching, which stays set while
				// this tab's fetch runs, so a click meanwhile starts no second fetch.
				if(!isRunningFriendsLeadersFetching){
					
					// Sets the fb-friends flag too, although this tab fetches public data; nothing
					// reads that one.
					isRunningFbFriendsFetching = true;
					isRunningFriendsLeadersFetching = true;
					if(getActivity() instanceof BaseActivity)
						((BaseActivity)getActivity()).showProgessBar();
					doFetchAllFriendsActivities();
				}
			}
		});
		
		// Must follow the listener set just above, so building the view triggers the first fetch;
		// moved above it, the click would do nothing.
		allfriends_activities_linear.performClick();
		
		myfriends_activites_linear.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "my friends click");
				
				imageviewallfriends.setVisibility(View.INVISIBLE);
				
				imageviewfbfriends.setVisibility(View.VISIBLE);
				
				
				// Same guard as the first tab; this branch sets isRunningPublicLeadersFetching and
				// shows the progress bar, but calls no manager method.
				if(!isRunningFriendsLeadersFetching){
					
					isRunningPublicLeadersFetching = true;
					if(getActivity() instanceof BaseActivity)
						((BaseActivity)getActivity()).showProgessBar();
				}
			}
		});
		
		
		return contentview;
	}
	
	
	/**
	 * Do fetch all friends activities.
	 */
	private void doFetchAllFriendsActivities() {
		
			AsynchPublicTaskCallBack asyncTaskCallBack = new AsynchPublicTaskCallBack();
			// Request code 1, for the signed-in user; getUserObject() must be non-null by the
			// time this view is built.
			ActivitiesManager.getInstance().getAllfriendsActivites(getActivity(), asyncTaskCallBack, 1,predictit.getUserObject().getId());
		
	}
	
	/**
	 * Reads the field the callback has just filled, so it must run after activityObjectslist is
	 * assigned.
	 */
	private void createActivitiesList() {
		createActivitiesListView(activityObjectslist);
		
	}
	
	
	/**
	 * Each call binds a new adapter, replacing the whole list; if building it throws, the trace is
	 * printed and the old adapter stays.
	 */
	private void createActivitiesListView(List<ActivityObject> activitylist){
		try{
			ActivitiesAdapter adapter = new ActivitiesAdapter(getActivity(),activitylist);
			list_activites.setAdapter(adapter);
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The Class AsynchPublicTaskCallBack.
	 */
	private class AsynchPublicTaskCallBack implements AsyncTaskCallBack {

		/**
		 * Flags are cleared before the result is checked, so a null or empty response still lets a
		 * later click start a new fetch. A null result shows "No response from server."; a holder
		 * with null or empty predictions shows the leaderboard alert; a non-empty list is stored
		 * and bound. A result of another type fails the cast and is caught below.
		 */
		public void onFinish(int responseCode, Object result) {
			
			try{
				if(getActivity() instanceof BaseActivity)
					((BaseActivity)getActivity()).hideProgessBar();
				isRunningPublicLeadersFetching = false;
				isRunningFriendsLeadersFetching = false;
				if (UtilValidate.isNotNull(result)) {
					ActivitesBaseHolder activitybaseholder = (ActivitesBaseHolder) result;
					if (UtilValidate.isNotNull(activitybaseholder)) {
				
						if (UtilValidate.isNotNull(activitybaseholder.getPredictions())) {

							// Kept in the field because createActivitiesList reads it from there.
							activityObjectslist = activitybaseholder.getPredictions();
							if (UtilValidate.isNotEmpty(activityObjectslist)) {
								Log.e("", "fixtureList size in activity" + activityObjectslist.size());
								createActivitiesList();
							}else{
								Crouton.makeText(getActivity(), "No Users on leaderboard.", Style.ALERT).show();
							}
						} else {
							Crouton.makeText(getActivity(), "No Users on leaderboard.", Style.ALERT).show();
						}
					}else{
						Crouton.makeText(getActivity(), "No Users on leaderboard.", Style.ALERT).show();
					}
				} else {
					Crouton.makeText(getActivity(), "No response from server.", Style.ALERT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}

		/**
		 * The paginated form is ignored; no paginated request is made here.
		 */
		public void onFinish(int responseCode, Object result,
				boolean isPaginationStarted) {

		}

		/**
		 * String form, carrying message text. Clearing isRunningFriendsLeadersFetching alone is
		 * enough to unblock both tabs, since both guards read only that flag. The text is shown
		 * only while the fragment is still attached to an activity.
		 */
		public void onFinish(int responseCode, String result) {
			try{
				Log.e("", "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");
				if(getActivity() instanceof BaseActivity)
					((BaseActivity)getActivity()).hideProgessBar();
				isRunningFriendsLeadersFetching = false;
				if(getActivity()!=null)
					Crouton.makeText(getActivity(), result, Style.INFO).show();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

	}
	
}
