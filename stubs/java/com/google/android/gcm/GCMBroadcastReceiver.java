/*
 * Stand-in for the legacy GCM client library's receiver (gcm.jar, com.google.android.gcm), which
 * no registry serves: declared in the manifest for the c2dm RECEIVE and REGISTRATION actions, it
 * hands the intent to <package>.GCMIntentService as the library does.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the library, this sets no RESULT_OK result after starting the service.
        GCMBaseIntentService.runIntentInService(context, intent, getGCMIntentServiceClassName(context));
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
