/*
 * Fetches the catch-up channel names from catchupchannels.aspx and replaces everything behind
 * CatchupDataAccess.CONTENT_CHANNELS_URI with them. execute sends the request synchronously with
 * locale, device id and a fixed "a" value. A non-null response is parsed as a JSON array of
 * strings and bulk-inserted. DataDownloaderService.mLoadingChannels is cleared however
 * loadChannels ends.
 */
package tv.norvator.app.services.handlers.catchup;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class CatchupChannelsHandler extends DataDownloaderHandler {

    public CatchupChannelsHandler(Context avContext) {
        super(avContext);
    }

    @Override
    public void execute() {
        loadChannels();
    }

    private void loadChannels() {
        WebServiceRequest request = new WebServiceRequest("catchupchannels.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        try {
            // A login or network exception is only printed; insertToDb is then skipped, so the
            // stored channels stay as they were.
            String result = request.execute();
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
        // The rows are deleted before parsing, so a response that is not a valid JSON array leaves
        // the table empty rather than keeping the old list.
        mCtx.getContentResolver().delete(CatchupDataAccess.CONTENT_CHANNELS_URI, null, null);

        try {
            JSONArray array = new JSONArray(input);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                // channelIndex keeps the server's order: the first name gets 0, the second 1, and
                // so on.
                value.put("channelIndex", i);
                array.getString(i);
                value.put("name", array.getString(i));
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_CHANNELS_URI, values);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
