package com.dravaren.prediction.customviews.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * A text shown in a coloured bar over the top of an activity's content for the time its
 * {@link Style} gives. Croutons are shown one after another, in the order show() was called.
 */
public class Crouton {

    /**
     * The shown crouton first, then the waiting ones.
     */
    private static final LinkedList<Crouton> queue = new LinkedList<Crouton>();
    /**
     * The timed next() runs on the main thread. show() and cancelAllCroutons() touch views too, so
     * they belong on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private TextView view;

    private Crouton(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    public void show() {
        queue.add(this);
        // Only the head of the queue is on screen. The others wait until next() runs after its
        // timer.
        if (queue.size() == 1) {
            display();
        }
    }

    /**
     * Removes the shown crouton and drops the waiting ones.
     */
    public static void cancelAllCroutons() {
        // Drops the pending timer, so next() does not run for a crouton that has already been
        // cleared.
        handler.removeCallbacksAndMessages(null);
        if (!queue.isEmpty()) {
            queue.getFirst().removeView();
        }
        queue.clear();
    }

    private void display() {
        // a crouton whose activity has gone while it waited is skipped
        if (activity.isFinishing()) {
            next();
            return;
        }
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // 10dp in pixels. A density of 2 gives 20 px.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(style.backgroundColor);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, style.durationInMilliseconds);
    }

    /**
     * Takes this crouton away and shows the next waiting one.
     */
    private void next() {
        removeView();
        queue.remove(this);
        if (!queue.isEmpty()) {
            // display() may skip a finished activity and call next() again, so several stale
            // croutons can be passed over in a row.
            queue.getFirst().display();
        }
    }

    private void removeView() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
