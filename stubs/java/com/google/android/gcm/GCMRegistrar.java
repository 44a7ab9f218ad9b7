// Stand-in for the push client's GCMRegistrar. The push service itself is not rebuilt: register
// answers with a made-up registration id, delivered the way the service delivers one.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /**
     * @throws UnsupportedOperationException on a platform older than the push client supports
     */
    public static void checkDevice(Context context) {
        // Only the platform level is checked; the real one also throws when the Google Services
        // Framework is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * @throws IllegalStateException when the manifest declares no receiver for registration intents
     */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for action " + GCMBaseIntentService.ACTION_REGISTRATION);
        }
    }

    /**
     * @return the registration id the app last received, or "" when it has none
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString("regId", "");
    }

    /**
     * Broadcasts a registration intent with a new id to the app, which GCMBroadcastReceiver passes
     * to GCMIntentService's onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString("regId", registrationId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
