/*
 * Registers the device for push messages, reports the resulting registration id to the app server,
 * and passes push text on to open screens. registerWithGcm only asks for registration when no id
 * is stored yet. register posts the id with the user's name, email, device id and user id as a
 * form through PredictionRestClient; its handler only logs the outcome. displayMessageOnScreen
 * turns a message into a broadcast for screens listening on DISPLAY_MESSAGE_ACTION. The single
 * instance is created on the first getinstance call and reused after that.
 */
package com.dravaren.prediction.managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.util.PredictionRestClient;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GcmManager implements ConfigConstants {

	private static GcmManager mInstance = null;

	public static GcmManager getinstance() {

		if (mInstance == null) {
			mInstance = new GcmManager();
		}
		return mInstance;
	}

	/**
	 * Starts the push registration after login. The registration id arrives later in
	 * GCMIntentService.onRegistered, which hands it to register.
	 */
	public void registerWithGcm(Context context) {
		// Both checks run before any id is read, so a device or manifest that cannot receive push
		// messages stops the method here and no registration is sent.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means none is stored, so a registration request goes out. A stored id is
		// only logged, and the server is not contacted again from here.
		if (regId.equals("")) {
			GCMRegistrar.register(context, GOOGLE_SENDER_ID);
		} else {
			Log.i(TAG, "Already registered, regId : " + regId);
		}
	}

	/**
	 * Sends the device's registration id with the user's details to the app server.
	 */
	public void register(Context context, String name, String email, String regId, String imei, String userId) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("email", email);
		params.put("regId", regId);
		params.put("imei", imei);
		params.put("user_id", userId);

		// No headers are sent. Failure is logged and not retried, so the server keeps no record of
		// this device until register is called again.
		PredictionRestClient.post(YOUR_SERVER_URL, params, context, null, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, "Registration on server failed : " + content, error);
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				Log.i(TAG, "Registered on server : " + response);
				super.onSuccess(statusCode, response);
			}
		});
	}

	/**
	 * Tells the screens listening for DISPLAY_MESSAGE_ACTION about a push message.
	 */
	public static void displayMessageOnScreen(Context context, String title, String content, String content2) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// Only content is placed in the intent, under EXTRA_MESSAGE; receivers read the text from
		// that extra.
		intent.putExtra(EXTRA_MESSAGE, content);
		context.sendBroadcast(intent);
	}
}
