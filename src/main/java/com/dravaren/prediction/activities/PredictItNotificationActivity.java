/*
 * Reads a fixture and a notification type from the launching intent, logs the type and then
 * finishes without showing anything. For the types match_kickoff, match_update and match_finish
 * with a fixture present, it also builds an intent to this same class carrying the fixture before
 * finishing.
 */
package com.dravaren.prediction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

public class PredictItNotificationActivity extends Activity {
	
	private static final String TAG = PredictItNotificationActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fixture is read as a plain Parcelable and copied unchanged into the new intent's
		// extras.
		Parcelable fixture = getIntent().getParcelableExtra("fixture");
		String str_type = getIntent()
				.getStringExtra(
						"type");
		Intent intent;
		Log.i(TAG, "type : " + str_type);
		// A missing type, an unknown type or a missing fixture also ends in finish() below.
		if (str_type != null) {
			// Types are matched ignoring case, so MATCH_KICKOFF also takes this branch.
			if (str_type.equalsIgnoreCase("match_kickoff")) {
				if (fixture != null) {
					intent = new Intent(this,
							PredictItNotificationActivity.class);
					intent.putExtra("fixture", fixture);
					finish();
				}
			} else if (str_type.equalsIgnoreCase("match_update")) {
				if (fixture != null) {
					intent = new Intent(this,
							PredictItNotificationActivity.class);
					intent.putExtra("fixture", fixture);
					finish();
				}
			} else if (str_type.equalsIgnoreCase("match_finish")) {
				if (fixture != null) {
					intent = new Intent(this,
							PredictItNotificationActivity.class);
					intent.putExtra("fixture", fixture);
					finish();
				}
			}
		}
		finish();

	}

}
