// Stand-in for the push client's GCMBroadcastReceiver. Written from this app's callers.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes push intents (message and registration) with their extras on to the app's
 * GCMIntentService, named after the app's package.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is held here, unlike the real receiver.
        context.startService(serviceIntent);
    }
}
