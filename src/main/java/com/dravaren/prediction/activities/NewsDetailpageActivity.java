/*
 * Fills the detail layout from the five strings in the extras, reading each one by its fixed
 * index. The picture is loaded with Picasso only when its URL is given.
 */
package com.dravaren.prediction.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.prediction.R;
import com.dravaren.prediction.util.UtilValidate;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows one news item. NewsFragment passes it as the "newsDetailList" string list in the order
 * title, description, source, image, date.
 */
public class NewsDetailpageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// The list must hold five entries; a missing extra or a shorter list throws here or in the
		// lines below.
		ArrayList<String> newsDetailList = getIntent().getExtras().getStringArrayList("newsDetailList");

		((TextView) findViewById(R.id.news_detail_title)).setText(newsDetailList.get(0));
		((TextView) findViewById(R.id.news_detail_description)).setText(newsDetailList.get(1));
		((TextView) findViewById(R.id.news_detail_source)).setText(newsDetailList.get(2));
		((TextView) findViewById(R.id.news_detail_date)).setText(newsDetailList.get(4));
		// Without an image URL the view keeps what the layout gives it; empty_photo is shown while
		// the picture loads and if the load fails.
		if (!UtilValidate.isEmpty(newsDetailList.get(3))) {
			Picasso.with(this)
					.load(newsDetailList.get(3))
					.placeholder(R.drawable.empty_photo)
					.error(R.drawable.empty_photo)
					.into((ImageView) findViewById(R.id.news_detail_image));
		}
	}
}
