/*
 * Fetches catch-up genres with their program counts from catchupcategories.aspx and replaces the
 * table behind CatchupDataAccess.CONTENT_GENRES_URI. Each object's name and count in the JSON
 * array response become genreName and genreNumPrograms, and all rows go in through one bulkInsert.
 * DataDownloaderService.mLoadingChannels is cleared in finally, whatever the outcome.
 */
package tv.norvator.app.services.handlers.catchup;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class CatchupGenresHandler extends DataDownloaderHandler {

    public CatchupGenresHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadGenres();
    }

    private void loadGenres() {
        WebServiceRequest request = new WebServiceRequest("catchupcategories.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        try {
            String result = request.execute();
            // A null result skips insertToDb entirely, so the existing genres are kept.
            if (result != null) {
                insertToDb(result);
            }
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NetworkUnavailableException ex) {
            ex.printStackTrace();
        } finally {
            DataDownloaderService.mLoadingChannels = false;
        }
    }

    private void insertToDb(String input) {
        // Runs before parsing, so invalid JSON empties the genres table instead of keeping old
        // data.
        mCtx.getContentResolver().delete(CatchupDataAccess.CONTENT_GENRES_URI, null, null);

        try {
            JSONArray array = new JSONArray(input);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonGenre = array.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("genreName", jsonGenre.getString("name"));
                // A missing "name" or "count" in any element throws JSONException and cancels the
                // insert of every row.
                value.put("genreNumPrograms", jsonGenre.getLong("count"));
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_GENRES_URI, values);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
