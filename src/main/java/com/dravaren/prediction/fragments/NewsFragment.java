/*
 * Shows a list of news items fetched through NewsManager and opens a detail screen for a tapped
 * item. onActivityCreated shows the progress bar, starts the request with REQUEST_CODE and binds
 * an empty adapter. The callback hides the progress bar and, when the code matches and the news
 * list is non-empty, replaces newsObjectsList and binds a new adapter. The click handler reads
 * from newsObjectsList and sends five of the item's fields to the detail screen as a string list.
 */
package com.dravaren.prediction.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.activities.NewsDetailpageActivity;
import com.dravaren.prediction.adapters.NewsAdapter;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.NewsManager;
import com.dravaren.prediction.models.NewsObject;
import com.dravaren.prediction.models.Newsbaseholder;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

	private AsynchTaskCallBack asynchTaskCallBack;
	private ListView listView_newslist;
	private ArrayList<NewsObject> newsObjectsList;
	private Predictit predictit;
	private ArrayList<String> newsDetailList;
	NewsAdapter newsAdapter;
	private static final String TAG = NewsFragment.class.getName();
	/**
	 * Sent with the request and checked in the callback; results carrying any other code are
	 * ignored.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		predictit = (Predictit) getActivity().getApplicationContext();
		View contentview = inflater.inflate(R.layout.newspage, null);
		listView_newslist = (ListView) contentview
				.findViewById(R.id.listView_newslist);
		return contentview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		predictit = (Predictit) getActivity().getApplicationContext();
		// Logs only whether a token is present, first from the database and then from the
		// application's user object.
		Log.e(TAG,
				"fb accesstoken******************** from db present: "
						+ (DbManager.getInstance().getCurrentUserDetails()
								.getFb_token() != null));

		Log.e(TAG,
				"fb accesstoken******************** from application class present: "
						+ (predictit.getUserObject().getFb_token() != null));
		asynchTaskCallBack = new AsynchTaskCallBack();

		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgessBar();
		}
		// The callback's adapter later replaces the empty one bound just below.
		NewsManager.getInstance().getNews(getActivity(), asynchTaskCallBack,
				REQUEST_CODE);
		try {
			newsObjectsList = new ArrayList<NewsObject>();
			newsAdapter = new NewsAdapter(getActivity(), newsObjectsList);
			listView_newslist.setAdapter(newsAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The position indexes newsObjectsList, which the callback replaces at the same time as
		// the adapter, so rows and items stay aligned.
		listView_newslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				newsDetailList = new ArrayList<String>();
				// Fields go in the order title, description, source, image, date; the detail
				// screen must read them by this position.
				newsDetailList.add(newsObjectsList.get(position).getTitle());
				newsDetailList.add(newsObjectsList.get(position)
						.getDescription());
				newsDetailList.add(newsObjectsList.get(position).getSource());
				newsDetailList.add(newsObjectsList.get(position).getImage());
				newsDetailList.add(newsObjectsList.get(position).getDate());
				Intent intent = new Intent(getActivity(),
						NewsDetailpageActivity.class);
				Bundle value = new Bundle();
				// The list travels in a Bundle under the key "newsDetailList".
				value.putStringArrayList("newsDetailList", newsDetailList);
				intent.putExtras(value);

				startActivity(intent);
			}
		});

		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The String overload only hides the progress bar, so the list keeps its empty adapter.
	 */
	private class AsynchTaskCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int responseCode, String result) {
			Log.e(TAG, "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).hideProgessBar();
			}
		}

		@Override
		public void onFinish(int responseCode, Object result) {

			try {
				// to hide progressbar
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).hideProgessBar();
				}
				Log.e(TAG, "in onfinish");
				if (UtilValidate.isNotNull(result)) {
					if (responseCode == REQUEST_CODE) {
						// A result of another type throws ClassCastException, which the outer
						// catch only prints.
						Newsbaseholder newsbaseholder = (Newsbaseholder) result;
						Log.e(TAG,
								"in onfinish newsbaseholder "
										+ newsbaseholder.getNews());
						if (UtilValidate.isNotNull(newsbaseholder)
								&& UtilValidate.isNotNull(newsbaseholder
										.getNews())) {
							// to set the adaper
							newsObjectsList = new ArrayList<NewsObject>(
									newsbaseholder.getNews());
							Log.e(TAG, "fixtureList size %%%%%%%%%%%%%%%%%%"
									+ newsObjectsList.size());
							// An empty news list leaves the adapter already bound in place.
							if (UtilValidate.isNotEmpty(newsObjectsList)) {
								try {
									Log.e(TAG,
											"fixtureList size in activity"
													+ newsObjectsList.size());
									NewsAdapter adapter = new NewsAdapter(
											getActivity(), newsObjectsList);
									listView_newslist.setAdapter(adapter);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Left empty; this fragment ignores the pagination callback.
		 */
		@Override
		public void onFinish(int responseCode, Object result,
				boolean isPaginationStarted) {

		}
	}
}
