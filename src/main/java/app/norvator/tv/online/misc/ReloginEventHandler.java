/*
 * Runs relogin follow-up work on an IntentService worker thread: sendReloginEvent starts the
 * service with its relogin action, and onHandleIntent then calls ServerRequest.retryFailedRequest
 * and refreshes the device list, in that order.
 */
package app.norvator.tv.online.misc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.ds.network.server.ServerRequest;
import app.norvator.tv.online.ds.transactions.DevicesListTransaction;

public class ReloginEventHandler extends IntentService {

    protected static String INTENT_ACTION_RELOGIN = "app.norvator.tv.online.misc.relogineventhandler";

    public ReloginEventHandler() {
        super(ReloginEventHandler.class.getSimpleName());
    }
    /**
     * Call upon a relogin event
     */
    public static void sendReloginEvent(Context ctx) {
        Intent i = new Intent(ctx, ReloginEventHandler.class);
        i.setAction(INTENT_ACTION_RELOGIN);
        ctx.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents carrying any other action are ignored.
        if (intent.getAction().equals(INTENT_ACTION_RELOGIN)) {
            ServerRequest.retryFailedRequest();
            updateDevicesList();
        }
    }

    /**
     * Protected, so a subclass can replace the device-list refresh.
     */
    protected void updateDevicesList() {
        DevicesListTransaction.updateDevicesList(getBaseContext());
    }
}
