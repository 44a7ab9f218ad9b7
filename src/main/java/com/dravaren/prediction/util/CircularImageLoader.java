package com.dravaren.prediction.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads pictures into image views cropped to a circle; Picasso fetches, caches and scales them.
 */
public class CircularImageLoader {

	/**
	 * The context is not kept or used here: callers may build the loader before they have one
	 * (SlidingMenuFragment passes getActivity() from a field initializer). Each load takes the
	 * image view's context.
	 */
	public CircularImageLoader(Context context) {
	}

	/**
	 * Shows the picture at url in imageView as a circle of size pixels; placeholderRes (0 for
	 * none) is shown while it loads and when it fails. The flag is not used; every caller passes
	 * false.
	 */
	public void DisplayCircularImage(String url, int placeholderRes, ImageView imageView,
			int size, boolean flag) {
		// Picasso refuses an empty path; a null path only shows the placeholder.
		RequestCreator request = Picasso.with(imageView.getContext())
				.load(UtilValidate.isEmpty(url) ? null : url);
		// Zero means no placeholder. Picasso rejects a zero resource id.
		if (placeholderRes != 0) {
			request.placeholder(placeholderRes).error(placeholderRes);
		}
		// resize and centerCrop give a square of size by size pixels before the circle is cut, so
		// the circle fills the view.
		request.resize(size, size).centerCrop().transform(new CircleTransformation())
				.into(imageView);
	}

	private static class CircleTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			// The shorter side sets the diameter. A source that is not square is cut from its
			// top-left corner.
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
			// Picasso requires a transformation that returns a new bitmap to recycle the source;
			// otherwise the load throws.
			source.recycle();
			return circle;
		}

		@Override
		public String key() {
			// Part of Picasso's cache key: the same url and size with this transformation hit the
			// same cache entry.
			return "circle";
		}
	}
}
