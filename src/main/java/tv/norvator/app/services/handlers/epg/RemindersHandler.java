/*
 * Downloads the user's reminders from the server and replaces the stored reminder rows with them.
 * execute does the whole job on the caller's thread: it sends a loading broadcast, makes the
 * request, clears and refills the table, then clears the loading flag. Login and network failures
 * are only logged, and the table is then left as it was.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.ContentValues;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 *  Handler for getting the reminders <br/>
 *
 */
public class RemindersHandler extends DataDownloaderHandler {

    public RemindersHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadReminders();
    }

    /**
     * Loads reminders from server
     */
    private void loadReminders() {
        // The matching false broadcast at the end is still sent when the request throws either of
        // the two caught exceptions.
        sendLoadingBroadcast(true);
        WebServiceRequest httpRequest = new WebServiceRequest("reminders.aspx", mCtx);
        try {
            String resp = httpRequest.execute();
            updateReminders(resp);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
        sendLoadingBroadcast(false);
    }

    /**
     * updates reminders in DB
     *
     * @param resp string containing reminder data
     */
    private void updateReminders(String resp) {
        // Rows are deleted before parsing, so a reply that is not a JSON object leaves the
        // reminder table empty.
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_REMINDERS_URI, null, null);
        try {
            JSONObject obj = new JSONObject(resp);
            // Each top-level key is one reminder, so sizing the array by the key count means every
            // slot gets filled.
            ContentValues[] values = new ContentValues[obj.length()];
            int i = 0;
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                ContentValues contentValue = new ContentValues();
                String name = iter.next();
                JSONObject reminder = obj.getJSONObject(name);
                contentValue.put("channelName", reminder.getString("channelName"));
                contentValue.put("date", reminder.getLong("date"));
                // The key itself becomes the name. For example,
                // {"News":{"channelName":"A","date":5,"lookupId":"x"}} gives one row with name
                // News, channelName A, date 5 and lookupId x.
                contentValue.put("name", name);
                contentValue.put("lookupId", reminder.getString("lookupId"));
                values[i] = contentValue;
                i++;
            }
            mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_REMINDERS_URI, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
