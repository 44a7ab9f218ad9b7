/*
 * Shows the user's fixture predictions as list rows and turns one row into a shared image. getView
 * fills each row through a ViewHolder; the predicted score is always shown, while the actual score
 * and points appear only once a fixture is finished. The share button starts ShareAsyncTask. On
 * the UI thread, getShareImageBitmap fills a single off-screen share layout from the fixture, the
 * row's flag drawables and the profile picture, and createDrawableFromView renders it. Off the UI
 * thread, getShareImageUri writes the image as a PNG to the cache directory, and back on the UI
 * thread a chooser opens with that file. Two fields link rows and shares: profile_pic and
 * shareView.
 */
package com.dravaren.prediction.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.FileCache;
import com.dravaren.prediction.util.FontUtil;
import com.dravaren.prediction.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class MyPredictionListAdapter extends BaseAdapter {
	private static final String TAG = MyPredictionListAdapter.class.getName();
	private final Context context;
	private List<Fixture> fixtureList;
	private CircularImageLoader circularImageLoader;
	LayoutInflater inflater;
	/**
	 * Set each time a row is inflated, so it refers to the most recently created row's profile
	 * picture; getShareImageBitmap copies its drawable into the share image.
	 */
	private ImageView profile_pic;
	/**
	 * Inflated on the first share and reused for every later one, so each share overwrites the
	 * texts and images of the last.
	 */
	private View shareView;
	private FileCache fileCache;
	private Predictit predictit;

	public MyPredictionListAdapter(Context context, List<Fixture> fixtureList) {
		this.context = context;
		this.fixtureList = fixtureList;
		circularImageLoader = new CircularImageLoader(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		fileCache = new FileCache(context);
		predictit = (Predictit) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return fixtureList == null ? 0 : fixtureList.size();
	}

	@Override
	public Object getItem(int position) {
		return fixtureList == null ? null : fixtureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_myprediction, parent,
					false);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);

			viewHolder.teamNames = (TextView) view
					.findViewById(R.id.my_prediction_teamnames);
			viewHolder.venue = (TextView) view
					.findViewById(R.id.my_prediction_venue);
			viewHolder.coins = (TextView) view
					.findViewById(R.id.my_prediction_coins);
			viewHolder.team1Flag = (ImageView) view
					.findViewById(R.id.my_prediction_team1_flag);
			viewHolder.team2Flag = (ImageView) view
					.findViewById(R.id.my_prediction_team2_flag);
			viewHolder.points = (TextView) view
					.findViewById(R.id.my_prediction_points);
			viewHolder.predicted_scores = (TextView) view
					.findViewById(R.id.my_prediction_predicted_score);
			viewHolder.actual_scores = (TextView) view
					.findViewById(R.id.my_prediction_actual_score);
			viewHolder.actualScoreView = (LinearLayout) view
					.findViewById(R.id.my_prediction_actual_score_view);
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.my_prediction_date);
			viewHolder.shareButton = (ImageButton) view
					.findViewById(R.id.my_prediction_share_button);
			// The profile picture is loaded only when a row is inflated; recycled rows keep the
			// image they already show.
			profile_pic = (ImageView) view
					.findViewById(R.id.my_prediction_profile_pic);
			try {
				String profilePicUrl = ConfigConstants.FB_PROFILE_PIC_URL_SQUARE.replace(
						ConfigConstants.FB_ID_PLACEHOLDER, predictit.getUserObject().getFb_id());
				// Appending the current time in milliseconds makes each load ask for a URL that
				// differs from every earlier one.
				profilePicUrl += System.currentTimeMillis();
				circularImageLoader.DisplayCircularImage(profilePicUrl, 0,
						profile_pic, 80, false);
			} catch (Exception e) {
				// A missing user object throws inside this try; the exception is logged and the
				// row is left without a profile picture.
				e.printStackTrace();
			}
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Status is trimmed and compared ignoring case, so " Finish " counts as finished, while
		// null or any other value does not.
		boolean isFinished = false;
		if (fixtureList.get(position).getStatus() != null
				&& fixtureList.get(position).getStatus().trim()
						.equalsIgnoreCase("finish")) {
			isFinished = true;
		}
		// Recycled rows need both branches: an unfinished fixture hides the actual score and
		// clears any points text left by an earlier finished one.
		if (isFinished) {
			if (fixtureList.get(position).getPoints() != null) {
				viewHolder.points.setText(fixtureList.get(position).getPoints()
						+ " Points earned");
			} else {
				viewHolder.points.setText("");
			}
			// Team scores are joined as, for example, "2 x 1", the same form as the predicted
			// goals below.
			viewHolder.actual_scores.setText(fixtureList.get(position)
					.getTeam1_score()
					+ " x "
					+ fixtureList.get(position).getTeam2_score());
			viewHolder.actualScoreView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.actualScoreView.setVisibility(View.GONE);
			viewHolder.points.setText("");
		}
		
		try {
			// The date is formatted with the device locale; a date that does not parse is shown
			// as the server sent it.
			Date date = Utils.getTime(((Fixture) getItem(position)).getDate());
			if (date != null) {
				viewHolder.dateView.setText(date.toLocaleString());
			} else {
				viewHolder.dateView.setText(((Fixture) getItem(position)).getDate());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.predicted_scores.setText(fixtureList.get(position)
				.getTeam1_goal()
				+ " x "
				+ fixtureList.get(position).getTeam2_goal());

		viewHolder.teamNames.setText(fixtureList.get(position).getTeam1_name()
				+ " vs " + fixtureList.get(position).getTeam2_name());
		viewHolder.venue.setText(fixtureList.get(position).getVenue());
		// A null coins value clears the text instead of keeping a recycled row's coins.
		if (fixtureList.get(position).getCoins() != null) {
			viewHolder.coins.setText(fixtureList.get(position).getCoins());
		} else {
			viewHolder.coins.setText("");
		}
		circularImageLoader.DisplayCircularImage(fixtureList.get(position)
				.getTeam1_round_logo(), 0, viewHolder.team1Flag, 80, false);

		circularImageLoader.DisplayCircularImage(fixtureList.get(position)
				.getTeam2_round_logo(), 0, viewHolder.team2Flag, 80, false);
		// Final copies let the click listener hand this row's flag views to the share task, which
		// reads their drawables when it runs; each bind replaces the listener, so the captured
		// position is always this row's current one.
		final ImageView t1imgflg = viewHolder.team1Flag;
		final ImageView t2imgflg = viewHolder.team2Flag;

		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "Share button clicked");
				// Exceptions while creating or starting the task are logged and nothing is shared.
				try {
					new ShareAsyncTask(context, fixtureList.get(position),
							t1imgflg, t2imgflg).execute(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	/**
	 * Renders a view that is not attached to any window into a bitmap of its size measured within
	 * the screen. The context must be an Activity, or the cast throws.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// A view inflated without a parent has no layout params, so wrap-content params are set
		// before measuring.
		view.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		// AT_MOST caps the size at the screen: on a 1080-pixel-wide screen, content needing 600
		// pixels measures 600 wide, and wider content measures no more than 1080.
		view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
		// Laying the view out at the origin with its measured size gives it bounds, which draw
		// needs in order to render anything.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The bitmap has exactly the measured size, so the drawn view fills it with no margin.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	private Bitmap getShareImageBitmap(Fixture fixture, ImageView t1imgflg,
			ImageView t2imgflg) {
		ShareHolder shareHolder;
		if (shareView == null) {
			// Inflated with no parent, this layout is never on screen and serves only as a drawing
			// source.
			shareView = inflater.inflate(R.layout.share_image_layout, null);
			shareHolder = new ShareHolder();
			shareView.setTag(shareHolder);
			shareHolder.textHead = (TextView) shareView
					.findViewById(R.id.share_image_layout_heading);
			shareHolder.team1Flag = (ImageView) shareView
					.findViewById(R.id.share_image_layout_team_1);
			shareHolder.team2Flag = (ImageView) shareView
					.findViewById(R.id.share_image_layout_team_2);
			shareHolder.profilePic = (ImageView) shareView
					.findViewById(R.id.share_image_layout_profile_pic);
			shareHolder.team1Goal = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_1_goal);
			shareHolder.team2Goal = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_2_goal);
			shareHolder.team1Name = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_1_name);
			shareHolder.team2Name = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_2_name);
			shareHolder.profilePicName = (TextView) shareView
					.findViewById(R.id.share_image_layout_profile_name);

		} else {
			shareHolder = (ShareHolder) shareView.getTag();
		}
		try {
			// The user's name comes from the application's user object; if that object is missing,
			// the exception is logged and the name from the previous share stays.
			Predictit predictit = (Predictit) context.getApplicationContext();
			shareHolder.profilePicName.setText(predictit.getUserObject()
					.getFirst_name()
					+ " "
					+ predictit.getUserObject().getLast_name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drawables are taken from the row's views rather than loaded again, so the image shows
		// whatever those views displayed when share was clicked.
		shareHolder.team1Flag.setImageDrawable(t1imgflg.getDrawable());
		shareHolder.team2Flag.setImageDrawable(t2imgflg.getDrawable());
		// profile_pic is the field set by the last inflated row, not necessarily the clicked row;
		// every row loads the same user's picture.
		shareHolder.profilePic.setImageDrawable(profile_pic.getDrawable());
		shareHolder.textHead.setTypeface(FontUtil.getTypeface(context,
				FontUtil.FontType.FONT_DROID_SERIF_BOLD_ITALIC));
		shareHolder.team1Name.setTypeface(FontUtil.getTypeface(context,
				FontUtil.FontType.FONT_DROID_SERIF_BOLD_ITALIC));
		shareHolder.team2Name.setTypeface(FontUtil.getTypeface(context,
				FontUtil.FontType.FONT_DROID_SERIF_BOLD_ITALIC));

		shareHolder.textHead.setText("My prediction");
		shareHolder.team1Name.setText(fixture.getTeam1_name());
		shareHolder.team2Name.setText(fixture.getTeam2_name());
		shareHolder.team1Goal.setText(fixture.getTeam1_goal());
		shareHolder.team2Goal.setText(fixture.getTeam2_goal());
		return createDrawableFromView(context, shareView);
	}

	private File getShareimageFile(Bitmap b) {
		// The image always goes to the same file, "tmp.png", so each share replaces the last one.
		// A write failure is logged and gives null.
		File f = new File(fileCache.getCashDir(), "tmp.png");

		try (FileOutputStream fOut = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument 85 does not change the output.
			b.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return f;
	}

	/**
	 * Gives a file Uri for the written image, or null when writing failed.
	 */
	private Uri getShareImageUri(Bitmap b) {
		File f = getShareimageFile(b);
		Uri uri = f == null ? null : Uri.fromFile(f);
		return uri;
	}

	/**
	 * Runs the same draw, write and chooser steps as ShareAsyncTask, but all on the calling thread
	 * and with different subject text, sending the intent even when the Uri is null.
	 */
	private void share(Fixture fixture, ImageView t1imgflg, ImageView t2imgflg) {
		if (fixture != null) {
			Uri uri = getShareImageUri(getShareImageBitmap(fixture, t1imgflg, t2imgflg));

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_SUBJECT,
					"Challenge your friends with Predictit  - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
			share.putExtra(Intent.EXTRA_TEXT,
					"Challenge your friends with Predictit  - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share, "Share"));
		}
	}

	/**
	 * Kept as the row's tag so getView looks up each row's views only once, when the row is
	 * inflated.
	 */
	class ViewHolder {
		public TextView teamNames;
		public TextView venue;
		public TextView coins;
		public ImageView team1Flag;
		public ImageView team2Flag;
		public TextView points;
		public LinearLayout actualScoreView;
		public TextView predicted_scores;
		public TextView actual_scores;
		public TextView dateView;
		public ImageButton shareButton;
	}

	/**
	 * Kept as shareView's tag so later shares skip the view lookups.
	 */
	static class ShareHolder {
		TextView textHead;
		ImageView team1Flag;
		ImageView team2Flag;
		TextView team1Goal;
		TextView team2Goal;
		ImageView profilePic;
		TextView profilePicName;
		TextView team1Name;
		TextView team2Name;
	}

	/**
	 * Draws the share image on the UI thread, writes it off the UI thread and then opens the
	 * system chooser.
	 */
	class ShareAsyncTask extends AsyncTask<Integer, Integer, Uri> {

		/**
		 * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog progressDialog;
		/**
		 * Must be an Activity, because onPostExecute casts it to one to check isDestroyed.
		 */
		private Context context;
		private Fixture fixture;
		private ImageView t1imgflg;
		private ImageView t2imgflg;
		/**
		 * Drawn in onPreExecute and read in doInBackground; AsyncTask runs onPreExecute first, so
		 * the bitmap is set before the background step starts.
		 */
		private Bitmap bitmap;

		public ShareAsyncTask(Context context, Fixture fixture,
				ImageView t1imgflg, ImageView t2imgflg) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("PredictIt");
			progressDialog.setMessage("Loading...");
			this.context = context;
			this.fixture = fixture;
			this.t1imgflg = t1imgflg;
			this.t2imgflg = t2imgflg;
		}

		@Override
		protected void onPreExecute() {
			// Drawing touches views, so it has to happen here on the UI thread rather than in
			// doInBackground.
			bitmap = getShareImageBitmap(fixture, t1imgflg, t2imgflg);
			if (progressDialog != null)
				progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Uri doInBackground(Integer... params) {
			Uri uri = null;
			try {
				// Only the file write runs off the UI thread; any failure gives a null Uri, which
				// onPostExecute treats as nothing to share.
				uri = getShareImageUri(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri;
		}

		@Override
		protected void onPostExecute(Uri uri) {
			// An activity destroyed meanwhile has closed the dialog's window with its own.
			if (progressDialog != null && !((Activity) context).isDestroyed())
				progressDialog.dismiss();
			// A null uri means writing the image failed; in that case no chooser is shown.
			if (uri != null) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_SUBJECT,
						"Visit the link from your android device - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
				share.putExtra(Intent.EXTRA_TEXT,
						"Visit the link from your android device - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				context.startActivity(Intent.createChooser(share, "Share"));
			}
			super.onPostExecute(uri);
		}

	}
}
