/*
 * Lists fixtures in a sticky-header list, filters them as the user types the start of either team
 * name, and opens a live-score screen or a prediction screen for a tapped row, chosen by its
 * status. onCreateView wires views and listeners, then a background thread calls
 * UiChangecallbackImpl, which runs fetchFixtures on the UI thread. When no request can be issued,
 * it binds cached fixtures and sets hasPendingFixtureApiCall so onInternetConnected tries again.
 * AsynchTaskCallBack binds a successful response, keeps it on the application object and writes it
 * to FileCache on another thread; its error form binds whatever the caches hold. fixtureList holds
 * the full set; tempfixtureList holds the rows a post-search tap reads.
 */
package com.dravaren.prediction.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.activities.PredictActivity;
import com.dravaren.prediction.adapters.FixtureListAdapter;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.customviews.stickylistheaders.StickyListHeadersListView;
import com.dravaren.prediction.managers.FixtureManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.FixtureResponseholder;
import com.dravaren.prediction.util.FRProgressDialog;
import com.dravaren.prediction.util.FileCache;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FixtureListFragment.
 */
public class FixtureListFragment extends BaseFragment implements AdListener {
    /**
     * The request code of the fixtures request.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * The fixture list.
     */
    private List<Fixture> fixtureList = null;
    /**
     * Rows shown after a search; the search-time click listener indexes this list by position, so
     * it must hold the same rows as the adapter.
     */
    private List<Fixture> tempfixtureList = null;
    private ViewGroup container;
    /**
     * The fixture list view.
     */
    private StickyListHeadersListView fixtureListView;
    /**
     * Search box; each text change refilters fixtureList.
     */
    private EditText edit_fixture;
    /**
     * Created once per view; an ad is requested only after a live-score row is tapped.
     */
    private InterstitialAd interstitial;
    /**
     * The predictit.
     */
    private Predictit predictit;
    /**
     * Stores and loads the fixtures under the key "fixtureList".
     */
    private FileCache fileCache;
    String MEDIATIONID = "YOUR_MEDIATION_ID";
    private FRProgressDialog frDialog;
    private UiChangecallbackImpl uiChangecallbackImpl;
    /**
     * Set when the first fetch could not be issued; onInternetConnected reads it to decide whether
     * to fetch again.
     */
    private boolean hasPendingFixtureApiCall = false;
    /**
     * A new instance is made for each fetch.
     */
    private AsynchTaskCallBack asynchTaskCallBack;
    private String TAG = FixtureListFragment.class.getName();

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;
        predictit = (Predictit) getActivity().getApplicationContext();
        fileCache = new FileCache(getActivity().getApplicationContext());

        // Built here, but nothing is loaded until the row click below calls loadAd.
        interstitial = new InterstitialAd(getActivity(), MEDIATIONID);
        View contentview = inflater.inflate(R.layout.fragment_fixture_list_page, null);
        edit_fixture = (EditText) contentview.findViewById(R.id.edit_fixture);
        fixtureListView = (StickyListHeadersListView) contentview.findViewById(R.id.listview_fixtures);

        // The list draws beneath the header views, and headers stay pinned while their section
        // scrolls.
        fixtureListView.setDrawingListUnderStickyHeader(true);
        fixtureListView.setAreHeadersSticky(true);

