package com.dravaren.prediction.customviews.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under the adapter's header views: a row shows its header above it
 * where getHeaderId differs from the row before. With sticky headers the header of the group at
 * the top stays pinned over the list. Positions handed to listeners are the adapter's positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;
    private StickyListHeadersAdapter adapter;
    private View stickyHeader;
    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;

    /**
     * Forwards adapter changes to the wrapper so the ListView refreshes, then pins the header
     * again because the first group may have changed.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            wrapper.notifyDataSetChanged();
            updateStickyHeader();
        }

        @Override
        public void onInvalidated() {
            wrapper.notifyDataSetInvalidated();
            updateStickyHeader();
        }
    };

    /**
     * Each row is a vertical layout holding the header view (gone unless a group starts there)
     * and the adapter's row view.
     */
    private final BaseAdapter wrapper = new BaseAdapter() {
        @Override
        public int getCount() {
            // With no adapter the list is empty, so the other wrapper methods are never called
            // without one.
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row in the list is built here, so a recycled row is always such a
            // LinearLayout.
            LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // The old header and row views are offered as convert views. getChildAt returns null
            // for a new row, so the adapter inflates fresh ones.
            View header = adapter.getHeaderView(position, row.getChildAt(0), row);
            View item = adapter.getView(position, row.getChildAt(1), row);
            // Rebuilt only when the adapter returned other views, so reused views are not detached
            // and added again.
            if (row.getChildAt(0) != header || row.getChildAt(1) != item) {
                row.removeAllViews();
                row.addView(header);
                row.addView(item);
            }
            // A header shows where the id differs from the previous row's. Ids 1,1,2 show headers
            // at positions 0 and 2 only.
            boolean startsGroup = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
            header.setVisibility(startsGroup ? VISIBLE : GONE);
            return row;
        }
    };

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setAdapter(wrapper);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll can change the first visible group, so the pinned header is updated
                // each time.
                updateStickyHeader();
            }
        });
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // setting the wrapper again drops rows recycled from the earlier adapter
        list.setAdapter(wrapper);
        updateStickyHeader();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        updateStickyHeader();
    }

    /**
     * When false, the list starts below the pinned header instead of scrolling under it.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        requestLayout();
    }

    /**
     * Pins the header of the group of the first visible row.
     */
    private void updateStickyHeader() {
        int first = list.getFirstVisiblePosition();
        // With no adapter, or a first position past the data after the adapter shrank, the pinned
        // header is hidden instead of requested.
        if (!areHeadersSticky || adapter == null || first >= adapter.getCount()) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(GONE);
            }
            return;
        }
        // The current pinned header is offered as the convert view. When the adapter reuses it,
        // nothing is removed or added.
        View header = adapter.getHeaderView(first, stickyHeader, this);
        if (header != stickyHeader) {
            if (stickyHeader != null) {
                removeView(stickyHeader);
            }
            stickyHeader = header;
            // Added after the list, so it is drawn on top of it.
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        header.setVisibility(VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!drawingListUnderStickyHeader && stickyHeader != null && stickyHeader.getVisibility() == VISIBLE) {
            // Moves the list to start below the visible header. By default the list fills the
            // frame and scrolls under it.
            list.layout(0, stickyHeader.getBottom(), right - left, bottom - top);
        }
    }
}
