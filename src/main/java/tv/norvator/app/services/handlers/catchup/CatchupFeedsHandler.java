/*
 * Fetches the catch-up feed list from catchupfeeds.aspx and replaces the feeds table behind
 * CatchupDataAccess.CONTENT_FEEDS_URI. The request carries locale, device id and a fixed "a"
 * value, and a non-null response is parsed as a JSON array of objects with id, description and
 * published. The rows are bulk-inserted in one call after the old ones are deleted, and
 * DataDownloaderService.mLoadingChannels is cleared when loading ends.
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

public class CatchupFeedsHandler extends DataDownloaderHandler {

    public CatchupFeedsHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadFeeds();
    }

    private void loadFeeds() {
        WebServiceRequest request = new WebServiceRequest("catchupfeeds.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        try {
            String result = request.execute();
            if (result != null) {
                insertToDb(result);
            }
        } catch (NotLoggedInException ex) {
            ex.printStackTrace();
        } catch (NetworkUnavailableException ex) {
            ex.printStackTrace();
        } finally {
            // Cleared in finally, so it is reset after a login or network exception as well as
            // after success.
            DataDownloaderService.mLoadingChannels = false;
        }
    }

    private void insertToDb(String input) {
        // The delete comes first, so a parse failure below leaves the feeds table empty.
        mCtx.getContentResolver().delete(CatchupDataAccess.CONTENT_FEEDS_URI, null, null);

        try {
            JSONArray array = new JSONArray(input);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                JSONObject programDescription = array.getJSONObject(i);
                // The id is read with getString, so a numeric JSON id is stored as its text form.
                value.put("feedId", programDescription.getString("id"));
                value.put("description", programDescription.getString("description"));
                // The boolean is stored as integer 1 or 0. A missing "published" throws
                // JSONException and drops the whole batch.
                if (programDescription.getBoolean("published")) {
                    value.put("published", 1);
                } else {
                    value.put("published", 0);
                }
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_FEEDS_URI, values);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
