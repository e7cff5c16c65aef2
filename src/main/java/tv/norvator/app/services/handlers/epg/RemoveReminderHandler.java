/*
 * Deletes a reminder on the server by its lookup id. Once the server confirms, it removes the
 * matching local row and reloads all reminders. Failures are logged and leave local data
 * untouched.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Handler for removing a reminder <br/>
 *
 */
public class RemoveReminderHandler extends DataDownloaderHandler {

    private String mLocId;

    public RemoveReminderHandler(Context ctx, String locId) {
        super(ctx);
        mLocId = locId;
    }

    @Override
    public void execute() {
        removeReminder(mLocId);
    }

    /**
     * Removes reminder from server and DB
     *
     * @param reminderLookupId lookup Id of the reminder
     */
    public final void removeReminder(String reminderLookupId) {
        sendLoadingBroadcast(true);
        JSONObject jBody = new JSONObject();
        try {
            // This endpoint reads the id from the removeId field of the body.
            jBody.put("removeId", reminderLookupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jBody.toString();
        WebServiceRequest httpRequest = new WebServiceRequest("remind.aspx", body, mCtx);
        try {
            String result = httpRequest.execute();
            if (result.equals("ok") || result.equals("\"ok\"")) {
                // The row is removed by lookupId straight away, so it is already gone locally
                // before the reload below runs.
                mCtx.getContentResolver()
                        .delete(EpgDataAccess.CONTENT_REMINDERS_URI, "lookupId"
                                + " =?", new String[]{reminderLookupId});
                // The nested handler sends its own true and false loading broadcasts, so listeners
                // see a false before the final one from this method.
                new RemindersHandler(mCtx).execute();
            }
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
        sendLoadingBroadcast(false);
    }
}
