/*
 * Shows a leaderboard list in two modes: a public board, and a friends board built from the
 * server's friend leaders plus the user's Facebook friends. When the activity is created it loads
 * the public board unless a list was restored. Tapping either header row swaps the two highlight
 * icons and starts the matching fetch. Each fetch hands an inner callback to a manager, and the
 * callback hides the progress bar, clears its running flag, stores the result in a field and
 * rebuilds the list adapter. The friends board waits on two requests and is drawn by whichever of
 * them settles last.
 */
package com.dravaren.prediction.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dravaren.prediction.adapters.LeaderboardAdapter;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.FacebookManager;
import com.dravaren.prediction.managers.LeaderBoardManager;
import com.dravaren.prediction.models.Friend;
import com.dravaren.prediction.models.Leaders;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.FRProgressDialog;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.dravaren.prediction.webservice.WebResponseConstants;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardFragment extends Fragment {

	private static final String TAG = LeaderBoardFragment.class.getName();

	private LinearLayout allfriends_linear;
	private LinearLayout hiddenfriends_linear;
	private ImageView imageviewfriends, imageviewfb;
	private Predictit predictit;
	private ListView list_leaderboard;
	/**
	 * Written to and read from the saved-state bundle under KEY_BUNDLE_FRIEND_LIST; a non-null
	 * restored value skips the first public fetch.
	 */
	private ArrayList<UserObject> leaderboardlist = null;
	private List<Friend> fbFriends;
	private FRProgressDialog frDialog;
	/**
	 * Each running flag is set before its request starts and cleared by its callback; the two
	 * friends flags together decide which callback draws the merged board.
	 */
	private boolean isRunningFbFriendsFetching = false;
	private boolean isRunningPublicLeadersFetching = false;
	private boolean isRunningFriendsLeadersFetching = false;
	/**
	 * friendsLeaders holds the server's friend leaders, friendsLeaderlist the merged list last
	 * drawn, and publicLeaders the last public result.
	 */
	private List<Friend> friendsLeaders, friendsLeaderlist, publicLeaders;
	private ViewGroup container;
	private static final String KEY_BUNDLE_FRIEND_LIST = "friends";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The application object holds the current user, whose id and Facebook token every fetch
		// reads.
		predictit = (Predictit) getActivity().getApplicationContext();
		this.container = container;

		// The view is inflated without a parent and is not attached here; the returned view is
		// what the fragment shows.
		View contentview = inflater.inflate(R.layout.leaderboard_page, null);
		list_leaderboard = (ListView) contentview
				.findViewById(R.id.list_leaderboard);
		allfriends_linear = (LinearLayout) contentview
				.findViewById(R.id.allfriends_linear);
		hiddenfriends_linear = (LinearLayout) contentview
				.findViewById(R.id.hiddenfriends_linear);

		imageviewfriends = (ImageView) contentview
				.findViewById(R.id.imageviewfriends);
		imageviewfb = (ImageView) contentview.findViewById(R.id.imageviewfb);

		// The hidden-friends row selects the friends board.
		hiddenfriends_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				imageviewfriends.setVisibility(View.INVISIBLE);
				imageviewfb.setVisibility(View.VISIBLE);
				// Both flags stay set until their request settles, so a tap meanwhile starts no
				// second fetch and neither callback draws the board before the other.
				if (!isRunningFriendsLeadersFetching) {
					isRunningFbFriendsFetching = true;
					isRunningFriendsLeadersFetching = true;
					if (getActivity() instanceof BaseActivity)
						((BaseActivity) getActivity()).showProgessBar();
					// Both requests are sent back to back, so their callbacks can arrive in either
					// order.
					doFetchFriendLeaders();
				}

			}
		});
		// The all-friends row selects the public board.
		allfriends_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				imageviewfriends.setVisibility(View.VISIBLE);
				imageviewfb.setVisibility(View.INVISIBLE);
				// A tap is ignored while a public leaderboard fetch is running.
				if (!isRunningPublicLeadersFetching) {
					isRunningPublicLeadersFetching = true;
					if (getActivity() instanceof BaseActivity)
						((BaseActivity) getActivity()).showProgessBar();
					doFetchPublicLeaders();
				}

			}
		});

		return contentview;
	}

	/**
	 * Fetches the public leader board.
	 */
	private void doFetchPublicLeaders() {
		// The result arrives in AsynchPublicTaskCallBack, which clears
		// isRunningPublicLeadersFetching whether the request succeeds or fails.
		AsynchPublicTaskCallBack asyncTaskCallBack = new AsynchPublicTaskCallBack();
		// The third argument, 1, is the request code.
		LeaderBoardManager.getInstance().getPublicLeaderBoard(getActivity(),
				asyncTaskCallBack, 1, predictit.getUserObject().getId());
	}

	/**
	 * Fetches the friends leader board and the user's Facebook friends.
	 */
	private void doFetchFriendLeaders() {
		AsynchFriendsTaskCallBack asyncTaskCallBack = new AsynchFriendsTaskCallBack();
		AsyncCallback callback = new AsyncCallback();
		// Order trace: if the Facebook friends return first, AsyncCallback clears its flag but
		// sees the leaders fetch still running and draws nothing. When the leaders arrive,
		// AsynchFriendsTaskCallBack clears its flag, sees the Facebook fetch done, and draws the
		// merged board.
		LeaderBoardManager.getInstance().getFriendsLeaderBoard(getActivity(),
				asyncTaskCallBack, 1, predictit.getUserObject().getId());
		FacebookManager.getInstance().getFriends(getActivity(), callback, 1,
				predictit.getUserObject().getFb_token());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		predictit = (Predictit) getActivity().getApplicationContext();
		// Both log lines dereference the user object, so a current user must exist in the database
		// and in the application object.
		Log.e(TAG,
				"fb accesstoken present in db: "
						+ (DbManager.getInstance()
								.getCurrentUserDetails().getFb_token() != null));
		Log.e(TAG,
				"fb accesstoken present in application class: "
						+ (predictit.getUserObject().getFb_token() != null));
		if (savedInstanceState != null) {
			leaderboardlist = savedInstanceState
					.getParcelableArrayList(KEY_BUNDLE_FRIEND_LIST);
		}

		// if no list was restored
		if (leaderboardlist == null) {
			if (getActivity() instanceof BaseActivity)
				((BaseActivity) getActivity()).showProgessBar();
			// The flag is set before the first load so that a tap on the all-friends row meanwhile
			// starts no second public fetch.
			isRunningPublicLeadersFetching = true;
			doFetchPublicLeaders();
		} else {
			Log.i(TAG, "Friends list restored");
		}
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Server leaders come first and Facebook friends follow, with no removal of duplicates; a null
	 * side adds nothing. For example, 3 leaders and 5 Facebook friends give 8 rows.
	 */
	private void createFriendsLeaderBoard() {
		friendsLeaderlist = new ArrayList<Friend>();
		if (friendsLeaders != null)
			friendsLeaderlist.addAll(friendsLeaders);
		if (fbFriends != null)
			friendsLeaderlist.addAll(fbFriends);

		createLEaderBoardListView(friendsLeaderlist);
	}

	private void createpublicleaderBoard() {
		createLEaderBoardListView(publicLeaders);
	}
	/**
	 * A new adapter replaces the list's adapter on each draw; if anything throws, the exception is
	 * printed and the previous adapter stays.
	 */
	private void createLEaderBoardListView(List<Friend>leaders){
		try {
			LeaderboardAdapter adapter = new LeaderboardAdapter(
					getActivity(), leaders);
			list_leaderboard.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the Facebook friends request started in doFetchFriendLeaders.
	 */
	private class AsyncCallback implements AsyncTaskCallBack {

		@Override
		public void onFinish(int requestCode, Object result) {
			try {
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();

				try {
					// A result that is not a Leaders throws here and is caught below; the board is
					// then not drawn from this callback, but the finally block still clears the
					// flag.
					fbFriends = ((Leaders) result).getFriends();
					isRunningFbFriendsFetching = false;
					if (!isRunningFriendsLeadersFetching)
						createFriendsLeaderBoard();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Clearing the flag here lets the leaders callback draw the board even when
					// this callback's cast failed.
					isRunningFbFriendsFetching = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * The message-and-code variant; an alert is shown only when the code is not OK.
		 */
		@Override
		public void onFinish(int responseCode, String result) {
			try {
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();
				// A failed Facebook request settles too: the board draws from the server's friends.
				isRunningFbFriendsFetching = false;
				if (!isRunningFriendsLeadersFetching)
					createFriendsLeaderBoard();

				if (responseCode != WebResponseConstants.ResponseCode.OK)
					Crouton.makeText(getActivity(), result, Style.ALERT)
							.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The pagination variant only hides the progress bar and leaves the flags and the list
		 * unchanged.
		 */
		@Override
		public void onFinish(int responseCode, Object result,
				boolean paginationStarted) {

			try {
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Receives the server's friends leaderboard request.
	 */
	private class AsynchFriendsTaskCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int requestCode, Object result) {
			try {
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();
				// The flag is cleared before the result is checked. With a null result, a Facebook
				// callback that arrives later still draws the board from fbFriends alone.
				isRunningFriendsLeadersFetching = false;
				if (UtilValidate.isNotNull(result)) {
					Leaders friendsLeadersResult = (Leaders) result;
					if (UtilValidate.isNotNull(friendsLeadersResult)
							&& UtilValidate.isNotNull(friendsLeadersResult
									.getFriends()) ) {
						friendsLeaders = friendsLeadersResult.getFriends();
						// If the Facebook fetch is still running, AsyncCallback draws the board
						// once it settles.
						if (!isRunningFbFriendsFetching) {
							createFriendsLeaderBoard();
						}
						Log.e(TAG, "Friends list in leader board "
								+ friendsLeadersResult.getFriends());
						// By this point an empty server list has already been drawn, merged with
						// any Facebook friends; this check only chooses between a log line and an
						// alert.
						if (UtilValidate.isNotEmpty(friendsLeaders)) {
							Log.e(TAG,
									"fixtureList size in activity"
											+ friendsLeaders.size());

						} else {
							Crouton.makeText(getActivity(),
									"No Friends on Leader board", Style.ALERT)
									.show();
						}
					} else {
						Crouton.makeText(getActivity(),
								"No Friends on Leader board", Style.ALERT)
								.show();
					}
				} else {
					Crouton.makeText(getActivity(), "No response from server.",
							Style.ALERT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish(int responseCode, String result) {
			try {

				Log.e(TAG, "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");

				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();
				// A failed request settles the fetch too, and the board draws from the Facebook
				// friends; a fetch already settled by the result is not drawn again.
				if (isRunningFriendsLeadersFetching) {
					isRunningFriendsLeadersFetching = false;
					if (!isRunningFbFriendsFetching)
						createFriendsLeaderBoard();
				}

				// The failure text from the request is shown in the info style.
				Crouton.makeText(getActivity(), result, Style.INFO)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Pagination results are ignored for the friends board.
		 */
		@Override
		public void onFinish(int responseCode, Object result,
				boolean paginationStarted) {

		}
	}

	/**
	 * Receives the public leaderboard request from doFetchPublicLeaders.
	 */
	private class AsynchPublicTaskCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int requestCode, Object result) {
			try {
				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();
				// Cleared first, so the next tap on the all-friends row can fetch again whatever
				// the result holds.
				isRunningPublicLeadersFetching = false;
				if (UtilValidate.isNotNull(result)) {
					Leaders publicLeadersResult = (Leaders) result;
					if (UtilValidate.isNotNull(publicLeadersResult)
							&& UtilValidate.isNotNull(publicLeadersResult
									.getFriends())) {
						publicLeaders = publicLeadersResult.getFriends();
						Log.e(TAG, "My Public leaders size %%%%%%%%%%%%%%%%%%"
								+ publicLeaders.size());
						// Only a non-empty list is drawn; an empty one keeps the previous adapter
						// and shows an alert.
						if (UtilValidate.isNotEmpty(publicLeaders)) {
							Log.e(TAG,
									"fixtureList size in activity"
											+ publicLeaders.size());
							createpublicleaderBoard();
						} else {
							Crouton.makeText(getActivity(),
									"No Users on leaderboard.", Style.ALERT)
									.show();
						}
					} else {
						Crouton.makeText(getActivity(),
								"No Users on leaderboard.", Style.ALERT)
								.show();
					}
				} else {
					Crouton.makeText(getActivity(), "No response from server.",
							Style.ALERT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish(int responseCode, String result) {
			try {

				Log.e(TAG, "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");

				if (getActivity() instanceof BaseActivity)
					((BaseActivity) getActivity()).hideProgessBar();
				// A failed request clears the flag so a later tap can retry; the list keeps its
				// current adapter.
				isRunningPublicLeadersFetching = false;
				// The activity is checked because the fragment may no longer be attached when the
				// response arrives.
				if (getActivity() != null)
					Crouton.makeText(getActivity(), result, Style.INFO)
							.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Pagination results are ignored for the public board.
		 */
		@Override
		public void onFinish(int requestCode, Object result,
				boolean paginationStarted) {

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null list is stored as null, so a restore yields null and onActivityCreated fetches
		// the public board again.
		outState.putParcelableArrayList(KEY_BUNDLE_FRIEND_LIST, leaderboardlist);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

}
