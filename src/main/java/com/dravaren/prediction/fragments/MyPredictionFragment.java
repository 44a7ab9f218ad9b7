/*
 * Shows the signed-in user's predictions in a list, taking them from the server and falling back
 * to an in-memory copy on the application object or a per-user file cache. onCreateView starts a
 * thread that posts fetchMyPredictions to the UI thread. The result arrives in AsynchTaskCallBack,
 * which fills myPredictions, binds a new adapter and writes the list back to both caches. When the
 * request cannot start or returns nothing, hasPendingMyPredictionApiCall is set so that
 * onInternetConnected asks again. Tapping a row opens the live score screen for fixtures with
 * status kickoff or finish, and the prediction screen for all others.
 */
package com.dravaren.prediction.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.activities.PredictActivity;
import com.dravaren.prediction.adapters.MyPredictionListAdapter;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.managers.PredictManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.PredictionResponseHolder;
import com.dravaren.prediction.util.FileCache;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;

import java.util.ArrayList;
import java.util.List;

public class MyPredictionFragment extends BaseFragment
{
	private ListView listviewPredict;
	private ViewGroup container;
	private Predictit predictit;
	private AsyncTaskCallBack asynchTaskCallBack;
	private List<Fixture> myPredictions;
	private UiChangecallbackImpl uiChangecallbackImpl;
	private FileCache fileCache;
	private MyPredictionListAdapter adapter;
	/**
	 * Set when the list could only come from cache or the request failed; onInternetConnected
	 * reads it to decide whether to request again.
	 */
	private boolean hasPendingMyPredictionApiCall;
	private static final String TAG = MyPredictionFragment.class.getName();

	public MyPredictionFragment()
	{
		this.hasPendingMyPredictionApiCall = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.container = container;
		View view = inflater.inflate(R.layout.fragment_myprediction, null);
		listviewPredict = (ListView) view.findViewById(R.id.listview_myprediction);
		predictit = (Predictit) this.getActivity().getApplicationContext();
		fileCache = new FileCache(getActivity());
		uiChangecallbackImpl = new UiChangecallbackImpl();
		// The thread does no work of its own: onDataSet posts the fetch back to the UI thread,
		// where the views and adapter are touched.
		new Thread(new Runnable()
			{
				public void run()
				{
					uiChangecallbackImpl.onDataSet();
				}

			}).start();

		listviewPredict.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					try
					{
						Fixture fixture;
						fixture = (Fixture) adapter.getItem(position);
						// The status match ignores case, so "KickOff" counts; a null status or any
						// other value falls through to PredictActivity.
						if (fixture.getStatus() != null && (fixture.getStatus().equalsIgnoreCase("kickoff") || fixture.getStatus().equalsIgnoreCase("finish")))
						{
							Intent liveScoreIntent = new Intent(getActivity(), LiveScoreActivity.class);
							// Both branches pass the fixture as a Parcelable extra under
							// "fixture"; if the cast fails, the catch below only prints the error
							// and nothing opens.
							liveScoreIntent.putExtra("fixture", (Parcelable) fixture);
							startActivity(liveScoreIntent);
							getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
						}
						else
						{

							Intent predictActivityIntent = new Intent(getActivity(), PredictActivity.class);
							predictActivityIntent.putExtra("fixture", (Parcelable) fixture);
							predictActivityIntent.putExtra("from_myprediction", true);
							startActivity(predictActivityIntent);
							getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);

						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

			});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns false without sending anything when offline (after showing an alert) or when the
	 * manager call throws. True only means the request was handed off, not that it succeeded. The
	 * progress bar is hidden here only on failure; otherwise the callback hides it.
	 */
	private boolean fetchMyPredictions()
	{
		if (!NetChecker.isConnected(getActivity()))
		{
			Crouton.makeText(getActivity(), "No internet Connection is available!", Style.ALERT).show();
			return false;
		}

		// to show progressbar
		this.asynchTaskCallBack = new AsynchTaskCallBack();
		if (getActivity() instanceof BaseActivity)
		{
			((BaseActivity) getActivity()).showProgessBar();
		}
		boolean requestStarted = true;
		try
		{
			// The user id comes from the application's user object; any exception from this line
			// takes the catch path, which hides the progress bar and reports false.
			PredictManager.getInstance().getMyPredictions(getActivity(), this.asynchTaskCallBack, 0, null, this.predictit.getUserObject().getId());
		}
		catch (Exception e)
		{
			if (getActivity() instanceof BaseActivity)
			{
				((BaseActivity) getActivity()).hideProgessBar();
			}
			requestStarted = false;
		}

		return requestStarted;
	}

	/**
	 * The String overload is treated as a failed request; the Object overload expects a
	 * PredictionResponseHolder.
	 */
	private class AsynchTaskCallBack implements AsyncTaskCallBack
	{

		@Override
		public void onFinish(int responseCode, String result)
		{
			Log.e(TAG, "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");
			if (getActivity() instanceof BaseActivity)
			{
				((BaseActivity) getActivity()).hideProgessBar();
			}
			// setMyPredictionAdapter falls back to the caches only if myPredictions is still
			// empty.
			setMyPredictionAdapter();
			hasPendingMyPredictionApiCall = true;
		}

