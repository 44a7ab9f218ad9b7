package com.dravaren.prediction.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontally scrolling strip of the adapter's rows; an item click hands over the tapped row.
 * The platform's Gallery does the work, with every row shown at full opacity.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gallery dims unselected items by default. 1 keeps every row fully opaque.
        setUnselectedAlpha(1f);
    }
}
