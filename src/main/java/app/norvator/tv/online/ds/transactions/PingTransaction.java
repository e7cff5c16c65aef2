/*
 * Checks reachability or login state against the server. Both ping overloads hand off to
 * DevicesListTransaction.updateDevicesList. pingStb instead issues its own devices request with
 * type "stb" and reports only whether the request succeeded.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

public class PingTransaction {

    /**
     * Does nothing for a null context; otherwise refreshes the devices list with no completion
     * listener.
     */
    public static void ping(final Context ctx) {
        if (null == ctx) return;
        DevicesListTransaction.updateDevicesList(ctx);
    }

    /**
     * Same as ping(ctx), but the listener is forwarded to the devices-list update.
     */
    public static void ping(final Context ctx, final AQueryOnCompleteListener<String> onCompleteListener) {
        if (null == ctx) return;
        DevicesListTransaction.updateDevicesList(ctx, onCompleteListener);
    }

    /**
     * Reports true for any success reply, whatever its content, and false for any request error;
     * no report at all for a null context.
     */
    public static void pingStb(final Context ctx, final AQueryOnCompleteListener<Boolean> loggedIn) {
        if (ctx == null) return;
        final String requestUrl = new UrlRequestBuilder(ctx).
                method("capi.aspx").
                addParameter("z", "devices").
                addParameter("t", "stb").
                build();
        ServerRequestHelper.ListenerResponseError onErrorResponse = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                loggedIn.onCompleted(false);
            }
        };
        ServerRequestHelper.ListenerResponseSuccess<String> onResponse = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String response) {
                loggedIn.onCompleted(true);
            }
        };
        ServerRequestHelper.requestGetForString(ctx, requestUrl, false, onResponse, onErrorResponse);
    }
}
