/*
 * Fetches replay programme recommendations for this device and locale and replaces the stored
 * recommendations with them. After a successful parse and insert, it saves the current time in
 * shared preferences. It sends no loading broadcasts. Login or network failures leave both the
 * stored rows and the timestamp as they were.
 */
package tv.norvator.app.services.handlers.replay;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 *  Handler for loading the replay recommendations <br/>
 *
 */
public class LoadReplayrecommendationshandler extends DataDownloaderHandler {

    public LoadReplayrecommendationshandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadRecommendations();
    }

    /**
     * Loads recommendations from server
     */
    private void loadRecommendations() {
        WebServiceRequest httpRequest = new WebServiceRequest("progselection.aspx", mCtx);
        httpRequest.addParameter("u", SystemHelper.getDeviceId(mCtx));
        httpRequest.addParameter("a", "vft");
        httpRequest.addParameter("type", "replay");
        httpRequest.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        try {
            String resp = httpRequest.execute();
            updateReccomendations(resp);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates reccomendations in DB
     *
     * @param resp string containing recommendation data
     */
    private void updateReccomendations(String resp) {

        // Clearing happens before parsing, so a reply that is not a JSON array leaves no
        // recommendations and writes no new timestamp.
        mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, null, null);
        try {
            JSONArray result = new JSONArray(resp);
            ContentValues[] values = new ContentValues[result.length()];
            for (int i = 0; i < result.length(); i++) {
                ContentValues cv = new ContentValues();
                // Each entry is a positional array: index 0 is the channel, 1 the programme, 2 the
                // start, 3 the end and 4 the icon URL. For example, ["A","News","100","200","i"]
                // becomes one row, with both times kept as strings.
                JSONArray arr = result.getJSONArray(i);
                cv.put("channelName", arr.getString(0));
                cv.put("programName", arr.getString(1));
                cv.put("startTime", arr.getString(2));
                cv.put("endTime", arr.getString(3));
                cv.put("iconUrl", arr.getString(4));
                // Every row inserted from this reply gets type 1.
                cv.put("type", 1);
                values[i] = cv;
            }
            mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI,
                    values);
            SharedPreferences mPrefs = mCtx.getSharedPreferences("kSharedPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            // The timestamp is written only after the bulk insert, so it marks the last refresh
            // that completed. commit writes synchronously before returning.
            ed.putLong("timestamp", System.currentTimeMillis());
            ed.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
