/*
 * Stand-in for the legacy GCM client library (gcm.jar, com.google.android.gcm), which no registry
 * serves. Only what tr.ixvoza.app.GCMIntentService uses: the constructor with the sender id and the
 * four callbacks, reached the way the library reaches them — GCMBroadcastReceiver hands the
 * platform's c2dm intent to the service, onHandleIntent calls the callback for its action.
 * There is no push here: a run or test hands the intent over as the platform would.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + senderIds.length);
        mSenderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }

    static void runIntentInService(Context context, Intent intent, String className) {
        // Unlike the library, this takes no wake lock to hold until onHandleIntent ends.
        context.startService(new Intent(intent).setClassName(context, className));
    }
}
