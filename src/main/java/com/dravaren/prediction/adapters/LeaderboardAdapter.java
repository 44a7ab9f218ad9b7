/*
 * Binds friends' leaderboard entries to list rows and sends Facebook app requests to friends who
 * have no points yet. getView chooses one of two row styles for each Friend. A null points value
 * gives an invite row whose button calls sendRequest, and any other value gives a ranked row
 * colored by its points. sendRequest reuses the Facebook session stored on the application object;
 * when there is none, openActiveSession opens one and stores it there before the requests dialog
 * is built. The current user's Facebook id is read once in the constructor and marks that user's
 * own row.
 */
package com.dravaren.prediction.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.models.Friend;
import com.dravaren.prediction.util.CircularImageLoader;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {
	private static final String TAG = LeaderboardAdapter.class.getName();
	private final Activity activity;
	private List<Friend> leaderboardlist;
	private CircularImageLoader circularImageLoader;
	private Predictit predictit;
	/**
	 * Read permissions requested when sendRequest has to open a new session; only "email" is
	 * added.
	 */
	private List<String> permissions;
	/**
	 * Facebook id of the signed-in user, or null when the application object or its user object is
	 * missing; a row whose friend id matches it, ignoring case, is labelled "You".
	 */
	private String fbId = null;

	public LeaderboardAdapter(Activity activity, List<Friend> userdetails) {
		permissions = new ArrayList<String>();
		leaderboardlist = userdetails;
		this.activity = activity;
		circularImageLoader = new CircularImageLoader(this.activity);
		predictit = (Predictit) activity.getApplicationContext();
		if (predictit != null && predictit.getUserObject() != null) {
			fbId = predictit.getUserObject().getFb_id();
		}
		permissions.add("email");
	}

	@Override
	public int getCount() {
		// A null list shows as an empty leaderboard rather than failing.
		return leaderboardlist == null ? 0 : leaderboardlist.size();
	}

	@Override
	public Object getItem(int position) {
		return leaderboardlist == null ? null : leaderboardlist.get(position);
	}

	@Override
	public long getItemId(int iPosition) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View viewItem = view;
		if (viewItem == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			viewItem = inflater.inflate(R.layout.leaderboard_list_item, parent,
					false);
		}

		TextView rank = (TextView) viewItem
				.findViewById(R.id.leaderboard_rank);
		TextView name = (TextView) viewItem
				.findViewById(R.id.leaderboard_name);
		ImageView image = (ImageView) viewItem
				.findViewById(R.id.leaderboard_image);
		TextView points = (TextView) viewItem
				.findViewById(R.id.leaderboard_points);
		Button invitebutton = (Button) viewItem
				.findViewById(R.id.leaderboard_invite_button);

		// Rows are recycled, so each branch below sets the visibility of both the points text and
		// the invite button, clearing whatever state the previous friend left.
		rank.setText(leaderboardlist.get(position).getRank());

		name.setText(leaderboardlist.get(position).getName());

		// A null points value marks a friend who only gets an invite button; the picture then
		// comes from the friend's own URL and the name turns blue.
		if (leaderboardlist.get(position).getPoints() == null) {
			points.setVisibility(View.GONE);
			invitebutton.setVisibility(View.VISIBLE);
			invitebutton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is final, so the click sends the request to the friend
							// bound when this listener was set; each later bind of an invite row
							// replaces the listener.
							sendRequest(leaderboardlist.get(position).getFb_id());
						}
					});
			name.setText(leaderboardlist.get(position)
					.getName());
			Log.i(TAG, "FbId : " + leaderboardlist.get(position).getFb_id());

			Picasso.with(activity)
					.load(leaderboardlist.get(position).getProfilePicUrl())
					.placeholder(R.drawable.empty_photo)
					.error(R.drawable.empty_photo).fit()
					.into(image);

			points.setTextColor(Color.BLUE);
			name.setTextColor(Color.BLUE);

		} else {
			points.setVisibility(View.VISIBLE);
			invitebutton.setVisibility(View.GONE);
			// Points must be a decimal integer string or parseInt throws; 10 or fewer (for example
			// "10") colors the row red, while "11" and above use dark green.
			if (Integer
					.parseInt(leaderboardlist.get(position).getPoints()) <= 10) {
				points.setTextColor(Color.RED);
				name.setTextColor(Color.RED);
				name.setText(leaderboardlist.get(position)
						.getFirst_name()
						+ " "
						+ leaderboardlist.get(position).getLast_name());
				points.setText(leaderboardlist.get(position)
						.getPoints());
			} else {
				points.setTextColor(activity.getResources().getColor(R.color.dark_green));
				name.setTextColor(activity.getResources().getColor(R.color.dark_green));
				name.setText(leaderboardlist.get(position)
						.getFirst_name()
						+ " "
						+ leaderboardlist.get(position).getLast_name());
				points.setText(leaderboardlist.get(position)
						.getPoints());
			}
			if (fbId != null
					&& fbId.equalsIgnoreCase(leaderboardlist.get(position)
							.getFb_id())) {
				name.setText("You");
			}
			try {
				// The picture URL is the configured template with its id placeholder replaced by
				// the friend's Facebook id; a failure is logged and leaves the image as it was.
				String profilePicUrl = ConfigConstants.FB_PROFILE_PIC_URL.replace(
						ConfigConstants.FB_ID_PLACEHOLDER, leaderboardlist.get(position).getFb_id());

				Picasso.with(activity).load(profilePicUrl)
						.placeholder(R.drawable.empty_photo)
						.error(R.drawable.empty_photo).fit()
						.into(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return viewItem;
	}

	private static class LeaderboardHolder {
	}

	private void sendRequest(String recepientUserId) {

		// The "to" parameter addresses the requests dialog to the chosen friend.
		Bundle params = new Bundle();
		params.putString("message", "Challenge my prediction!");
		params.putString("to", recepientUserId);

		// With allowLoginUI true, openActiveSession always opens a session and stores it on the
		// application before returning, so the dialog below gets a non-null session; the me
		// request made once it opens has an empty callback.
		if (predictit.getFbSession() == null) {
			openActiveSession(activity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						Log.e("sessionopened", "true");
						Request.newMeRequest(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {

							}
						}).executeAsync();
					}

				}
			}, permissions);

		}
		final WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(
				activity, predictit.getFbSession(), params).build();
		requestsDialog.show();
	}

	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		// A session is opened when a token was loaded from cache or login UI may be shown;
		// otherwise nothing is stored and null is returned.
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			Predictit predictit = (Predictit) activity.getApplicationContext();
			predictit.setFbSession(session);
		} else {
			session = null;
		}
		return session;
	}

}
