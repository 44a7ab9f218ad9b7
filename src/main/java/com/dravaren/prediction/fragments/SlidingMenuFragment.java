/*
 * Builds a side menu list whose first row is a profile header and whose other rows are
 * icon-and-title entries that open screens. onActivityCreated fills a SampleAdapter with nine
 * fixed Items. getView reuses row views through a Holder, switches visibility between the profile
 * layout and the plain row, and fills the profile from the application's user object, loading
 * pictures with Picasso. Tapping a row's title builds the fragment that matches its label and
 * hands it to the host activity through switchFragment. Labels are matched as literal strings, so
 * the names added in onActivityCreated must match those tested in getView and onClick.
 */
package com.dravaren.prediction.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.activities.BaseActivity;
import com.dravaren.prediction.activities.FacebookLoginActivity;
import com.dravaren.prediction.activities.HomeActivity;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.customviews.DynamicImageView;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.UtilValidate;
import com.squareup.picasso.Picasso;

public class SlidingMenuFragment extends ListFragment {

    private static String TAG = SlidingMenuFragment.class.getName();
    private CircularImageLoader circularImageLoader = new CircularImageLoader(getActivity());
    /**
     * Holds the cover URL loaded most recently and is overwritten each time the profile row is
     * bound.
     */
    private String coverUrl;
    /**
     * Assigned in getView from the application context before its first use, so it is null until a
     * profile row has been bound.
     */
    private Predictit predictit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout_* attributes from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of the add calls fixes each row's position, so "Profile" is always position 0
        // and is drawn as the header.
        SampleAdapter adapter = new SampleAdapter(getActivity());
        // Only this entry carries an fbId, but getView takes the Facebook id from the user object
        // rather than from the Item.
        adapter.add(new Item("Profile", R.drawable.arrow_right, "demouser"));
        adapter.add(new Item("Fixtures", R.drawable.fixture, null));
        // Results and Fixtures both open FixtureListFragment, and onClick tells them apart only
        // through the is_finished argument.
        adapter.add(new Item("Results", R.drawable.history_icon, null));
        adapter.add(new Item("My Predictions", R.drawable.ic_launcher, null));
        adapter.add(new Item("Leaderboard", R.drawable.leaderboard, null));
        adapter.add(new Item("News", R.drawable.news, null));
        adapter.add(new Item("Live Score", R.drawable.live_score, null));
        adapter.add(new Item("Activities", R.drawable.activities, null));
        adapter.add(new Item("How It Works", R.drawable.how_it_works, null));
        setListAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Caches the child views of one row and is stored as the row view's tag, so a recycled row
     * skips the findViewById lookups.
     */
    static class Holder {
        ImageView icon;
        TextView title;
        TextView fnamelname;
        TextView rank;
        TextView points;
        TextView coins;
        DynamicImageView profilePicIV;
        ImageView coverPhotoIV;
        RelativeLayout profileLayout;
    }

    /**
     * The tag is both the text shown in a plain row and the key that getView and onClick compare
     * against, and iconRes is a drawable resource id.
     */
    private class Item {
        public String tag;
        public int iconRes;
        public String fbId;

