/*
 * Turns a list of ActivityObject entries into feed rows, each showing the person's name, a profile
 * photo, how long ago the entry happened and a sentence describing their prediction. Row views are
 * recycled through a ViewHolder kept in each view's tag. The name, time, photo and status text are
 * rewritten on every call, so recycled rows do not keep old values there. The photo URL is built
 * by putting the entry's fb id into a template from ConfigConstants, and Picasso loads it.
 */
package com.dravaren.prediction.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaren.prediction.R;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.models.ActivityObject;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {

	private Activity activity;
	private List<ActivityObject> activitylist;
	private LayoutInflater inflator;
	private static final String TAG = "ActivitiesAdapter";
	private CircularImageLoader circularImageLoader;

	public ActivitiesAdapter(Activity activity,
			List<ActivityObject> activitylist) {

		// The list is kept by reference, so getCount and getView always read its current contents.
		this.activitylist = activitylist;
		this.activity = activity;
		this.inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.circularImageLoader = new CircularImageLoader(this.activity);

	}

	@Override
	public int getCount() {
		return activitylist.size();
	}

	/**
	 * Every row reports id 0, and getItem returns the boxed position rather than the entry.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder historyHolder;
		// The first use inflates the row and caches its child lookups in a new holder, while
		// recycled views skip both steps and read the holder back from the tag.
		if (convertView == null) {
			historyHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.activities_list_item, null);
			historyHolder.name = (TextView) convertView
					.findViewById(R.id.textView_name);
			historyHolder.statusText = (TextView) convertView
					.findViewById(R.id.textView_status);
			historyHolder.image = (ImageView) convertView
					.findViewById(R.id.imageView_profile);
			historyHolder.time = (TextView) convertView
					.findViewById(R.id.textView_time);
			historyHolder.relative_top = (RelativeLayout) convertView
					.findViewById(R.id.relative_top);
			convertView.setTag(historyHolder);
		} else {
			historyHolder = (ViewHolder) convertView.getTag();
		}
		// When the first name is null the name view is cleared.
		if (UtilValidate.isNotNull(activitylist.get(position).getFirst_name())) {
			historyHolder.name.setText(activitylist.get(position)
					.getFirst_name()
					+ " "
					+ activitylist.get(position).getLast_name());

		} else {
			historyHolder.name.setText("");
		}

		if (UtilValidate.isNotNull(activitylist.get(position).getFb_id())) {
		}
		String url = ConfigConstants.FB_PROFILE_PIC_URL.replace(ConfigConstants.FB_ID_PLACEHOLDER, activitylist
				.get(position).getFb_id());
		// Picasso shows empty_photo while loading and when loading fails, and fit() scales the
		// image to the view's measured size.
		Picasso.with(activity).load(url).placeholder(R.drawable.empty_photo)
				.error(R.drawable.empty_photo).fit().into(historyHolder.image);

		// As with the name, a null date clears the time text.
		if (UtilValidate.isNotNull(activitylist.get(position).getDate())) {
			historyHolder.time.setText(Utils.getTimesince(activitylist.get(
					position).getDate()));
		} else {
			historyHolder.time.setText("");
		}

		// For team1 goal 2, team1 A, team2 goal 1, team2 B, points "3" and coins 10 this yields
		// "Predicted 2 for A and 1 for B and got 3 points .Applied 10 coins.", and with null or
		// "0" points it yields "Predicted 2 for A and 1 for B.Applied 10 coins."
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("Predicted " +activitylist.get(position).getTeam1_goal() + " for "
				+ activitylist.get(position).getTeam1_name() + " and " + activitylist.get(position).getTeam2_goal() +
				" for " + activitylist.get(position).getTeam2_name());
		if(UtilValidate.isNotNull(activitylist.get(position).getPoints()) && !activitylist.get(position).getPoints().equalsIgnoreCase("0")){
			stringbuffer.append(" and got " + activitylist.get(position).getPoints() + " points .Applied "+ activitylist.get(position).getCoins() +" coins.");
			
		}else{
			stringbuffer.append(".Applied "+ activitylist.get(position).getCoins() +" coins.");
		}
		
		
		historyHolder.statusText.setText(stringbuffer.toString());
		
		
		return convertView;
	}

	/**
	 * Holds the child views of one row, created once per inflated view and reused while that view
	 * is recycled.
	 */
	class ViewHolder {
		public TextView name;
		public TextView statusText;
		public TextView points;
		public TextView time;
		public ImageView image;
		public RelativeLayout relative_top;
	}

}
