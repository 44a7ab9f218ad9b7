package com.dravaren.prediction.customviews.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A header id groups rows, so every row that shares a header has to return the same id from
 * getHeaderId.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    /**
     * @return A {@link View} that can be used as a header. This {@link View}
     * should fill the whole width, the height can be anything.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * @param position Get a header id for the item at this position.
     * @return A header identifier. This should return the same long for all items that
     * share the same header.
     */
    long getHeaderId(int position);
}
