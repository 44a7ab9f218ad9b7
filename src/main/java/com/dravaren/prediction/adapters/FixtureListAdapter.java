/*
 * Feeds fixtures to a sticky-header list that groups rows by calendar day, and also serves as a
 * SectionIndexer for fast scrolling. getHeaderId turns each fixture's date into a per-day number.
 * The constructor walks the list once to record where that number changes, and takes the group
 * name of the first fixture at each change as that section's label. getView fills a row with team
 * names, scores for finished matches, the date, the group name and round logos, while
 * getHeaderView labels each day as Today, Tomorrow or a short date. Section data is computed only
 * in the constructor, so it reflects the list as it was then.
 */
package com.dravaren.prediction.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravaren.prediction.R;
import com.dravaren.prediction.customviews.stickylistheaders.StickyListHeadersAdapter;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FixtureListAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private List<Fixture> fixtureList;
    private CircularImageLoader circularImageLoader;
    private int[] mSectionIndices;
    private String[] mSectionStrings;

    private static final String TAG = FixtureListAdapter.class.getName();

    public FixtureListAdapter(Context context, List<Fixture> fixtureList) {
        this.fixtureList = fixtureList;
        this.context = context;
        this.circularImageLoader = new CircularImageLoader(this.context);
        // Indices must be computed before the labels, because getSectionLetters reads
        // mSectionIndices. Both calls walk the list here, so the list must be non-null when the
        // adapter is built.
        mSectionIndices = getSectionIndices();
        mSectionStrings = getSectionLetters();
        Log.i(TAG, "mSectionIndices of Size : " + mSectionIndices.length);
    }

    // a new section starts wherever the day changes
    private int[] getSectionIndices() {
        if (fixtureList.isEmpty()) {
            return new int[0];
        }
        // For example, header ids A, A, B, B, B, C at positions 0 to 5 give section starts 0, 2
        // and 5.
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        sectionIndices.add(0);
        long lastDay = getHeaderId(0);
        for (int i = 1; i < fixtureList.size(); i++) {
            // Days are compared as the header ids, so the 5th of one month followed by the 5th of
            // the next start two sections.
            if (getHeaderId(i) != lastDay) {
                lastDay = getHeaderId(i);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private String[] getSectionLetters() {
        // Each label is the group name of the first fixture in its section, so with starts 0, 2
        // and 5 the labels come from positions 0, 2 and 5.
        String[] letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = getItem(mSectionIndices[i]).getGroup_name();
        }
        return letters;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows here, and getItem then returns null.
        return fixtureList == null ? 0 : fixtureList.size();
    }

    @Override
    public Fixture getItem(int position) {
        return fixtureList == null ? null : fixtureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FixtureHolder fixtureHolder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.list_item_fixtures, parent, false);
            fixtureHolder = new FixtureHolder();
            fixtureHolder.layoutView = (LinearLayout) view
                    .findViewById(R.id.list_item_fixture_layout);

            fixtureHolder.tvVs = (TextView) view.findViewById(R.id.label_vs);
            fixtureHolder.firstTeamName = (TextView) view
                    .findViewById(R.id.name_team1);
            fixtureHolder.secondTeamName = (TextView) view
                    .findViewById(R.id.name_team2);

            fixtureHolder.firstTeamLogo = (ImageView) view
                    .findViewById(R.id.logo_team1);
            fixtureHolder.secondTeamLogo = (ImageView) view
                    .findViewById(R.id.logo_team2);
            
            
            fixtureHolder.date = (TextView) view
            		.findViewById(R.id.list_item_fixture_date);
            fixtureHolder.groupName = (TextView) view
            		.findViewById(R.id.list_item_fixture_group_name);

            view.setTag(fixtureHolder);
        } else {
            fixtureHolder = (FixtureHolder) view.getTag();
        }

        // Finished fixtures show scores in brackets: team1 ABC with score 2 becomes "ABC (2)", and
        // team2 XYZ with score 1 becomes "(1) XYZ". Any other status, or a null one, shows the
        // short names only, and the status is compared ignoring case.
        if (fixtureList.get(position).getStatus() != null
                && fixtureList.get(position).getStatus()
                        .equalsIgnoreCase("finish")) {
            fixtureHolder.firstTeamName.setText(fixtureList.get(position)
                    .getTeam1_short_name()
                    + " ("
                    + fixtureList.get(position).getTeam1_score() + ")");
            fixtureHolder.secondTeamName.setText("("
                    + fixtureList.get(position).getTeam2_score() + ") "
                    + fixtureList.get(position).getTeam2_short_name());
        } else {
            fixtureHolder.firstTeamName.setText(fixtureList.get(position)
                    .getTeam1_short_name());
            fixtureHolder.secondTeamName.setText(fixtureList.get(position)
                    .getTeam2_short_name());
        }
        // If the date cannot be turned into text, the exception is only printed and a recycled row
        // keeps the date it showed before.
        try {
        	 fixtureHolder.date.setText(Utils.getTime(fixtureList.get(position).getDate() )
        	            .toLocaleString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        fixtureHolder.groupName.setText(fixtureList.get(position).getGroup_name());
        

        // Both logos go through the shared CircularImageLoader with the same size and flags, and
        // only the URL and target view differ.
        circularImageLoader.DisplayCircularImage(fixtureList.get(position)
                .getTeam1_round_logo(), 0, fixtureHolder.firstTeamLogo, 80,
                false);
        circularImageLoader.DisplayCircularImage(fixtureList.get(position)
                .getTeam2_round_logo(), 0, fixtureHolder.secondTeamLogo, 80,
                false);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getHeaderView " + position);
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sticky_header, parent,
                    false);
            holder.text = (TextView) convertView
                    .findViewById(R.id.sticky_header_label);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Today and tomorrow come from the device clock, and only year, month and day are
        // compared, never the time of day.
        try {
            Date todaysDate = new Date();
            Date fixtureItemDate = Utils.getTime(fixtureList.get(position).getDate());
            // The Date constructor normalises a day + 1 past the month's end into the next month
            // or year.
            Date tomorrowsDate = new Date(todaysDate.getYear(), todaysDate.getMonth(), todaysDate.getDate() + 1);

            // Year and month are compared; the first of a month after the last of the one before
            // is matched as tomorrow below.
            if (fixtureItemDate.getYear() == todaysDate.getYear() && fixtureItemDate.getMonth() == todaysDate.getMonth()) {
                if (todaysDate.getDate() == fixtureItemDate.getDate()) {
                    holder.text.setText("Today");
                } else if(fixtureItemDate.getDate() - todaysDate.getDate() == 1){
                	holder.text.setText("Tomorrow");
                }else {
                    // The label joins the first three space-separated parts of the locale string
                    // with dashes, so "a b c d" becomes "a-b-c". A string with fewer parts throws
                    // and lands in the catch below.
                    String datestringArray[] = Utils
                            .getTime(getItem(position).getDate()).toLocaleString().trim()
                            .split(" ");
                    holder.text.setText(datestringArray[0] + "-"
                            + datestringArray[1] + "-" + datestringArray[2]);
                }
            } else if (fixtureItemDate.getYear() == tomorrowsDate.getYear() && fixtureItemDate.getMonth() == tomorrowsDate.getMonth()
                    && fixtureItemDate.getDate() == tomorrowsDate.getDate()) {
                holder.text.setText("Tomorrow");
            }
            else {
            	String datestringArray[] = Utils
                        .getTime(getItem(position).getDate()).toLocaleString().trim()
                        .split(" ");
                holder.text.setText(datestringArray[0] + "-"
                        + datestringArray[1] + "-" + datestringArray[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above falls back to the full locale string of the fixture's date.
            holder.text.setText(Utils
                    .getTime(getItem(position).getDate()).toLocaleString());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the day of the fixture
        Date date = Utils.getTime(fixtureList.get(position).getDate());
        // Month runs from 0 to 11 and day from 1 to 31, so every calendar day gets its own number.
        // For example, year value 1, month 2, day 10 gives (1*12+2)*31+10 = 444.
        return (date.getYear() * 12 + date.getMonth()) * 31 + date.getDate();
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With starts 0, 2 and 5, section 7 becomes 2 and
        // returns 5, and section -1 becomes 0 and returns 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        Log.i(TAG, "getPositionForSection " + mSectionIndices[section]);
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start that lies past the position. With starts
        // 0, 2 and 5, position 3 gives 1, position 0 gives 0, and a position at or past 5 falls
        // through to the last section, 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        Log.i(TAG, "getSectionForPosition " + (mSectionIndices.length - 1));
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // The labels come from the constructor, one per section in list order.
        return mSectionStrings;
    }

    private class FixtureHolder {

        public LinearLayout layoutView;
        public TextView firstTeamName;
        public TextView secondTeamName;
        public ImageView firstTeamLogo;
        public ImageView secondTeamLogo;
        public TextView tvVs;
        public TextView date;
        public TextView groupName;

    }

}
