/*
 * Fetches the history list from vodrentalsanddownloads.aspx, with "h" set to "1", and rewrites the
 * movies table from it. VodQueueMoviesHandler clears and refills the same table, so the table
 * holds whichever of the two lists was loaded last. Entries are positional JSON arrays rather than
 * objects.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodHistoryMoviesHandler extends DataDownloaderHandler {

    public VodHistoryMoviesHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadVodHistoryMovies();
    }

    private void loadVodHistoryMovies() {
        WebServiceRequest request = new WebServiceRequest("vodrentalsanddownloads.aspx", mCtx);
        request.addParameter("a", "vft");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("type", "get");
        request.addParameter("h", "1");
        // If the request throws, insertVodMovies is never reached and the table keeps its previous
        // rows; a network failure is not even printed.
        try {
            String response = request.execute();
            insertVodMovies(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
        }
    }

    private void insertVodMovies(String resp) {
        // The table is cleared before parsing, so from here on any JSON error leaves it empty.
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI,
                "_id != ? ", new String[]{"-1"});
        try {
            JSONArray array = new JSONArray(resp);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                // Positions are 0 id, 1 title, 2 poster URL (defaulting to ""), 3 duration (0 when
                // absent), 4 deals string and 5 genre array. Positions 0, 1 and 5 are required and
                // throw JSONException if absent, which ends the whole batch.
                JSONArray program = array.getJSONArray(i);
                value.put("vodId", program.getString(0));
                value.put("vodTitle", program.getString(1));
                value.put("vodIconUrl", program.optString(2, ""));
                value.put("vodDuration", program.optInt(3));
                String deals = program.optString(4);
                // Deals are stored per movie id while each entry is read, so entries before a
                // failing one keep their deals even though no movie rows are inserted.
                if (deals != null && !deals.contentEquals("")) {
                    VodUtils.insertDealsToDB(mCtx, deals, program.getString(0));
                }

                value.put("vodPrice", VodUtils.getPriceFromDeals(deals, false));

                JSONArray genreArray = program.getJSONArray(5);
                StringBuffer genres = new StringBuffer();
                // Genres are joined with ", ", e.g. ["Action","Drama"] becomes "Action, Drama".
                for (int j = 0; j < genreArray.length(); j++) {
                    genres.append(genreArray.getString(j));
                    if (j < genreArray.length() - 1)
                        genres.append(", ");
                }
                value.put("vodGenre", genres.toString());
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_MOVIES_URI, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