        public Item(String tag, int iconRes, String fbId) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.fbId = fbId;
        }
    }

    public class SampleAdapter extends ArrayAdapter<Item> {

        public SampleAdapter(Context context) {
            // A resource id of 0 works here because getView always inflates its own row layout and
            // never uses ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A null convertView means no recycled row is available, so the layout is inflated and
            // a new Holder is bound to it as its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
                holder.title = (TextView) convertView.findViewById(R.id.row_title);
                holder.coverPhotoIV = (ImageView) convertView.findViewById(R.id.slider_row_cover);
                holder.profilePicIV = (DynamicImageView) convertView.findViewById(R.id.slider_row_profile);
                holder.profileLayout = (RelativeLayout) convertView.findViewById(R.id.slider_row_profile_layout);
                holder.fnamelname = (TextView) convertView.findViewById(R.id.fnamelname);
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.points = (TextView) convertView.findViewById(R.id.points);
                holder.coins = (TextView) convertView.findViewById(R.id.coins);
            } else {
                holder = (Holder) convertView.getTag();
            }


            // Both branches set every visibility because a recycled view may come from the other
            // kind of row, and a plain row built from a former profile row would otherwise still
            // show the profile layout.
            if (getItem(position).tag.equals("Profile")) {
                holder.profileLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.coverPhotoIV.setVisibility(View.VISIBLE);
                holder.profilePicIV.setVisibility(View.VISIBLE);

                // Requires the app's Application class to be Predictit, otherwise this cast throws
                // ClassCastException.
                predictit = (Predictit) getContext().getApplicationContext();

                // Each text is set only when its value is non-null, so a null value leaves the
                // text that the view already held.
                if (UtilValidate.isNotNull(predictit.getUserObject().getFirst_name())) {
                    // For example, a first name "A" and a last name "B" produce "A B".
                    holder.fnamelname.setText(predictit.getUserObject().getFirst_name() + " " + predictit.getUserObject().getLast_name());
                }
                if (UtilValidate.isNotNull(predictit.getUserObject().getRank())) {
                    // For example, a rank of 5 shows as "Rank:5".
                    holder.rank.setText("Rank:" + predictit.getUserObject().getRank());
                }
                if (UtilValidate.isNotNull(predictit.getUserObject().getPoints())) {
                    holder.points.setText("Points:" + predictit.getUserObject().getPoints());
                }
                if (UtilValidate.isNotNull(predictit.getUserObject().getCoins())) {
                    holder.coins.setText("Coins : " + predictit.getUserObject().getCoins());
                }
                if (UtilValidate.isNotNull(predictit.getUserObject().getFb_id())) {
                    String fbid = predictit.getUserObject().getFb_id();
                    // Builds the picture URL by replacing every occurrence of the placeholder in
                    // the configured template with the user's Facebook id.
                    String profileurl = ConfigConstants.FB_PROFILE_PIC_URL.replace(ConfigConstants.FB_ID_PLACEHOLDER, fbid);
                    // Picasso shows empty_photo while loading and on failure, and fit() waits
                    // until the view is measured before resizing the image to match it.
                    Picasso.with(getContext())
                            .load(profileurl)
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .fit()
                            .into(holder.profilePicIV);
                }

                // The cover comes from the in-memory user object first and falls back to the
                // stored current user only when it is null.
                if (predictit.getUserObject().getCoverimage() != null) {
                    coverUrl = predictit.getUserObject().getCoverimage();
                    Picasso.with(getContext())
                            .load(coverUrl)
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .fit()
                            .into(holder.coverPhotoIV);
                } else {
                    // If the stored user has no cover either, nothing is loaded and the cover view
                    // keeps its earlier image.
                    coverUrl = DbManager.getInstance().getCurrentUserDetails().getCoverimage();
                    if (UtilValidate.isNotNull(coverUrl)) {
                        Log.d(TAG, "Cover photo Url : " + coverUrl);
                        Picasso.with(getContext())
                                .load(coverUrl)
                                .placeholder(R.drawable.empty_photo)
                                .error(R.drawable.empty_photo)
                                .fit()
                                .into(holder.coverPhotoIV);
                    }
                }
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.coverPhotoIV.setVisibility(View.GONE);
                holder.profilePicIV.setVisibility(View.GONE);
                holder.profileLayout.setVisibility(View.GONE);
                // Plain rows show the Item's own icon and label, while the profile row shows
                // neither.
                holder.icon.setImageResource(getItem(position).iconRes);
                holder.title.setText(getItem(position).tag);
            }

            // A new listener is attached on every bind and captures the current position, so a
            // recycled view routes clicks to its present item; it sits on the title only, which is
            // hidden in the profile row.
            holder.title.setOnClickListener(new View.OnClickListener() {
                // Stays null for labels that have no screen, such as "Profile", so the click then
                // does nothing.
                Fragment newContent = null;

                @Override
                public void onClick(View v) {


                    // Labels are unique, so at most one of these separate checks matches a given
                    // click.
                    if (getItem(position).tag.equals("Fixtures")) {
                        Log.e(getTag(), "fixtures");
                        newContent = new FixtureListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_finished", false);
                        newContent.setArguments(bundle);

                    }

                    if (getItem(position).tag.equals("My Predictions")) {
                        Log.e(getTag(), "My Predictions");
                        newContent = new MyPredictionFragment();
                    }

                    if (getItem(position).tag.equals("Leaderboard")) {
                        Log.e(getTag(), "Leaderboard");
                        newContent = new LeaderBoardFragment();
                    }

                    if (getItem(position).tag.equals("Live Score")) {
                        Log.e(getTag(), "Live Score");
                        newContent = new LiveScoreFragment();
                    }

                    if (getItem(position).tag.equals("News")) {
                        Log.e(getTag(), "News");
                        newContent = new NewsFragment();
                    }

                    if (getItem(position).tag.equals("Results")) {
                        Log.e(getTag(), "Results");
                        newContent = new FixtureListFragment();
                        Bundle bundle = new Bundle();
                        // Same fragment as Fixtures but with is_finished set to true.
                        bundle.putBoolean("is_finished", true);
                        newContent.setArguments(bundle);
                    }

                    if (getItem(position).tag.equals("How It Works")) {
                        Log.e(getTag(), "How It Works");
                        newContent = new HowItWorksFragment();
                    }

                    if (getItem(position).tag.equals("Activities")) {
                        Log.e(getTag(), "Activities");
                        newContent = new ActivitiesFragment();
                    }

                    // The host's title text is set to the label only after a fragment was chosen
                    // and passed on.
                    if (newContent != null) {
                        switchFragment(newContent);
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).setText(getItem(position).tag);
                        }

                    }


                }
            });
            return convertView;
        }


        /**
         * Only a HomeActivity host has its content replaced; any other host leaves the screen
         * unchanged.
         */
        private void switchFragment(Fragment fragment) {

            // getActivity returns null once the fragment is detached, so a late click is ignored.
            if (getActivity() != null) {
                if (getActivity() instanceof HomeActivity) {
                    HomeActivity fca = (HomeActivity) getActivity();
                    fca.switchContent(fragment);

                } else if (getActivity() instanceof FacebookLoginActivity) {
                    FacebookLoginActivity fca = (FacebookLoginActivity) getActivity();
                }
            }
        }
    }
}
