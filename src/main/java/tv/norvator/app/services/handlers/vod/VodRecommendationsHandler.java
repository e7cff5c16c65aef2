/*
 * Refreshes the recommendations table from a capi.aspx "recommend" request, optionally limited to
 * the owner from Utils.getVodOwner. fromJson turns each JSON object into a VodRecommendedItem, and
 * that item's fields are copied into a row. The deals string is then read straight from the same
 * JSON object and stored through VodUtils. The table is emptied before parsing and refilled only
 * if the response holds at least one entry.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.VodRecommendedItem;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodRecommendationsHandler extends DataDownloaderHandler {

    /**
     * Captured at construction; a null value means no "os" parameter is sent.
     */
    private String mOwner;
    /**
     * Sent as the "cs" parameter in decimal digits.
     */
    private long mMask = 2147484763L;

    public VodRecommendationsHandler(Context ctx) {
        super(ctx);
        mOwner=Utils.getVodOwner(ctx);
    }

    @Override
    public void execute() {
        loadVodRecomm();
    }

    private void loadVodRecomm() {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("z", "recommend");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("m", "v");
        request.addParameter("v", "3");
        request.addParameter("cs", mMask + "");

        if (mOwner != null) {
            request.addParameter("os", mOwner);
        }
        try {
            String response = request.execute();
            insertVodRecommendations(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void insertVodRecommendations(String resp) {
        // The null selection deletes every row, so a parse failure from here on leaves the table
        // empty.
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, null, null);
        try {
            JSONArray array = new JSONArray(resp);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                // The object at i is fetched again below for its deals, since none of the fields
                // copied here is the deals string.
                VodRecommendedItem item = VodRecommendedItem.fromJson(array.getJSONObject(i));
                value.put("vodId", item.mMovieId);
                value.put("vodIconUrl", item.mCoverUrl);
                value.put("vodTitle", item.mTitle);
                value.put("vodPrice", item.mPrice);
                value.put("vodYear", item.mYear);
                value.put("vodDuration", item.mDuration);
                value.put("vodGenre", item.mGenres);
                value.put("vodRegularPrice", item.mRegularPrice);
                values[i] = value;

                String deals = array.getJSONObject(i).optString("deals");
                if (deals != null && !deals.contentEquals("")) {
                    VodUtils.insertDealsToDB(mCtx, deals, item.mMovieId);
                }
            }
            // A zero-length response skips bulkInsert.
            if (values.length > 0) {
                mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
