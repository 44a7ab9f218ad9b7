/*
 * Shows one match's details, its scores, the user's own prediction and the match comments.
 * onCreateView picks the fixture: a match passed to the constructor, else the application's
 * current live match, else the first fixture with status "kickoff", else a "no live" panel.
 * setMatchData fills the views, finds the user's prediction by match number and calls
 * fetchComments, whose reply reaches AsynchTaskCallBack and fills the comment list and prediction
 * figures. A receiver registered in onActivityCreated redraws the header on each live score
 * broadcast. liveScoreMatchNo is shared state that must be set before getMyPrediction runs.
 */
package com.dravaren.prediction.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.activities.LiveScoreActivity;
import com.dravaren.prediction.adapters.MatchCommentsAdapter;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.managers.FixtureManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.LiveScore;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.FileCache;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.util.Utils;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;

import java.util.ArrayList;
import java.util.List;

public class LiveScoreFragment extends BaseFragment {

    private static final String team1Logo = "https://c2.staticflickr.com/8/7443/14187863581_f1631148ec_m.jpg";
    private static final String team2Logo = "https://c2.staticflickr.com/8/7380/14191105734_2902ab3b97_m.jpg";

    private static final String userProfilePicUrl = "https://graph.facebook.com/sampleuser/picture?type=square";
    private static final String TAG = LiveScoreFragment.class.getName();

    private TextView dateTv;
    private TextView venueTv;
    private TextView groupTv;
    private TextView team1Name;
    private TextView team2Name;
    private TextView firstTeamScore;
    private TextView secondTeamScore;
    private TextView predictedScoreTV;
    private ImageView team1LogoIV;
    private ImageView team2LogoIV;
    private ImageView userProfilePic;
    private LinearLayout liveView;
    private LinearLayout noLiveView;
    private LinearLayout pointsLayout;
    private TextView points;
    private ListView commentListView;
    private TextView coinView;

    /**
     * Fixture given to the constructor; when set it is shown with isPredictedMatch true, so it
     * also supplies the user's predicted goals, coins and points.
     */
    private Fixture match = null;
    /**
     * First fixture in "kickoff" state found by loadKickOffMatch; used only when there is neither
     * a constructor match nor a live match.
     */
    private Fixture fixtureMatch;

    private Predictit predictit;
    private FileCache fileCache;
    private AsynchTaskCallBack asynchTaskCallBack;
    private CircularImageLoader circularImageLoader;
    private LiveScore liveScore;
    private ViewGroup container;
    /**
     * Match number that getMyPrediction compares against; it starts as "0" and is overwritten from
     * the application or from a broadcast fixture before each lookup.
     */
    private String liveScoreMatchNo = "0";


    /**
     * Leaves match null, so onCreateView falls back to the live match or the kickoff fixture.
     */
    public LiveScoreFragment() {
    }

    public LiveScoreFragment(Fixture match) {
        this.match = match;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View contentview = inflater.inflate(R.layout.fragment_livescore, null);

        commentListView = (ListView) contentview.findViewById(R.id.fragment_livescore_listview);
        // The application object holds the live match, the fixture list, the user and the
        // prediction list that this fragment reads.
        predictit = (Predictit) getActivity().getApplicationContext();
        fileCache = new FileCache(getActivity());

        pointsLayout = (LinearLayout) contentview.findViewById(R.id.fragment_lvsc_points_layout);
        points = (TextView) contentview.findViewById(R.id.fragment_lvsc_points);
        dateTv = (TextView) contentview.findViewById(R.id.fragment_livscore_date);
        venueTv = (TextView) contentview.findViewById(R.id.fragment_livscore_venue);
        groupTv = (TextView) contentview.findViewById(R.id.fragment_livscore_group);
        firstTeamScore = (TextView) contentview.findViewById(R.id.score_first_team);
        secondTeamScore = (TextView) contentview.findViewById(R.id.score_second_team);
        team1LogoIV = (ImageView) contentview.findViewById(R.id.fragment_lvsc_team1logo);
        team2LogoIV = (ImageView) contentview.findViewById(R.id.fragment_lvsc_team2logo);
        userProfilePic = (ImageView) contentview.findViewById(R.id.fragment_lvsc_usr_photo);
        coinView = (TextView) contentview.findViewById(R.id.fragment_lvsc_predicted_coins);
        predictedScoreTV = (TextView) contentview.findViewById(R.id.fragment_lvsc_predicted_score);
        liveView = (LinearLayout) contentview.findViewById(R.id.fragment_lvsc_live_view);
        noLiveView = (LinearLayout) contentview.findViewById(R.id.fragment_lvsc_no_live_view);
        team1Name = (TextView) contentview.findViewById(R.id.fragment_livscore_team1name);
        team2Name = (TextView) contentview.findViewById(R.id.fragment_livscore_team2name);
        circularImageLoader = new CircularImageLoader(getActivity());

        // Read before loadKickOffMatch, which needs predictit and fileCache already set above.
        Fixture liveMatch = predictit.getLiveMatch();
        loadKickOffMatch();

        // A constructor match wins even when a live match exists; the kickoff fixture is used only
        // when both are null, and the empty panel only when it is null too.
        if (liveMatch == null && match == null) {
            if (fixtureMatch != null) {
                // Must run before setMatchData, which reads the match number back from predictit
                // to find the user's prediction for this fixture.
                predictit.setLiveScoreMatchNo(fixtureMatch.getMatch_no());
                setMatchData(fixtureMatch, false);
            } else {
                liveView.setVisibility(View.GONE);
                noLiveView.setVisibility(View.VISIBLE);
            }
        } else if (match != null) {
            setMatchData(match, true);
        } else {
            setMatchData(liveMatch, false);
        }
        return contentview;
    }

