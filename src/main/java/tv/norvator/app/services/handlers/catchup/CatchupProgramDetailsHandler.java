/*
 * Fetches the long description of one catch-up program from catchupdetails.aspx and writes it into
 * the existing program row behind CatchupDataAccess.CONTENT_PROGRAMS_URI. The program is chosen by
 * the movie id passed to the constructor. The response is a single JSON object whose id and
 * description are used for an update. No row is inserted, so a program that is not already stored
 * gets no details.
 */
package tv.norvator.app.services.handlers.catchup;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class CatchupProgramDetailsHandler extends DataDownloaderHandler {

    private String mMovieId;

    public CatchupProgramDetailsHandler(Context ctx, String movieId) {
        super(ctx);
        mMovieId = movieId;
    }

    @Override
    public void execute() {
        loadDetails();
    }

    private void loadDetails() {
        WebServiceRequest request = new WebServiceRequest("catchupdetails.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        // The program requested, sent as "m".
        request.addParameter("m", mMovieId);
        try {
            String result = request.execute();
            if (result != null) {
                insertToDb(result);
            }
        } catch (NotLoggedInException ex) {
            // Login and network failures are only printed, and the stored program row stays
            // unchanged.
            ex.printStackTrace();
        } catch (NetworkUnavailableException ex) {
            ex.printStackTrace();
        }
    }

    private void insertToDb(String input) {
        try {
            JSONObject jsonDetails = new JSONObject(input);
            ContentValues value = new ContentValues();
            value.put("id", jsonDetails.getString("id"));
            value.put("description", jsonDetails.getString("description"));

            // The row is matched on the id from the response, not on mMovieId. When no stored row
            // has that id, the update changes nothing.
            mCtx.getContentResolver().update(CatchupDataAccess.CONTENT_PROGRAMS_URI, value, "id = ? ", new String[] { value.getAsString("id") });

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
