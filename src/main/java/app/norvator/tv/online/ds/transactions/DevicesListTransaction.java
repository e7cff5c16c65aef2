/*
 * Downloads the device list from the devices endpoint with t=stb and keeps a copy in shared
 * preferences. getDevicesList delivers the raw string body; updateDevicesList wraps it, stores the
 * body with SharedPreferencesHelper.setABoxResponse and then forwards it, and its one-argument
 * form does the same with a listener that ignores the result.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import java.util.List;

public class DevicesListTransaction {

    public static void getDevicesList(Context ctx, final AQueryOnCompleteListener<String> callback) {
        if (ctx != null) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(ctx).method("capi.aspx").addParameter("z", "devices").addParameter("t", "stb");
            String url = requestBuilder.build();

            ServerRequestHelper.ListenerResponseSuccess<String> response = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String dboxResponse) {
                    // The body is passed as one String, so listeners receive it through the Object
                    // overload of onCompleted, not the List one.
                    callback.onCompleted(dboxResponse);
                }
            };

            ServerRequestHelper.requestGetForString(ctx, url, false, response, null);
        }
    }

    public static void updateDevicesList(Context ctx) {
        if (ctx != null) {
            updateDevicesList(ctx, new AQueryOnCompleteListener<String>() {
                @Override
                public void onCompleted(Object results) {

                }

                @Override
                public void onCompleted(List<String> results) {

                }
            });
        }
    }

    public static void updateDevicesList(final Context ctx, final AQueryOnCompleteListener<String> callback) {
        if (ctx != null) {
            getDevicesList(ctx, new AQueryOnCompleteListener<String>() {
                @Override
                public void onCompleted(Object results) {
                    // Stored before the callback runs, so the callback can already read the saved
                    // value; the cast holds because getDevicesList passes a String.
                    SharedPreferencesHelper.setABoxResponse(ctx, (String) results);
                    callback.onCompleted(results);
                }

                @Override
                public void onCompleted(List<String> results) {

                }
            });
        }
    }
}
