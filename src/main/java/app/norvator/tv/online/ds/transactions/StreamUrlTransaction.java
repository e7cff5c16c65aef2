/*
 * Fetches a channel stream address from stream.aspx and wraps it in a MediaUrl for the caller. The
 * preferred language is read from shared preferences on first use and cached in a static field for
 * later calls. When the reply's flags carry a given bit, the url is resolved through DmUrlManager
 * before it is wrapped.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;
import android.util.Log;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.managers.DmUrlManager;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.playback.MediaUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUrlTransaction {

    /**
     * Preferred Language
     */
    private static String sPreferredLangs;

    public static void getStreamUrl(final Context ctx, String channelId, long timeWhenStarted,
                                    final boolean mirror, final OnCompleteListener<MediaUrl> callback) {
        if (null == ctx) return;
        // Falls back to the current locale string when the "epgPrefferedLangs" key is absent.
        if (sPreferredLangs == null) {
            sPreferredLangs
                    = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getString("epgPrefferedLangs",  RequestsHelper.getCurrentLocaleAsString());
        }

        UrlRequestBuilder builder = new UrlRequestBuilder(ctx).method("stream.aspx").
                addParameter("d", RequestsHelper.getDevType(ctx, mirror)).
                addParameter("id", channelId).
                addParameter("lng", sPreferredLangs);

        // "t" is sent only for positive start times; 0 or a negative value omits it.
        if(timeWhenStarted > 0) {
            builder.addParameter("t", Long.toString(timeWhenStarted));
        }
        final String requestUrl = builder.build();

        ServerRequestHelper.ListenerResponseError onErrorResponse = new ServerRequestHelper.ListenerResponseError(){
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                // A request failure reports null.
                callback.onCompleted(null);
            }
        };
        ServerRequestHelper.ListenerResponseSuccess<JSONObject> onResponse = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                MediaUrl ret = null;
                try {
                    if(response.has("url")) {
                        String url = response.getString("url");

                        if (checkIfDm(response)) {
                            DmUrlManager dum = new DmUrlManager(ctx);
                            // Resolution runs synchronously inside this listener, asking for the
                            // stream_h264_hq_url field.
                            url = dum.retrieveUrlSync(url, DmUrlManager.DmField.stream_h264_hq_url);
                        }
                        ret = new MediaUrl(url, MediaUrl.convertChannelFlags(response.optInt("flags")),
                                response.optString("licenseurl", null),
                                response.optString("drm", null),
                                response.optString("cburl", null));
                    } else if(response.has("error")) {
                        Log.e("getStreamUrl", "error: "+response.get("error").toString());
                        ret = new MediaUrl(null, MediaUrl.convertChannelFlags(response.optInt("flags")),
                                null, null, null);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(ret);
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, requestUrl, true, onResponse, onErrorResponse);
    }

    /**
     * True when bit 0x4000 of "flags" is set. For example, flags 0x4003 gives true and 0x0003
     * gives false; a missing flags value counts as 0.
     */
    private static boolean checkIfDm(JSONObject response) {
        final int DM_FLAG = 0x4000;
        int flags = response.optInt("flags", 0);
        boolean isDmEnabled = (flags & DM_FLAG) > 0;
        return isDmEnabled;
    }

}