		@Override
		public void onFinish(int responseCode, Object result)
		{

			try
			{
				// to hide progressbar
				if (getActivity() instanceof BaseActivity)
				{
					((BaseActivity) getActivity()).hideProgessBar();
				}

				if (UtilValidate.isNotNull(result))
				{

					// A result of any other type throws ClassCastException, which the outer catch
					// only prints.
					PredictionResponseHolder predictionsResponseHolder = (PredictionResponseHolder) result;
					if (UtilValidate.isNotNull(predictionsResponseHolder) && UtilValidate.isNotNull(predictionsResponseHolder.getPredictions()))
					{

						// to set the adaper
						myPredictions = new ArrayList<Fixture>(predictionsResponseHolder.getPredictions());

						Log.e(TAG, "My prediction size %%%%%%%%%%%%%%%%%%" + myPredictions.size());

						if (UtilValidate.isNotEmpty(myPredictions))
						{
							Log.e(TAG, "fixtureList size in activity" + myPredictions.size());

							setMyPredictionAdapter();
							// Only non-empty results are cached, so an empty server list leaves
							// the earlier cached predictions in place.
							saveCurrentMyPredictionsInCache();
						}
						else
						{
							// The response can arrive after the fragment has detached, when
							// getActivity is null.
							if (getActivity() != null)
							{
								Crouton.makeText(getActivity(), "No prediction yet. Go to Fixtures page and do some predictions.", Style.ALERT).show();
							}
						}
					}
					else
					{
						if (getActivity() != null)
						{
							Crouton.makeText(getActivity(), "No prediction yet. Go to Fixtures page and do some predictions.", Style.ALERT).show();
						}
					}

				}
				else
				{
					// With no result at all, whatever the caches hold is shown and a retry is
					// queued for the next connection.
					setMyPredictionAdapter();
					hasPendingMyPredictionApiCall = true;
					if (getActivity() != null)
					{
						Crouton.makeText(getActivity(), "No response from server.", Style.ALERT).show();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Left empty; this fragment ignores the pagination callback.
		 */
		@Override
		public void onFinish(int responseCode, Object result, boolean isPaginationStarted)
		{

		}

	}

	/**
	 * The in-memory copy is set at once, while the file write runs on its own thread under the
	 * user's fb id plus "_myPredictions", e.g. "42_myPredictions". The thread reads the field when
	 * it runs, not when it starts.
	 */
	private void saveCurrentMyPredictionsInCache()
	{
		if (myPredictions != null)
		{
			predictit.setMyPredictions(myPredictions);
			new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						fileCache.cacheObject(predictit.getUserObject().getFb_id() + "_myPredictions", myPredictions);
					}
				}).start();
		}
	}

	/**
	 * The application's copy wins; the file is read only when that copy is null, and myPredictions
	 * may end up null if neither holds data.
	 */
	private void loadMyPredictionsFromCache()
	{
		if (predictit.getMyPredictions() != null)
		{
			myPredictions = predictit.getMyPredictions();
		}
		else
		{
			// The cast is unchecked, so the file must hold an ArrayList of Fixture.
			myPredictions = (ArrayList<Fixture>) fileCache.loadCache(predictit.getUserObject().getFb_id() + "_myPredictions");
		}
	}

	/**
	 * If neither myPredictions nor the caches have items, the list view keeps whatever adapter it
	 * had before.
	 */
	private void setMyPredictionAdapter()
	{
		try
		{
			if (UtilValidate.isNotEmpty(myPredictions))
			{
				Log.e(TAG, "fixtureList size in activity" + myPredictions.size());

				adapter = new MyPredictionListAdapter(getActivity(), myPredictions);
				listviewPredict.setAdapter(adapter);

			}
			else
			{
				loadMyPredictionsFromCache();
				if (UtilValidate.isNotEmpty(myPredictions))
				{
					Log.e(TAG, "fixtureList size in activity" + myPredictions.size());
					adapter = new MyPredictionListAdapter(getActivity(), myPredictions);
					listviewPredict.setAdapter(adapter);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	/**
	 * Retries only when an earlier fetch was marked pending, then lets the base class do its own
	 * handling.
	 */
	@Override
	public void onInternetConnected()
	{
		if (hasPendingMyPredictionApiCall)
		{
			fetchMyPredictions();
		}

		super.onInternetConnected();
	}

	/**
	 * onDataSet is called from the background thread started in onCreateView.
	 */
	class UiChangecallbackImpl implements UiChangecallback
	{

		@Override
		public void onDataSet()
		{
			// Nothing runs if the fragment has detached before the thread runs.
			if (getActivity() == null)
			{
				return;
			}
			getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// When the request could not start, cached predictions are shown at
							// once and a retry is queued.
							if (!fetchMyPredictions())
							{
								loadMyPredictionsFromCache();
								setMyPredictionAdapter();
								hasPendingMyPredictionApiCall = true;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Any failure while starting the fetch also queues a retry.
							hasPendingMyPredictionApiCall = true;
						}

					}

				});
		}

	}

	interface UiChangecallback
	{
		public void onDataSet();
	}
}
