/*
 * Fetches per-day catch-up program counts for a time window from catchupdays.aspx and replaces the
 * days table behind CatchupDataAccess.CONTENT_DAYS_URI. The window starts at the constructor's
 * "from" value and ends at the moment of the request. A non-null response is parsed as a JSON
 * array of objects and bulk-inserted, and DataDownloaderService.mLoadingChannels is cleared when
 * loading ends.
 */
package tv.norvator.app.services.handlers.catchup;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;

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

public class CatchupDaysHandler extends DataDownloaderHandler {

    /**
     * Start of the requested window, in milliseconds since the epoch, sent as "f".
     */
    private long mFrom;

    public CatchupDaysHandler(Context ctx) {
        super(ctx);
        // Date(0) is the epoch, so this constructor asks for every day from 0 up to now.
        mFrom = new Date(0).getTime();
    }

    public CatchupDaysHandler(Context ctx, long from) {
        super(ctx);
        mFrom = from;
    }

    @Override
    public void execute() {
        loadDays();
    }

    private void loadDays() {
        WebServiceRequest request = new WebServiceRequest("catchupdays.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("f", "" + mFrom);
        // The end "t" is read when the request is built, so each run's window ends at the time it
        // runs.
        request.addParameter("t", "" + System.currentTimeMillis());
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
            // The same flag the other catch-up handlers clear, reset here even when the request
            // threw.
            DataDownloaderService.mLoadingChannels = false;
        }
    }

    private void insertToDb(String input) {
        // Deleted before parsing: a malformed response leaves no day rows at all.
        mCtx.getContentResolver().delete(CatchupDataAccess.CONTENT_DAYS_URI, null, null);

        try {
            JSONArray array = new JSONArray(input);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject catchupDay = array.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("date", catchupDay.getLong("date"));
                // The server field "count" is stored as numPrograms. An object missing "date" or
                // "count" throws JSONException, which skips the bulk insert for the whole array
                // after the delete.
                value.put("numPrograms", catchupDay.getLong("count"));

                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_DAYS_URI, values);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
