package com.dravaren.prediction.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the server's date text, and the device id.
 */
public class Utils {

	/**
	 * The server writes every date in this one format.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses the server's date text; null when the text is null or does not parse.
	 */
	public static Date getTime(String date) {
		try {
			// A new format per call, because SimpleDateFormat keeps parse state between calls. It
			// reads the text in the device's default time zone.
			return new SimpleDateFormat(SERVER_DATE_FORMAT).parse(date);
		} catch (Exception e) {
			// Catches the NullPointerException from a null date as well as ParseException.
			return null;
		}
	}

	/**
	 * How long ago the server's date was, in words ("5 minutes ago"); the date text itself when
	 * it does not parse.
	 */
	public static String getTimesince(String date) {
		Date time = getTime(date);
		if (time == null) {
			return date;
		}
		// Resolution of a minute, so 90 seconds ago reads as 1 minute ago. A date in the future
		// reads as "in ...".
		return DateUtils.getRelativeTimeSpanString(time.getTime(),
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * The device id from the TelephonyManager; null where the platform withholds it.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEINumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Throws SecurityException without the phone-state permission, and for ordinary apps
			// on newer platforms. Both cases give null.
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
