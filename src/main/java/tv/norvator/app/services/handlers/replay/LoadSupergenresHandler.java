/*
 * Downloads the list of supergenre names and rebuilds the stored supergenre table from it. Each
 * name is stored with its position in the reply as its id, so the ids follow the server's
 * ordering. Login and network failures are logged and leave the table as it was.
 */
package tv.norvator.app.services.handlers.replay;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 *
 * Handler for loading the supergenres <br/>
 *
 */
public class LoadSupergenresHandler extends DataDownloaderHandler {

    public LoadSupergenresHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadSupergenres();
    }

    /**
     * Loads supergenres from server
     */
    private void loadSupergenres() {
        WebServiceRequest httpRequest = new WebServiceRequest("supergenre.aspx", mCtx);
        httpRequest.addParameter("a", "vft");
        httpRequest.addParameter("u", SystemHelper.getDeviceId(mCtx));
        try {
            String resp = httpRequest.execute();
            insertSupergenres(resp);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts supergenres in DB
     *
     * @param resp string containing supergenre data
     */
    private void insertSupergenres(String resp) {
        // The table is emptied before parsing, so a malformed reply leaves it empty.
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_SUPERGENRES_URI, null, null);
        try {
            JSONArray result = new JSONArray(resp);
            ContentValues[] values = new ContentValues[result.length()];
            for (int i = 0; i < result.length(); i++) {
                ContentValues cv = new ContentValues();
                // Entries are read as plain strings. For ["Film","Sport"], Film gets id 0 and
                // Sport gets id 1.
                String arr = result.getString(i);
                cv.put("supergenreId", i);
                cv.put("supergenreName", arr);
                values[i] = cv;
            }
            // An empty array still clears the table above, but the insert call is skipped.
            if (values.length > 0) {
                mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_SUPERGENRES_URI, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
