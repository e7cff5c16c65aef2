/*
 * Downloads the feed list from feeds.aspx with no extra parameters and bulk-inserts one row per
 * feed into the feeds table. Unlike the other handlers in this package it deletes nothing first,
 * so the new rows are added to whatever the table already holds.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class VodFeedsHandler extends DataDownloaderHandler {

    public VodFeedsHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        loadVodFeeds();
    }

    private void loadVodFeeds() {
        WebServiceRequest request = new WebServiceRequest("feeds.aspx", mCtx);
        try {
            String response = request.execute();
            insertVodFeeds(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element is a two-item array read by position, id first and then name: ["7","Drama"]
     * gives feedId "7" and feedName "Drama". A JSON error stops the method before bulkInsert, so
     * one bad entry means no rows are added at all.
     */
    private void insertVodFeeds(String resp) {
        try {
            JSONArray array = new JSONArray(resp);
            ContentValues[] values = new ContentValues[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ContentValues value = new ContentValues();
                JSONArray category = array.getJSONArray(i);
                value.put("feedId", category.getString(0));
                value.put("feedName", category.getString(1));
                values[i] = value;
            }
            mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_FEEDS_URI, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
