/*
 * Reads or writes a per-item stop marker through the capi.aspx "markers" call. setStopMarker and
 * getStopMarker share genericStopMarker, where a marker below -1 means read. getStopMarker passes
 * -2 so no "s" value is sent, while a marker of -1 or more is sent as "s". Replies are parsed as a
 * long and reported multiplied by 1000.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

public class StopMarkerTransaction {

    /**
     * No callback is passed, so the reply is dropped.
     */
    public static void setStopMarker(Context ctx, String id, int marker) {
        genericStopMarker(ctx, id, marker, null);
    }

    public static void getStopMarker(Context ctx, String id, OnCompleteListener<Long> callback) {
        genericStopMarker(ctx, id, -2, callback);
    }

    private static void genericStopMarker(final Context ctx, String id, int marker, final OnCompleteListener<Long> callback) {
        if (null == ctx) return;
        UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx).method("capi.aspx")
                .addParameter("z", "markers").addParameter("m", id);
        // -1 is still sent; only -2 and lower leave "s" out.
        if (marker >= -1) {
            urlRequestBuilder.addParameter("s", Integer.toString(marker));
        }
        final String requestUrl = urlRequestBuilder.build();

        ServerRequestHelper.ListenerResponseSuccess<String> onSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String response) {
                long marker = 0;
                try {
                    // Example: reply "42" reports 42000. A non-numeric reply keeps marker at 0 and
                    // reports 0.
                    marker = Long.parseLong(response);
                } catch (NumberFormatException e) {
                }
                if (callback != null) {
                    callback.onCompleted(marker * 1000);
                }
            }
        };
        // A failed request also reports 0, the same value as a stored marker of 0.
        ServerRequestHelper.ListenerResponseError onError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                if (callback != null) {
                    callback.onCompleted(0L);
                }
            }
        };
        ServerRequestHelper.requestGetForString(ctx, requestUrl, false, onSuccess, onError);
    }
}
