/*
 * Binds a list of photo URLs to rows of an inflated image layout. Rows are recycled through a
 * holder kept in each view's tag, and Picasso loads each URL into the holder's image, scaled to
 * fit.
 */
package com.dravaren.prediction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravaren.prediction.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the horizontal match photo strip: one row per photo URL. Each row's tag is its
 * GallaryHolder, which MatchDetailActivity reads back on a tap.
 */
public class HorizondalGallaryAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;
	private LayoutInflater inflater;

	public HorizondalGallaryAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the URL list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GallaryHolder holder;
		if (convertView == null) {
			holder = new GallaryHolder();
			// Passing false inflates the row with the parent's layout params but leaves attaching
			// it to the adapter view.
			convertView = inflater.inflate(R.layout.list_item_gallary, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.gallary_image);
			convertView.setTag(holder);
		} else {
			holder = (GallaryHolder) convertView.getTag();
		}
		// Loading into a recycled image view replaces any request Picasso still has pending for
		// that view, so a reused row does not end up with its earlier photo.
		Picasso.with(context).load(urls.get(position)).placeholder(R.drawable.empty_photo)
				.error(R.drawable.empty_photo).fit().into(holder.imageView);
		return convertView;
	}

	public static class GallaryHolder {
		public ImageView imageView;
	}
}
