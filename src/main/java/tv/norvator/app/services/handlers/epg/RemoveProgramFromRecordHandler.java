/*
 * Asks the server to delete one recording, identified by the id given to the constructor, and
 * reloads the recordings list when the server confirms. The id goes in a JSON body, and the device
 * id and the delete type go as request parameters. Loading broadcasts wrap the whole call, and
 * failures are only logged.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 *  Handler for removing a program from recording <br/>
 *
 */
public class RemoveProgramFromRecordHandler extends DataDownloaderHandler {
    private String mRecordingId;

    public RemoveProgramFromRecordHandler(Context ctx, String recordingId) {
        super(ctx);
        mRecordingId = recordingId;
    }

    @Override
    public void execute() {
        removeProgramFromRecord(mRecordingId);
    }

    /**
     * request server to remove program from recording
     *
     * @param recordingId id for locating the recording
     */
    private void removeProgramFromRecord(String recordingId) {
        sendLoadingBroadcast(true);
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("id", recordingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jBody.toString();
        WebServiceRequest httpRequest = new WebServiceRequest("pvr.aspx", body, mCtx);
        httpRequest.addParameter("a", "vft");
        httpRequest.addParameter("u", SystemHelper.getDeviceId(mCtx));
        httpRequest.addParameter("type", "delete");
        try {
            String result = httpRequest.execute();
            // The server may answer ok either bare or as a JSON string literal, so both forms
            // count as success. Any other reply leaves the recordings untouched.
            if (result.equals("ok") || result.equals("\"ok\"")) {
                // The recordings are fetched again rather than edited locally, so the stored list
                // follows the server's state after the delete.
                new LoadRecordingsHandler(mCtx).execute();
            }
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
        sendLoadingBroadcast(false);
    }
}
