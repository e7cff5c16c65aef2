/*
 * Downloads the catch-up programs of one series and writes them to the programs table, flagged
 * recommended = 1. execute() calls loadForSerise, which sends the request and forwards a non-null
 * JSON response to insertToDb. The response is an object whose "content" array holds the programs.
 * These are mapped to ContentValues rows and written with a single bulkInsert, with no update of
 * existing rows first. Login and network exceptions are printed and swallowed, and the shared
 * mLoadingChannels flag is always reset.
 */
package tv.norvator.app.services.handlers.catchup;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class CatchupProgramsForSeriesHandler extends DataDownloaderHandler {

    /**
     * Series id sent as "s" in decimal form: 42 becomes "42".
     */
    private int mSeriesId;

    public CatchupProgramsForSeriesHandler(Context ctx, int seriesId) {
        super(ctx);
        this.mSeriesId = seriesId;
    }

    @Override
	public void execute() {
		loadForSerise();
	}

	private void loadForSerise() {
		WebServiceRequest request = new WebServiceRequest("catchupforseries.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("s", mSeriesId + "");

		try {
			final String jsonRes = request.execute();
			// A null response ends the method without touching the table.
			if (jsonRes != null) {
				insertToDb(jsonRes);
			}

		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		} finally {
            DataDownloaderService.mLoadingChannels = false;
        }
	}

    /**
     * Rows are collected first, so any missing key or wrong type throws JSONException before
     * bulkInsert and nothing is written.
     */
    private void insertToDb(String jsonRes) {
        try{
            JSONObject mainContent = new JSONObject(jsonRes);
            JSONArray mPost = mainContent.getJSONArray("content");
            ContentValues[] cValues = new ContentValues[mPost.length()];
            for (int idx = 0; idx < mPost.length(); idx++) {
                JSONObject o = mPost.getJSONObject(idx);
                ContentValues cValue = new ContentValues();
                cValue.put("id",o.getString("id"));
                cValue.put("title",o.getString("title"));
                cValue.put("shortDescription",o.getString("shortdescription"));
                cValue.put("description","");
                cValue.put("poster",o.getString("poster"));
                cValue.put("channelName",o.getString("channelname"));
                cValue.put("airdate",o.getLong("airdate"));
                cValue.put("duration",o.getLong("duration"));
                // ["Drama"] gives "Drama", ["Drama", "Crime"] gives "Drama, Crime", and an empty
                // array gives "".
                String ct = "";
                JSONArray categories = o.getJSONArray("categories");
                for(int i=0;i<categories.length();i++){
                    ct += categories.getString(i);
                    if(i<categories.length()-1){
                        ct += ", ";
                    }
                }
                cValue.put("categories",ct);
                // seriesid and the other ids come from each element, not from mSeriesId, so the
                // rows carry whatever series the server returns.
                cValue.put("seriesId",o.getLong("seriesid"));
                cValue.put("seriesName",o.getString("seriesname"));
                cValue.put("seasonId",o.getString("seasonid"));
                cValue.put("seasonName",o.getString("seasonname"));
                // episodeno is read with getString here, so it goes into ContentValues as text.
                // The day and feed handlers read it with getLong.
                cValue.put("episodeNo",o.getString("episodeno"));
                // Series programs count as recommended, like feed programs, unlike day listings.
                cValue.put("recommended",1);
                cValues[idx] = cValue;
            }

            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_PROGRAMS_URI, cValues);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
