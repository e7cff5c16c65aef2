/*
 * Calls the "rate.aspx" endpoint for a media locator in three ways: fetching the average rating
 * (t=avg), fetching a rating without that parameter, and posting a new rating. Each call is
 * asynchronous and passes no error listener. The callback runs only when a reply can be read as
 * expected.
 */
package app.norvator.tv.online.ds.managers;

import android.content.Context;
import android.util.Log;

import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingDataHelper {

    public static interface RatingOnCompleteListener {
        public void onCompleted(Integer rating);
    };

    public static void getRating(Context ctx, String locator, final RatingOnCompleteListener callback) {
        UrlRequestBuilder b=new UrlRequestBuilder(ctx)
        .method("rate.aspx")
        .addParameter("m", locator)
        .addParameter("t", "avg");
        String url = b.build();

        ServerRequestHelper.ListenerResponseError listener = null;
        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                try {
                    // Integer.valueOf needs the whole body to be a plain integer: "4" gives 4,
                    // while "4.5" or a quoted number throws, and then the callback is skipped.
                    callback.onCompleted(Integer.valueOf(object));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, listener);

    }

    public static void getMyMovieRate(Context ctx, String locator, final RatingOnCompleteListener callback) {
        // Differs from getRating only by leaving out the t parameter.
        UrlRequestBuilder b=new UrlRequestBuilder(ctx)
        .method("rate.aspx")
        .addParameter("m", locator);
        String url = b.build();

        ServerRequestHelper.ListenerResponseError listener = null;
        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                try {
                    callback.onCompleted(Integer.valueOf(object));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        ServerRequestHelper.requestGetForString(ctx, url, false, responseSuccess, listener);
    }

    public static void rateMovie(Context ctx, String locator, int rating, final RatingOnCompleteListener callback) {
        UrlRequestBuilder b=new UrlRequestBuilder(ctx)
        .method("rate.aspx");
        // The locator and rating travel in the POST body, not in the address.
        String url = b.build();

        ServerRequestHelper.ListenerResponseError listener = null;
        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String object) {
                // Success is recognised only by the exact body "ok" with its JSON quotes; anything
                // else is logged and the callback does not run.
                if (!"\"ok\"".equals(object)) {
                    Log.w("Movie rating", "Movie rating error! " + object);
                } else {
                    // The callback receives null, since a post returns no rating.
                    callback.onCompleted(null);
                }
            }
        };

        JSONObject obj = new JSONObject();
        try {
            // The body is a one-entry object keyed by locator, e.g. locator m1 with rating 4 gives
            // {"m1":4}; a null locator makes put throw, and an empty object is posted.
            obj.put(locator, rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerRequestHelper.requestPostForString(ctx, url, obj.toString(), false, responseSuccess, listener);
    }
}
