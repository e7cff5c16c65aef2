/*
 * Refreshes the favourite-movies table in two network steps that execute runs in sequence. First
 * the owner list is fetched from capi.aspx and reduced to a comma separated id string. That string
 * is then sent as the "os" parameter of the favourites request. The favourites response replaces
 * every row of the favourites table, and each entry's deals are written through VodUtils along the
 * way. Exceptions from either request are printed and caught, so a failed owner step still lets
 * the favourites request go out with an empty "os".
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodFavouritesMoviesHandler extends DataDownloaderHandler {

    /**
     * Sent unchanged as the "cs" parameter, written out as its decimal digits.
     */
    private final long mask = 2147517019L;

    public VodFavouritesMoviesHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        // The order matters because the owner ids must be known before the favourites request is
        // built.
        String vodOwners = loadVodOwners();
        loadVodFavouritesMovies(vodOwners);
    }

    private String loadVodOwners() {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("z", "owners");
        request.addParameter("v", "3");
        try {
            String response = request.execute();
            return processVodOwnersResponse(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
        // Reached only after a request exception was caught; the favourites request then carries
        // an empty owner list.
        return "";
    }

    // Builds a comma separated list of the ids of owners whose flag has bit 1 set
    private String processVodOwnersResponse(String response) {
        String vodOwners = "";
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The flag arrives as a string and is parsed to an int. Flag "3" gives 3 & 1 = 1
                // and the id is kept, while "2" gives 0 and the id is skipped. So ids 10 (flag 3),
                // 11 (flag 2) and 12 (flag 5) yield "10,12".
                int flagInt = Integer.parseInt(object.getString("flag"));
                if ((flagInt & 1) != 0x0) {
                    if (vodOwners != "") {
                        vodOwners += "," + object.getString("id");
                    } else {
                        vodOwners += object.getString("id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vodOwners;
    }

    private void loadVodFavouritesMovies(String vodOwners) {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("z", "vodfavourites");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx.getApplicationContext()));
        request.addParameter("a", "vft");
        request.addParameter("v", "3");
        request.addParameter("cs", mask + "");
        request.addParameter("os", vodOwners);
        request.addParameter("c", "0");
        request.addParameter("l", "1");
        try {
            String response = request.execute();
            insertVodMovies(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void insertVodMovies(String resp) {
        // Every row whose _id is not -1 is removed before parsing, so an unparsable response
        // leaves the table empty rather than holding the old list.
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI,
                "_id != ? ", new String[]{"-1"});
        try {
            JSONArray array = new JSONArray(resp);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                JSONObject program = array.getJSONObject(i);
                value.put("vodId", program.getString("id"));
                value.put("vodTitle", program.getString("title"));
                value.put("vodIconUrl", program.optString("poster"));
                value.put("vodDuration", program.optInt("duration"));

                // optString gives "" for a missing key, so only non-empty deal strings reach
                // insertDealsToDB.
                String deals = program.optString("deals");
                if (deals != null && !deals.contentEquals("")) {
                    VodUtils.insertDealsToDB(mCtx, deals, program.getString("id"));
                }

                value.put("vodPrice", VodUtils.getPriceFromDeals(deals, false));

                // "categories" is required: a missing array throws JSONException and abandons the
                // whole batch before bulkInsert, although deals of earlier entries are already
                // stored.
                JSONArray genreArray = program.getJSONArray("categories");
                StringBuffer genres = new StringBuffer();
                // Names are joined with ", " and no trailing separator: ["Drama","Comedy"] becomes
                // "Drama, Comedy", and an empty array becomes "".
                for (int j = 0; j < genreArray.length(); j++) {
                    genres.append(genreArray.getString(j));
                    if (j < genreArray.length() - 1)
                        genres.append(", ");
                }
                value.put("vodGenre", genres.toString());
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