    /**
     * With isPredictedMatch true the fixture itself carries the prediction; with false the
     * prediction is looked up in the user's prediction list by the application's live score match
     * number.
     */
    private void setMatchData(Fixture fixture, boolean isPredictedMatch) {
        Fixture myPrediction;
        if (isPredictedMatch) {
            myPrediction = fixture;
        } else {
            liveScoreMatchNo = predictit.getLiveScoreMatchNo();
            myPrediction = getMyPrediction();
        }
        // Any non-null points value is shown, including "0"; otherwise the layout is hidden.
        if (myPrediction != null && myPrediction.getPoints() != null) {
            pointsLayout.setVisibility(View.VISIBLE);
            points.setText(myPrediction.getPoints() + " points earned");
        } else
            pointsLayout.setVisibility(View.GONE);

        liveView.setVisibility(View.VISIBLE);
        noLiveView.setVisibility(View.GONE);

        // The date is turned into a time value by Utils.getTime and shown in the device locale
        // format; a null date leaves the text view as it is.
        if (fixture.getDate() != null)
            dateTv.setText(Utils.getTime(fixture.getDate()).toLocaleString());

        venueTv.setText(fixture.getVenue());
        groupTv.setText(fixture.getGroup_name());
        team1Name.setText(fixture.getTeam1_name());
        team2Name.setText(fixture.getTeam2_name());

        firstTeamScore.setText(fixture.getTeam1_score());
        secondTeamScore.setText(fixture.getTeam2_score());

        // Shown as team 1 goals, " x ", team 2 goals, for example "2 x 1"; coins are set only in
        // the same case, so both keep their earlier text when there is no prediction.
        if (myPrediction != null && myPrediction.getTeam1_goal() != null) {
            predictedScoreTV.setText(myPrediction.getTeam1_goal() + " x " + myPrediction.getTeam2_goal());
            coinView.setText(myPrediction.getCoins());
        }

        // Team logos are loaded through CircularImageLoader from the fixture's round logo links.
        circularImageLoader.DisplayCircularImage(fixture.getTeam1_round_logo(), 0, team1LogoIV, 80, false);
        circularImageLoader.DisplayCircularImage(fixture.getTeam2_round_logo(), 0, team2LogoIV, 80, false);

        // The stored picture link is preferred; failing that, a link is built by putting the
        // user's fb id into the profile picture template; with neither, only a log line is
        // written.
        if (predictit.getUserObject() != null && predictit.getUserObject().getPic_url() != null) {
            circularImageLoader.DisplayCircularImage(predictit.getUserObject().getPic_url(), 0, userProfilePic, 80, false);
        } else if (predictit.getUserObject() != null && predictit.getUserObject().getFb_id() != null) {
            String profilePicUrl = ConfigConstants.FB_PROFILE_PIC_URL_SQUARE.replace(ConfigConstants.FB_ID_PLACEHOLDER, predictit.getUserObject().getFb_id());
            circularImageLoader.DisplayCircularImage(profilePicUrl, 0, userProfilePic, 80, false);
        } else
            Log.d(TAG, "No profile image link found");
        // A predicted match may carry a separate match_id, which is used in preference to its id
        // when asking for comments.
        if (isPredictedMatch) {
            if (fixture.getMatch_id() != null) {
                fetchComments(fixture.getMatch_id());
            } else {
                fetchComments(fixture.getId());
            }
        } else {
            liveScoreMatchNo = predictit.getLiveScoreMatchNo();
            if (fixture != null)
                fetchComments(fixture.getId());
        }
    }