        // position indexes the full fixtureList; the size check makes a stale position do nothing.
        // A status of "kickoff" or "finish", in any case, opens LiveScoreActivity; any other
        // status, including null, opens PredictActivity. Both pass the Fixture as the Parcelable
        // extra "fixture".
        fixtureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (fixtureList != null && fixtureList.size() > position) {

                    if ((fixtureList.get(position).getStatus() != null) && ((fixtureList.get(position).getStatus().equalsIgnoreCase("kickoff")) || (fixtureList.get(position).getStatus().equalsIgnoreCase("finish")))) {
                        Intent liveScoreIntent = new Intent(getActivity(), LiveScoreActivity.class);
                        liveScoreIntent.putExtra("fixture", (Parcelable) fixtureList.get(position));
                        startActivity(liveScoreIntent);
                        // Called right after startActivity so these animations apply to the
                        // transition just started.
                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        // Registers the ad listener, then requests the ad it shows.
                        interstitial.setAdListener(new AdListener() {

                            @Override
                            public void onReceiveAd(Ad ad) {

                                Log.d("OK", "Received ad");
                                // Identity check, so only this fragment's interstitial is shown.
                                if (ad == interstitial) {
                                    interstitial.show();
                                }
                            }

                            @Override
                            public void onPresentScreen(Ad arg0) {

                            }

                            @Override
                            public void onLeaveApplication(Ad arg0) {

                            }

                            @Override
                            public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

                            }

                            @Override
                            public void onDismissScreen(Ad arg0) {

                            }

                        });
                        // Requested after the listener is set, so onReceiveAd above can show it.
                        interstitial.loadAd(new AdRequest());


                    } else {
                        Intent predictActivityIntent = new Intent(getActivity(), PredictActivity.class);
                        predictActivityIntent.putExtra("fixture", (Parcelable) fixtureList.get(position));
                        startActivity(predictActivityIntent);
                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });

        try {
            edit_fixture.addTextChangedListener(new TextWatcher() {

                // Each change rebuilds tempfixtureList from scratch. A fixture matches when its
                // lower-cased team 1 or team 2 name starts with the trimmed, lower-cased text; for
                // example, "  ars" matches a team named "Arsenal" on either side. Empty text keeps
                // every fixture that has at least one non-null name, and fixtures with both names
                // null are always dropped. If fixtureList is still null, the loop throws; the
                // exception is logged below and the list is left as it was.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String searchtext = edit_fixture.getText().toString();
                        Log.e(TAG, "edittext changed" + searchtext);
                        tempfixtureList = new ArrayList<Fixture>();
                        for (Fixture item : fixtureList) {
                            if (UtilValidate.isNotNull(item.getTeam1_name()) || UtilValidate.isNotNull(item.getTeam2_name())) {
                                if ((UtilValidate.isNotNull(item.getTeam1_name()) && item.getTeam1_name().toLowerCase().startsWith(searchtext.trim().toLowerCase())) || (UtilValidate.isNotNull(item.getTeam2_name()) && item.getTeam2_name().toLowerCase().startsWith(searchtext.trim().toLowerCase()))) {
                                    tempfixtureList.add(item);
                                }
                            }
                        }
                        try {
                            // A fresh adapter over the filtered rows replaces the full-list
                            // adapter.
                            FixtureListAdapter adapter = new FixtureListAdapter(getActivity(), tempfixtureList);
                            fixtureListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Replaces the first listener, so after the first keystroke every tap
                        // reads tempfixtureList. This version loads no interstitial.
                        fixtureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                                if (tempfixtureList != null && tempfixtureList.size() > position) {


                                    if ((tempfixtureList.get(position).getStatus() != null) && ((tempfixtureList.get(position).getStatus().equalsIgnoreCase("kickoff")) || (tempfixtureList.get(position).getStatus().equalsIgnoreCase("finish")))) {
                                        Intent liveScoreIntent = new Intent(getActivity(), LiveScoreActivity.class);
                                        liveScoreIntent.putExtra("fixture", (Parcelable) tempfixtureList.get(position));
                                        startActivity(liveScoreIntent);
                                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);

                                    } else {
                                        Intent predictActivityIntent = new Intent(getActivity(), PredictActivity.class);
                                        predictActivityIntent.putExtra("fixture", (Parcelable) tempfixtureList.get(position));
                                        startActivity(predictActivityIntent);
                                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "Exception" + e);
                    }
                }


                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
        }
        // to update list in UI
        uiChangecallbackImpl = new UiChangecallbackImpl();
        // The thread only hands off to onDataSet, which posts the fetch back to the UI thread, so
        // it runs after onCreateView has returned the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uiChangecallbackImpl.onDataSet();
            }
        }).start();
        return contentview;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);

    }

    /**
     * Fetch fixture from webservice.
     */
    private boolean fetchFixtures() {
        // Returns true only when the request reached FixtureManager without throwing. When
        // offline, it shows an alert, issues no request and returns false. The "is_finished"
        // argument selects the fixture set and defaults to false when there are no arguments.
        boolean fetched = false;
        if (!NetChecker.isConnected(getActivity())) {
            Crouton.makeText(getActivity(), "No internet Connection is available!", Style.ALERT).show();
        } else {

            asynchTaskCallBack = new AsynchTaskCallBack();
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).showProgessBar();
            try {
                boolean isFinished = false;
                if (getArguments() != null) {
                    isFinished = getArguments().getBoolean("is_finished");
                }
                FixtureManager.getInstance().getFixtures(getActivity(), asynchTaskCallBack, REQUEST_CODE, isFinished);
                fetched = true;
            } catch (Exception e1) {
                fetched = false;
            }
        }
        return fetched;
    }


    // when internet connection is established again
    @Override
    public void onInternetConnected() {
        // Fetches again only if an earlier attempt was flagged as not issued.
        if (hasPendingFixtureApiCall) {
            fetchFixtures();
        }
        super.onInternetConnected();
    }

    /**
     * Binds fixtureList when it is non-empty. Otherwise it loads from cache and binds only if that
     * yields rows; if not, the current adapter stays. Both paths reset tempfixtureList so taps
     * after a search match the shown rows.
     */
    private void setFixtureAdapter() {
        try {
            if (UtilValidate.isNotEmpty(fixtureList)) {
                Log.e(TAG, "fixtureList size in activity" + fixtureList.size());
                FixtureListAdapter adapter = new FixtureListAdapter(getActivity(), fixtureList);
                fixtureListView.setAdapter(adapter);
                // the click listener a search sets reads tempfixtureList
                tempfixtureList = fixtureList;
            } else {
                loadFixturesFromCache();
                if (UtilValidate.isNotEmpty(fixtureList)) {
                    Log.e(TAG, "fixtureList size in activity" + fixtureList.size());
                    FixtureListAdapter adapter = new FixtureListAdapter(getActivity(), fixtureList);
                    fixtureListView.setAdapter(adapter);
                    tempfixtureList = fixtureList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates both the application object and the file cache; it runs on a background thread from
     * the callback.
     */
    private void saveCurrentFixturesInCache() {
        if (fixtureList != null) {
            predictit.setFixtures(fixtureList);
            fileCache.cacheObject("fixtureList", fixtureList);
        }
    }

    /**
     * The in-memory copy on the application object wins over the file. The cast expects the stored
     * object to be an ArrayList, and a null load leaves fixtureList null.
     */
    private void loadFixturesFromCache() {
        if (predictit.getFixtures() != null) {
            fixtureList = predictit.getFixtures();
        } else {
            fixtureList = (ArrayList<Fixture>) fileCache.loadCache("fixtureList");
        }
    }

    /**
     * The Class AsynchTaskCallBack.
     */
    private class AsynchTaskCallBack implements AsyncTaskCallBack {

        /**
         * Only a non-null FixtureResponseholder with a non-empty fixture list changes the screen.
         * Otherwise the progress bar is hidden and the previous rows stay.
         */
        public void onFinish(int responseCode, Object result) {
            try {
                if (getActivity() instanceof BaseActivity)
                    ((BaseActivity) getActivity()).hideProgessBar();
                if (UtilValidate.isNotNull(result)) {
                    // Only REQUEST_CODE is handled; any other code hides the progress bar and
                    // changes nothing.
                    if (responseCode == REQUEST_CODE) {
                        FixtureResponseholder fixtureResponseholder = (FixtureResponseholder) result;
                        if (UtilValidate.isNotNull(fixtureResponseholder)) {
                            if (UtilValidate.isNotNull(fixtureResponseholder.getFixture())) {
                                // Copied into a new list, so later changes to the holder's list do
                                // not reach fixtureList.
                                fixtureList = new ArrayList<Fixture>(fixtureResponseholder.getFixture());
                                        Log.e(TAG, "fixtureList size %%%%%%%%%%%%%%%%%%" + fixtureList.size());
                                if (UtilValidate.isNotEmpty(fixtureList)) {
                                    Log.e(TAG, "fixtureList size in activity" + fixtureList.size());
                                    FixtureListAdapter adapter = new FixtureListAdapter(getActivity(), fixtureList);
                                    fixtureListView.setAdapter(adapter);
                                    // After a search the click listener reads tempfixtureList, so
                                    // it must hold the rows now shown.
                                    tempfixtureList = fixtureList;
                                    // Set here on the UI thread at once; the background save below
                                    // sets it again along with the file.
                                    predictit.setFixtures(fixtureList);

                                    // The file write runs off the UI thread; failures are only
                                    // printed.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                saveCurrentFixturesInCache();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        public void onFinish(int responseCode, Object result,
                             boolean isPaginationStarted) {
        }

        /**
         * Error form: instead of an empty screen, it shows the last fixtures from memory or file.
         */
        public void onFinish(int responseCode, String result) {
            try {
                Log.e(TAG, "No internet connection&&&&&&&&&&&&&&&&&&&&&&&&&&&");
                if (getActivity() instanceof BaseActivity)
                    ((BaseActivity) getActivity()).hideProgessBar();
                setFixtureAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismissScreen(Ad arg0) {

    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

    }

    @Override
    public void onLeaveApplication(Ad arg0) {

    }

    @Override
    public void onPresentScreen(Ad arg0) {

    }

    /**
     * Same identity check as the click listener's AdListener: only this fragment's interstitial is
     * shown.
     */
    @Override
    public void onReceiveAd(Ad ad) {
        Log.d("OK", "Received ad");
        if (ad == interstitial) {
            interstitial.show();
        }
    }

    /**
     * Single-method hook through which the startup thread asks for the fixture data to be set.
     */
    interface UiChangecallback {
        void onDataSet();
    }

    class UiChangecallbackImpl implements UiChangecallback {

        /**
         * The null check skips everything once the fragment is detached before the thread runs.
         * The work is posted to the UI thread because fetchFixtures and setFixtureAdapter touch
         * views and show Croutons. If no request goes out, cached rows are bound and the fetch is
         * marked pending.
         */
        @Override
        public void onDataSet() {
            // run the code on UI Thread
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // all code related to UI change is written here.
                        try {
                            if( !fetchFixtures()) {
                                loadFixturesFromCache();
                                setFixtureAdapter();
                                hasPendingFixtureApiCall = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception also marks the fetch pending, so reconnecting retries
                            // it.
                            hasPendingFixtureApiCall = true;
                        }
                    }
                });
            }
        }
    }
}
