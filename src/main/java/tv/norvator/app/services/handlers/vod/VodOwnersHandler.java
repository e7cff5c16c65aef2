/*
 * Replaces the owners table with the owner list from capi.aspx. It uses the same request
 * parameters and the same flag bit test as the owner step of VodFavouritesMoviesHandler. Because
 * only matching owners are kept, the row count is not known up front, so the rows are collected in
 * a list before the bulk insert.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodOwnersHandler extends DataDownloaderHandler {

    public VodOwnersHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadOwners();
    }

    private void loadOwners() {
        WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
        request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("z", "owners");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("v", "3");
        try {
            String response = request.execute();
            insertVodOwners(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    private void insertVodOwners(String resp) {
        // Every row whose _id is not -1 is deleted before parsing, so a failed parse leaves the
        // table empty.
        mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_OWNERS_URI,
                "_id != ? ", new String[]{"-1"});
        try {
            JSONArray array = new JSONArray(resp);
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                JSONObject owner = array.getJSONObject(i);
                // The flag string is parsed once and stored as an int: "5" keeps the owner with
                // flag 5, while "4" drops it because 4 & 1 is 0.
                int flagInt = Integer.parseInt(owner.getString("flag"));
                // only owners whose flag has bit 1 set are stored
                if ((flagInt & 1) != 0x0) {
                    value.put("id", owner.getString("id"));
                    value.put("name", owner.getString("name"));
                    value.put("flag", flagInt);
                    // optString gives "" when the owner has no image.
                    value.put("imageUrl", owner.optString("image"));
                    valuesList.add(value);
                }
            }
            // Sizing the array to the list copies exactly the kept owners; an empty list sends a
            // zero-length array to bulkInsert.
            ContentValues[] values = new ContentValues[valuesList.size()];
            valuesList.toArray(values);
            mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_OWNERS_URI, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