    private IntentFilter intentFilter;
    private MyReceiver receiver;

    /**
     * The receiver is registered against the activity here and unregistered in onDestroy; both use
     * getActivity(), so the fragment must still be attached when onDestroy runs. When the view is
     * created again, the receiver registered for the earlier one is unregistered first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        // The same action string is checked in onReceive, so the two must stay equal.
        intentFilter = new IntentFilter("com.dravaren.prediction.LIVE_SCORE");
        receiver = new MyReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Redraws team names, scores, logos and the predicted score from the application's live match
     * on each broadcast; date, venue, group and points are left as they were.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "Broadcast message received");
            // The action is compared case-insensitively.
            if (intent.getAction().equalsIgnoreCase("com.dravaren.prediction.LIVE_SCORE")) {
                // predictit may still be null if a broadcast arrives before onCreateView has set
                // it.
                if (predictit == null)
                    predictit = (Predictit) getActivity().getApplicationContext();
                if (predictit.getLiveMatch() != null) {
                    // Any exception during the update, such as views not yet inflated, is printed
                    // and that update is dropped.
                    try {
                        Fixture fixture = predictit.getLiveMatch();
                        liveView.setVisibility(View.VISIBLE);
                        noLiveView.setVisibility(View.GONE);
                        team1Name.setText(fixture.getTeam1_name());
                        team2Name.setText(fixture.getTeam2_name());
                        firstTeamScore.setText(fixture.getTeam1_score());
                        secondTeamScore.setText(fixture.getTeam2_score());
                        circularImageLoader.DisplayCircularImage(fixture.getTeam1_round_logo(), 0, team1LogoIV, 80, false);
                        circularImageLoader.DisplayCircularImage(fixture.getTeam2_round_logo(), 0, team2LogoIV, 80, false);
                        // Must be set before getMyPrediction, which filters on it; it is also
                        // stored in the application so a later setMatchData looks up the same
                        // match.
                        liveScoreMatchNo = fixture.getMatch_no();
                        Fixture myPrediction = getMyPrediction();

                        ((Predictit) (getActivity().getApplicationContext())).setLiveScoreMatchNo(fixture.getMatch_no());

                        // Unlike setMatchData, the team 1 goals are not checked here, so a
                        // prediction without goals shows "null x null".
                        if (myPrediction != null) {
                            predictedScoreTV.setText(myPrediction.getTeam1_goal() + " x " + myPrediction.getTeam2_goal());
                            coinView.setText(myPrediction.getCoins());
                        }

                        fetchComments(fixture.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Updates only the two score views; the views exist only after onCreateView has run.
     */
    public void setScores(String team1Score, String team2Score) {
        firstTeamScore.setText(team1Score);
        secondTeamScore.setText(team2Score);
    }

    /**
     * The in-memory list wins over the file cache; the cast assumes the player's "_myPredictions"
     * cache entry holds an ArrayList of Fixture.
     */
    @SuppressWarnings("unchecked")
    private List<Fixture> loadMyPredictionsFromCache() {
        if (predictit.getMyPredictions() != null) {
            return predictit.getMyPredictions();
        }
        return (ArrayList<Fixture>) fileCache.loadCache(predictit.getUserObject().getFb_id() + "_myPredictions");
    }

    /**
     * Scans the whole list comparing match numbers case-insensitively; when several entries share
     * a number the last one wins, and null is returned when none match or no list is available.
     * Example: with liveScoreMatchNo "12", the entry whose match number is "12" is returned.
     */
    private Fixture getMyPrediction() {
        List<Fixture> myPredictions = loadMyPredictionsFromCache();
        if (myPredictions == null) {
            return null;
        } else {
            Fixture myPrediction = null;
            for (Fixture mPrediction : myPredictions) {
                if (mPrediction.getMatch_no().equalsIgnoreCase(liveScoreMatchNo)) {
                    myPrediction = mPrediction;
                }
            }
            return myPrediction;
        }
    }

