package com.dravaren.prediction.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Animations shared by the screens.
 */
public class AnimationFactory {

	/**
	 * Each half of a flip takes this long, so a whole flip takes 600 ms.
	 */
	private static final long FLIP_DURATION = 300;

	/**
	 * The way a view turns over in a flip, as degrees about its vertical axis.
	 */
	public enum FlipDirection {
		/**
		 * At ninety degrees the view is edge-on and unseen, which is where the other child takes
		 * over.
		 */
		LEFT_RIGHT(90);

		final float degrees;

		FlipDirection(float degrees) {
			this.degrees = degrees;
		}
	}

	/**
	 * Flips the view animator over to its next child: the shown child turns edge-on, then the
	 * next one turns in from the other side.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		// The outgoing view turns from 0 to 90 at once. The incoming one waits FLIP_DURATION, then
		// turns from -90 to 0, so the two halves never overlap.
		Animation out = flip(0, direction.degrees, 0);
		// Accelerating out and decelerating in keeps the turn looking continuous at the edge-on
		// point.
		out.setInterpolator(new AccelerateInterpolator());
		Animation in = flip(-direction.degrees, 0, FLIP_DURATION);
		in.setInterpolator(new DecelerateInterpolator());
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}

	/**
	 * Turns a view about its vertical centre line from one angle to another.
	 */
	private static Animation flip(final float fromDegrees, final float toDegrees, long startOffset) {
		Animation animation = new Animation() {
			private final Camera camera = new Camera();
			private float centerX, centerY;

			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
				// The centre comes from the view's own size, set before any frame is drawn.
				centerX = width / 2f;
				centerY = height / 2f;
			}

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				Matrix matrix = t.getMatrix();
				// save and restore return this animation's camera to rest, so each frame's
				// rotation starts from zero.
				camera.save();
				camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
				camera.getMatrix(matrix);
				camera.restore();
				// Moves the pivot to the centre: shift to the origin, rotate, then shift back.
				// Without it the view turns about its left edge.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
			}
		};
		animation.setDuration(FLIP_DURATION);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
