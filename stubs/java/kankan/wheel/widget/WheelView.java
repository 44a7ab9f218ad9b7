// Stand-in for the wheel widget library's WheelView: a vertical number wheel. Written from this
// app's callers; only the members they use.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows the adapter's items around the current one, which sits in the middle row. A vertical drag
 * or fling moves the current item, kept within the adapter's count.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5, currentItem;
    private float scrolled;
    private Drawable foreground;
    private GradientDrawable topShadow, bottomShadow;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // an item moves once the drag has covered an item's height
                scrolled += distanceY;
                int rows = (int) (scrolled / getItemHeight());
                scrolled -= rows * getItemHeight();
                setCurrentItem(currentItem + rows);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // a fling travels as far as a quarter second at its speed
                setCurrentItem(currentItem - (int) (velocityY / 4 / getItemHeight()));
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        fill();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * The foreground marks the middle row.
     */
    public void setWheelForeground(int resource) {
        foreground = getResources().getDrawable(resource);
        invalidate();
    }

    /**
     * The shadow fades the rows towards the top and bottom edges, from the first colour at the
     * edge to the last one.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter != null) {
            // An index outside the items is clamped to the nearest end here; the real wheel
            // ignores it and keeps the current item.
            index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        }
        currentItem = Math.max(0, index);
        fill();
    }

    /**
     * Lays out one row per visible item; rows beyond either end of the adapter stay blank.
     */
    private void fill() {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            removeAllViews();
            return;
        }
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - visibleItems / 2 + row;
            boolean inRange = index >= 0 && index < viewAdapter.getItemsCount();
            View old = getChildAt(row);
            View view = viewAdapter.getItem(inRange ? index : 0, old, this);
            view.setVisibility(inRange ? VISIBLE : INVISIBLE);
            if (view != old) {
                if (old != null) {
                    removeViewAt(row);
                }
                addView(view, row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(visibleItems);
        }
    }

    private float getItemHeight() {
        return Math.max(1, getChildCount() > 0 ? getChildAt(0).getHeight() : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View middle = getChildAt(visibleItems / 2);
        if (foreground != null && middle != null) {
            foreground.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
            foreground.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (topShadow != null) {
            int height = getHeight() * 3 / 2 / visibleItems;
            topShadow.setBounds(0, 0, getWidth(), height);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // the wheel keeps its vertical drags from the scroll view around it
            getParent().requestDisallowInterceptTouchEvent(true);
            scrolled = 0;
        }
        return gestureDetector.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
