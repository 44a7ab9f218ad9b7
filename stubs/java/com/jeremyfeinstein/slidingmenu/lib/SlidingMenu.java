// Stand-in for the sliding menu library's SlidingMenu: a menu view behind the content, shown by
// sliding the content aside. Written from this app's callers; only the members they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the behind view (menu) and the above view (content). Opening slides the content to the
 * right until only the behind offset of it is left on screen.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * A horizontal drag anywhere on the content opens the menu.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout behind, above;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] { 0x00000000, 0x55000000 });
    private final int touchSlop;
    private OnOpenListener onOpenListener;
    private int behindOffset, shadowWidth, touchModeAbove;
    private float fadeDegree, fraction, startFraction, downX, downY;
    private boolean slidingEnabled = true, dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setFraction(0);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /**
     * The behind offset is the part of the content that stays visible while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
        setFraction(fraction);
    }

    /**
     * How much the menu is faded while it is covered, from 0 (never) to 1 (fully at closed).
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        setFraction(fraction);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void toggle() {
        setOpen(fraction < 1);
    }

    public void showContent() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        boolean opening = open && fraction < 1;
        // Jumps at once; the real menu slides open and shut with an animation.
        setFraction(open ? 1 : 0);
        if (opening && onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    /**
     * 0 shows only the content, 1 the whole menu.
     */
    private void setFraction(float fraction) {
        this.fraction = fraction;
        above.setTranslationX(fraction * getMenuWidth());
        behind.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(1 - fadeDegree * (1 - fraction));
        invalidate();
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setFraction(fraction);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (fraction > 0 && shadowWidth > 0) {
            int left = (int) above.getX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * Follows a horizontal drag with the content and settles open or closed on release; a tap on
     * the content beside the open menu closes it. Returns true once the gesture is the menu's.
     */
    private boolean track(MotionEvent ev) {
        int width = getMenuWidth();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            startFraction = fraction;
            dragging = false;
            return fraction > 0 && downX >= fraction * width;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            if (!dragging) {
                dragging = slidingEnabled && (touchModeAbove == TOUCHMODE_FULLSCREEN || startFraction > 0)
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            }
            if (dragging && width > 0) {
                setFraction(Math.max(0, Math.min(1, startFraction + dx / width)));
            }
            return dragging;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                setOpen(fraction > 0.5f);
            } else if (startFraction > 0 && downX >= startFraction * width) {
                showContent();
            }
            dragging = false;
            break;
        }
        return false;
    }
}
