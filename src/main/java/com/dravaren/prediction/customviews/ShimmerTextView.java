package com.dravaren.prediction.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can sweep a white highlight across its text; {@link Shimmer} moves it.
 */
public class ShimmerTextView extends TextView {

    private final Matrix matrix = new Matrix();
    private boolean shimmering;
    private float gradientX;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        invalidate();
    }

    /**
     * @param gradientX how far the highlight has crossed the text, from 0 (before its left edge)
     * to 1 (past its right edge); the animator sets it by name
     */
    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Before layout the width is 0, and there is nothing to sweep across.
        if (shimmering && width > 0) {
            int color = getCurrentTextColor();
            // The gradient runs from -width to 0, left of the text, and the translate moves it by
            // up to 2*width. For a width of 200 and gradientX 0.5 it moves 200 right, so the white
            // centre sits at x 100, mid text.
            LinearGradient gradient = new LinearGradient(-width, 0, 0, 0, new int[] { color, Color.WHITE, color },
                    new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
            matrix.setTranslate(2 * width * gradientX, 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        } else {
            // The shader stays on the shared paint, so it has to be cleared when not shimmering.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
