package com.dravaren.prediction.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces for headings and the share image; the platform's built-in families stand for the
 * named fonts.
 */
public class FontUtil {

	public enum FontType {
		TITLE_FONT, FONT_DROID_SERIF_BOLD_ITALIC
	}

	public static Typeface getTypeface(Context context, FontType fontType) {
		switch (fontType) {
		case FONT_DROID_SERIF_BOLD_ITALIC:
			return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		// TITLE_FONT and any type added later fall through to bold sans serif.
		default:
			return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		}
	}
}
