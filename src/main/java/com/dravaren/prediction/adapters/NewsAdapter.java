/*
 * Turns a list of NewsObject into rows of the news layout. Each row keeps its four views in a
 * ViewHolder tag, so a recycled row skips the findViewById lookups. Text fields are set on every
 * bind, while the picture is either loaded by Picasso or reset to empty_photo.
 */
package com.dravaren.prediction.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.prediction.R;
import com.dravaren.prediction.models.NewsObject;
import com.dravaren.prediction.util.UtilValidate;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for the news rows, each showing the item's title, date, source and picture.
 */
public class NewsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<NewsObject> newsList;
	private LayoutInflater inflater;

	public NewsAdapter(Activity activity, ArrayList<NewsObject> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and looked up; a recycled row reuses the holder saved in its
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_news, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.news_title);
			viewHolder.date = (TextView) convertView.findViewById(R.id.news_date);
			viewHolder.source = (TextView) convertView.findViewById(R.id.news_source);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.news_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsObject news = newsList.get(position);
		viewHolder.title.setText(news.getTitle());
		viewHolder.date.setText(news.getDate());
		viewHolder.source.setText(news.getSource());
		if (!UtilValidate.isEmpty(news.getImage())) {
			Picasso.with(activity).load(news.getImage()).placeholder(R.drawable.empty_photo)
					.error(R.drawable.empty_photo).fit().into(viewHolder.image);
		} else {
			// Cancelling matters for recycled rows: a load started for the row's earlier item
			// could otherwise finish later and cover the placeholder with the wrong picture.
			Picasso.with(activity).cancelRequest(viewHolder.image);
			viewHolder.image.setImageResource(R.drawable.empty_photo);
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView title;
		TextView date;
		TextView source;
		ImageView image;
	}
}
