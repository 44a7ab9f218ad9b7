/*
 * Runs an endless animator on a ShimmerTextView's gradientX and turns the view's shimmering flag
 * on when it starts and off when it is cancelled.
 */
package com.dravaren.prediction.customviews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps the highlight of a {@link ShimmerTextView} across its text, over and over until
 * cancelled.
 */
public class Shimmer {

    private ObjectAnimator animator;
    private ShimmerTextView view;

    public void start(ShimmerTextView view) {
        this.view = view;
        view.setShimmering(true);
        // The animator finds setGradientX by the name "gradientX", so renaming that setter stops
        // the sweep.
        animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            // Turning shimmering off clears the gradient shader, so the text goes back to its
            // plain colour.
            view.setShimmering(false);
        }
    }
}
