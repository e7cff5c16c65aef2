/*
 * Base for handlers that start their work through execute and can report loading state.
 * sendLoadingBroadcast sends a LocalBroadcastManager broadcast carrying a loading flag and a
 * reason code, using LoadingReceiver.REASON_DEFAULT when no reason is given.
 */
package app.norvator.tv.online.ds.services.handlers;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.norvator.tv.online.ds.receivers.LoadingReceiver;

public abstract class DataDownloaderHandler {
    protected Context mCtx;

    public DataDownloaderHandler(Context ctx) {
        mCtx = ctx;
    }

    public abstract void execute();

    protected void sendLoadingBroadcast(boolean loadingMode) {
        sendLoadingBroadcast(loadingMode, LoadingReceiver.REASON_DEFAULT);
    }

    protected void sendLoadingBroadcast(boolean loadingMode, int loadingReason) {
        Intent intent = new Intent();
        intent.putExtra("loadingMode", loadingMode);
        intent.putExtra("loadingReason", loadingReason);
        intent.setAction("tr.ixvoza.app.networking.loading");
        // Local broadcasts reach only receivers registered within this app's process.
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }
}
