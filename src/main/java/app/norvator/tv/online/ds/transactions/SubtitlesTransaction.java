/*
 * Asks capi.aspx for the subtitle address of an item in a given language and passes the "url"
 * field of the JSON reply to the callback.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONObject;

public class SubtitlesTransaction {
    /**
     * The callback fires only when the reply holds a url; a reply without one, or a null ctx, ends
     * with no call.
     */
    public static void getSubtitles(Context ctx, String id, String lng, final VodAQueryOnCompleteListener<String, String> callback) {
        if(ctx==null) return;
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx").addParameter("z", "subtitle").addParameter("id", id).
                addParameter("lng", lng);
        String requestUrl = urlBuilder.build();
        ServerRequestHelper.ListenerResponseError onErrorResponse = null;
        ServerRequestHelper.ListenerResponseSuccess<JSONObject> onResponse = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The null default makes a missing "url" key come back as null rather than an
                // empty string.
                String url = response.optString("url", null);
                if(url != null) {
                    callback.onCompleted(url);
                }
            }
        };
        ServerRequestHelper.requestGetForJsonObject(ctx, requestUrl, true, onResponse, onErrorResponse);
    }
}
