/*
 * Downloads the catch-up programs of one feed and stores them in the programs table, each flagged
 * recommended = 1. execute() calls load4Feed, which sends the request and passes a non-null
 * response to insertToDb. insertToDb reads the "content" array of the response object into
 * ContentValues rows. It first updates any stored program with the same id, then bulk-inserts the
 * whole batch. Login and network exceptions are printed. The shared
 * DataDownloaderService.mLoadingChannels flag is reset in a finally block.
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

public class CatchupProgramsForFeedHandler extends DataDownloaderHandler {

    /**
     * Feed identifier sent unchanged as the "f" parameter.
     */
    private String mFeedId;

    public CatchupProgramsForFeedHandler(Context ctx, String feedId) {
        super(ctx);
        this.mFeedId = feedId;
    }

    @Override
	public void execute() {
		load4Feed();
	}

	private void load4Feed() {
		WebServiceRequest request = new WebServiceRequest("catchupforfeed.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        // Passed without string concatenation, unlike the numeric ids in the other handlers.
        request.addParameter("f", mFeedId);

		try {
			final String jsonRes = request.execute();
			if (jsonRes != null) {
				// A null response skips both the updates and the insert.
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
     * JSON parsing finishes before any write, so a JSONException leaves the table unchanged. Once
     * writing starts, every row gets an update and then takes part in the insert.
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

                // Produces "A, B" for ["A", "B"], and "" for an empty array.
                String ct = "";
                JSONArray categories = o.getJSONArray("categories");
                for(int i=0;i<categories.length();i++){
                    ct += categories.getString(i);
                    if(i<categories.length()-1){
                        ct += ", ";
                    }
                }

                cValue.put("categories",ct);
                cValue.put("seriesId",o.getLong("seriesid"));
                cValue.put("seriesName",o.getString("seriesname"));
                cValue.put("seasonId",o.getString("seasonid"));
                cValue.put("seasonName",o.getString("seasonname"));
                cValue.put("episodeNo",o.getLong("episodeno"));

                // Feed programs are flagged recommended. The update below also sets the flag on
                // copies that were stored earlier with 0, for example by the day handler.
                cValue.put("recommended",1);

                cValues[idx] = cValue;
            }

            // Update programs already stored before inserting the batch
            for (int idx = 0; idx < cValues.length; idx++) {
                // Matches on the id column with the id string from the same row. When no row has
                // that id, the update changes nothing and the row is left for bulkInsert.
                mCtx.getContentResolver().update(CatchupDataAccess.CONTENT_PROGRAMS_URI, cValues[idx], "id = ? ", new String[]{cValues[idx].getAsString("id")});
            }

            // The complete batch is inserted, including the rows that were just updated.
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_PROGRAMS_URI, cValues);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
