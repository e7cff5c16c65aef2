/*
 * Refreshes the newest-movies table from a capi.aspx "moviesByFeedName" request with feed
 * "newest", optionally scoped to the owner returned by Utils.getVodOwner. Every row is deleted
 * first. Each JSON object then becomes one row that carries two prices computed from the same
 * deals string, and its deals are also written through VodUtils.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodNewestHandler extends DataDownloaderHandler {
    /**
     * Read once in the constructor, so only a handler created afterwards sees a changed owner.
     */
    String mOwner;
    /**
     * Passed as the "cs" parameter in decimal form.
     */
    private final long mask = 2147536475L;

    public VodNewestHandler(Context ctx) {
        super(ctx);
        mOwner=Utils.getVodOwner(ctx);
    }

    @Override
    public void execute() {
        loadVodNewest();
    }

    private void loadVodNewest() {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("z", "moviesByFeedName");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx.getApplicationContext()));
        request.addParameter("a", "vft");
        request.addParameter("v", "3");
        request.addParameter("cs", mask + "");
        request.addParameter("f", "newest");
        // A null owner leaves out "os" altogether instead of sending an empty value.
        if (mOwner != null) {
            request.addParameter("os", mOwner);
        }

        try {
            String response = request.execute();
            insertVodNewest(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void insertVodNewest(String resp) {
        // The null selection removes every row, so a failed parse afterwards leaves the table
        // empty.
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_NEWEST, null, null);
        try {
            JSONArray array = new JSONArray(resp);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                JSONObject program = array.getJSONObject(i);
                value.put("vodId", program.getString("id"));
                value.put("vodIconUrl", program.optString("poster"));
                value.put("vodTitle", program.getString("title"));
                // optString makes "deals" optional here; a missing value is passed on as an empty
                // string. false gives the current price; true gives the regular price stored below.
                value.put("vodPrice", VodUtils.getPriceFromDeals(program.optString("deals"), false));
                // optLong gives 0 when year or duration is missing.
                value.put("vodYear", program.optLong("year"));
                value.put("vodDuration", program.optLong("duration"));
                value.put("vodRegularPrice", VodUtils.getPriceFromDeals(program.optString("deals"), true));
                values[i] = value;

                // A JSON error in a later entry stops the loop, so deals already written for
                // earlier entries stay in the database while no newest rows are inserted.
                String deals = program.optString("deals");
                if (deals != null && !deals.contentEquals("")) {
                    VodUtils.insertDealsToDB(mCtx, deals, program.getString("id"));
                }

            }
            // An empty response array skips bulkInsert, which leaves the table empty after the
            // delete.
            if (values.length > 0) {
                mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_NEWEST, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
