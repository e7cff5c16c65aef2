/*
 * Requests the playback address of a movie or its trailer from the server and turns the JSON reply
 * into a MediaUrl for the caller. getMovieOrTrailerUrl builds a GET request, and its success
 * listener parses the reply. When the url matches a short identifier pattern, the listener
 * resolves it through DmUrlManager, then calls either onCompleted or onError on the given
 * CompletionListener. Transport failures go straight to onError with the error's string form.
 */
package app.norvator.tv.online.ds.transactions;

import android.content.Context;
import android.util.Log;

import app.norvator.tv.online.ds.managers.DmUrlManager;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.playback.MediaUrl;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MovieUrlTransaction {
    /**
     * Substring looked for in a reply that failed to parse, so that a not-rented movie reply does
     * not print a stack trace.
     */
    private static final String RENT_ERROR = "not rented: no auth r";

    /**
     * Callback for getMovieOrTrailerUrl; the listeners below call one of its two methods per
     * request.
     */
    public interface CompletionListener{
        void onCompleted(MediaUrl streamUrl);
        void onError(String err);
    }

    /**
     * Returns without calling callback when ctx is null. The "z" parameter picks trailer or movie,
     * and mirror is passed to RequestsHelper.getDevType to choose the "d" value.
     */
    public static void getMovieOrTrailerUrl(final Context ctx, final String id, final boolean trailer, String dealName, boolean mirror, final CompletionListener callback) {
        if (ctx == null) return;
        UrlRequestBuilder builder = new UrlRequestBuilder(ctx).
                method("capi.aspx").
                addParameter("z", trailer ? "trailerurl" : "movieurl").
                addParameter("id", id).
                addParameter("d", RequestsHelper.getDevType(ctx, mirror));

        // "dn" is sent only when a deal name is given.
        if (dealName != null) builder.addParameter("dn", dealName);

        final String requestUrl = builder.build();
        ServerRequestHelper.ListenerResponseError onErrorResponse = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError responseError) {
                callback.onError(String.valueOf(responseError));
            }
        };
        ServerRequestHelper.ListenerResponseSuccess<String> onResponse = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(final String response) {
                String url = null;
                int flags = 0;
                String licenseUrl = null;
                String drm = null;
                String cburl = null;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without "url" still goes through the flags and licence reads below,
                    // but url stays null, so onError receives the raw response.
                    if (jObj.has("url")) {
                        url = jObj.getString("url");
                    } else {
                        Log.i("MovieUrlTransaction", "No url for id " + id + ", trailer " + trailer + ", error " +
                                jObj.optString("err", "??"));
                    }

                    flags = jObj.optInt("flags", 0);
                    licenseUrl = jObj.optString("licenseurl", null);
                    drm = jObj.optString("drm", null);
                    cburl = jObj.optString("cburl", null);

                    // A url of "x" followed by exactly five lowercase letters or digits, e.g.
                    // "xab12c", is treated as an identifier. It is replaced with whatever
                    // retrieveUrlSync returns, which runs synchronously inside this listener.
                    if (url != null && Pattern.matches("^x[a-z0-9]{5}$", url)) {
                        DmUrlManager dum = new DmUrlManager(ctx);
                        url = dum.retrieveUrlSync(url,null);
                    }
                } catch (Exception e) {
                    url = null;
                    licenseUrl = null;
                    drm = null;
                    cburl = null;
                    // A movie reply (not a trailer) containing RENT_ERROR is an expected outcome,
                    // so its stack trace is suppressed.
                    boolean isNotRented = !trailer && response.contains(RENT_ERROR);
                    if (!isNotRented) e.printStackTrace();
                }
                // flags go through MediaUrl.convertVideoFlags; licenseUrl, drm and cburl may each
                // be null here.
                if (url != null) {
                    callback.onCompleted(new MediaUrl(url, MediaUrl.convertVideoFlags(flags), licenseUrl, drm, cburl));
                } else {
                    callback.onError(response);
                }
            }
        };
        ServerRequestHelper.requestGetForString(ctx, requestUrl, true, onResponse, onErrorResponse);
    }

}