    /**
     * Returns true only when the comment request was handed to FixtureManager. Offline shows an
     * alert and does not touch the progress bar; a null id, or a request that fails to start,
     * hides the bar it has just shown.
     */
    private boolean fetchComments(String MatchId) {
        Log.d(TAG, "ID : " + MatchId);
        if (!NetChecker.isConnected(getActivity())) {
            Crouton.makeText(getActivity(), "No internet Connection is available!",
                    Style.ALERT).show();
            return false;
        } else {
            // A fresh callback is made for each request.
            asynchTaskCallBack = new AsynchTaskCallBack();
            // The progress bar is shown only when the host is a BaseActivity or a
            // LiveScoreActivity; other hosts get none.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showProgessBar();
            } else if (getActivity() instanceof LiveScoreActivity) {
                ((LiveScoreActivity) getActivity()).showProgessBar();
            }

            // A null id ends the request at once, hiding the bar it has just shown.
            if (MatchId == null) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideProgessBar();
                } else if (getActivity() instanceof LiveScoreActivity) {
                    ((LiveScoreActivity) getActivity()).hideProgessBar();
                }
                return false;
            } else {
                // An exception while starting the request, for example from a missing user object,
                // is reported only as false, after hiding the progress bar again.
                try {
                    FixtureManager.getInstance().getMatchComments(getActivity(), asynchTaskCallBack, 0,
                            MatchId, predictit.getUserObject().getId());
                    return true;
                } catch (Exception e) {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).hideProgessBar();
                    } else if (getActivity() instanceof LiveScoreActivity) {
                        ((LiveScoreActivity) getActivity()).hideProgessBar();
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Each of its three onFinish variants hides the progress bar; only the variant with an Object
     * result reads the reply.
     */
    private class AsynchTaskCallBack implements AsyncTaskCallBack {

        @Override
        public void onFinish(int requestId, Object result) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).hideProgessBar();
            } else if (getActivity() instanceof LiveScoreActivity) {
                ((LiveScoreActivity) getActivity()).hideProgessBar();
            }
            // The result is expected to be a LiveScore; a failed cast or any later error is caught
            // and only logged.
            if (UtilValidate.isNotNull(result)) {
                try {
                    // Kept in the field so setCommentAdapter can build the list from it.
                    liveScore = (LiveScore) result;
                    setCommentAdapter();

                    if (liveScore.getPrediction() != null) {
                        if (liveScore.getPrediction().getTeam1_goal() != null)
                            predictedScoreTV.setText(liveScore.getPrediction().getTeam1_goal() + " x " +
                                    liveScore.getPrediction().getTeam2_goal());
                        if (liveScore.getPrediction().getCoins() != null)
                            coinView.setText(liveScore.getPrediction().getCoins());

                        // Here points are shown only when present and not "0", and the layout is
                        // never hidden, so a value shown by setMatchData stays visible.
                        if (liveScore.getPrediction().getPoints() != null && !liveScore.getPrediction().getPoints().equalsIgnoreCase("0")) {
                            pointsLayout.setVisibility(View.VISIBLE);
                            points.setText(liveScore.getPrediction().getPoints() + " points earned!");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "exception occured while parsing response. ");
                }
            }
        }

        @Override
        public void onFinish(int requestId, String stringRespone) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).hideProgessBar();
            } else if (getActivity() instanceof LiveScoreActivity) {
                ((LiveScoreActivity) getActivity()).hideProgessBar();
            }
        }

        @Override
        public void onFinish(int requestId, Object result,
                             boolean isPaginationStarted) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).hideProgessBar();
            } else if (getActivity() instanceof LiveScoreActivity) {
                ((LiveScoreActivity) getActivity()).hideProgessBar();
            }
        }
    }

    // Remembers the first fixture in "kickoff" state, from memory or else from the file cache.
    private void loadKickOffMatch() {
        // The in-memory fixture list is preferred; the "fixtureList" cache is read only when the
        // application has no fixtures. The first fixture whose status equals "kickoff" ignoring
        // case wins; when none matches, fixtureMatch is left unchanged.
        if (predictit != null && predictit.getFixtures() != null) {
            for (Fixture mFixture : predictit.getFixtures()) {
                if (mFixture.getStatus().equalsIgnoreCase("kickoff")) {
                    fixtureMatch = mFixture;
                    break;
                }
            }
        } else {
            @SuppressWarnings("unchecked")
            List<Fixture> fixtureList = (ArrayList<Fixture>) fileCache.loadCache("fixtureList");
            if (fixtureList != null) {
                for (Fixture mFixture : fixtureList) {
                    if (mFixture.getStatus().equalsIgnoreCase("kickoff")) {
                        fixtureMatch = mFixture;
                        break;
                    }
                }
            }
        }
    }

    /**
     * An adapter is built only when the reply has a comment list, and it replaces any earlier
     * adapter on each successful fetch; an exception is printed and leaves the list as it was.
     */
    private void setCommentAdapter() {
        try {
            if (liveScore != null && liveScore.getComments() != null) {
                MatchCommentsAdapter matchCommentsAdapter = new MatchCommentsAdapter(getActivity(),
                        liveScore);
                commentListView.setAdapter(matchCommentsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
