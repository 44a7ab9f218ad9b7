// Stand-in for the push client's GCMBaseIntentService: hands push intents to the app's callbacks.
// Written from this app's callers; only the members they use.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * A "com.google.android.c2dm.intent.RECEIVE" intent is a message; a
 * "com.google.android.c2dm.intent.REGISTRATION" intent carries "error", "unregistered" or
 * "registration_id".
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            // In this stub, any error goes straight to onError. The real library treats
            // SERVICE_NOT_AVAILABLE as recoverable, calling onRecoverableError and retrying
            // registration with backoff.
            if (intent.getStringExtra("error") != null) {
                onError(this, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, oldId);
            } else if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        }
    }
}
