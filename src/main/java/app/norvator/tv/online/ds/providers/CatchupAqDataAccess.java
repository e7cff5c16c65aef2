/*
 * Looks up bookmarks in two steps: getFavoritesDetails first fetches all owners and joins the ids
 * of those carrying the VOD or catch-up flag bit into a comma list. It then requests the
 * favourites of those owners and passes the titles to the caller. getFavoritesIds instead queries
 * the vodfavourites capi call for one owner and returns only the title ids. Results arrive through
 * the listeners; a null context returns without calling back.
 */
package app.norvator.tv.online.ds.providers;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.Constants;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bookmarked (favourite) titles, of the VOD owners or of the catch-up owners.
 */
public class CatchupAqDataAccess {
    /**
     * Sent unchanged as the "cs" parameter of the favourites request.
     */
    private static final long DETAIL_CS2 = 2302609627L;

    /**
     * The bookmarked titles of every VOD owner (catchup false) or every catch-up owner (catchup
     * true).
     */
    public static void getFavoritesDetails(final Context ctx, final AQueryOnCompleteListener<VODMovie> callback, final boolean catchup) {
        if (ctx == null) {
            return;
        }
        final long ownerFlag = catchup ? Constants.OWNER_FLAG_CATCHUP : Constants.OWNER_FLAG_VOD;

        VodAqDataAccess.getOwners(ctx, new AQueryOnCompleteListener<Owner>() {
            @Override
            public void onCompleted(List<Owner> owners) {
                StringBuilder sb = new StringBuilder();
                for (Owner owner : owners) {
                    // Example: owners 7 (VOD bit) and 9 (catch-up bit only) with catchup false
                    // give "7"; if no owner matches, an empty string is sent on.
                    if ((owner.getFlag() & ownerFlag) != 0) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(owner.getId());
                    }
                }

                // Both list callbacks forward the titles and drop any id list; the plain-object
                // callback does nothing.
                VodAqDataAccess.getFavoritesList(ctx, sb.toString(), new VodAQueryOnCompleteListener<VODMovie, String>() {
                    @Override
                    public void onCompleted(List<VODMovie> movies) {
                        callback.onCompleted(movies);
                    }

                    @Override
                    public void onCompleted(Object result) {
                    }

                    @Override
                    public void onCompleted(List<VODMovie> movies, List<String> ids) {
                        callback.onCompleted(movies);
                    }
                });
            }

            // An owners reply delivered through this overload never reaches the caller.
            @Override
            public void onCompleted(Object result) {
            }
        });
    }

    /**
     * The ids of the titles of that owner which are bookmarked.
     */
    public static void getFavoritesIds(final Context ctx, String ownerId, final AQueryOnCompleteListener<String> callback) {
        if (ctx == null) {
            return;
        }
        // Builds capi.aspx with z=vodfavourites and v=4, the owner, the current locale, the cs
        // value and l=1.
        String url = new UrlRequestBuilder(ctx).method("capi.aspx").addParameter("z", "vodfavourites").addParameter("v", "4")
                .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                .addParameter("cs", DETAIL_CS2 + "").addParameter("l", "1").build();

        ServerRequestHelper.requestGetForJsonArray(ctx, url, false, new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<String> ids = new ArrayList<String>();
                try {
                    // A JSON error on an item stops the loop; the ids read before it are kept and
                    // still delivered.
                    for (int i = 0; i < response.length(); i++) {
                        ids.add(response.getJSONObject(i).getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(ids);
            }
        }, null);
    }
}
