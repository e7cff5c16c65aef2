/*
 * Downloads the catch-up series for one category from the web service and stores them in the
 * series table. execute() builds the request, and a non-null JSON response goes to insertToDb.
 * insertToDb reads a top-level JSON array and turns each element into one ContentValues row for a
 * single bulkInsert. Login and network failures are only printed. The static
 * DataDownloaderService.mLoadingChannels flag is reset to false whichever way the request ends.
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

public class CatchupProgramsForCategoryHandler extends DataDownloaderHandler {

    /**
     * Category sent as the "c" parameter, fixed at construction.
     */
    private String mCategoryName;

    public CatchupProgramsForCategoryHandler(Context ctx, String categoryName) {
        super(ctx);
        this.mCategoryName = categoryName;
    }

    @Override
	public void execute() {
		loadProgramsForCategory(mCategoryName);
	}

	private void loadProgramsForCategory(String categoryName) {
		WebServiceRequest request = new WebServiceRequest("catchupforcategory.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        // Appending "" turns a null category into the literal text "null" instead of failing at
        // this point.
        request.addParameter("c", categoryName + "");

		try {
			final String jsonRes = request.execute();
			if (jsonRes != null) {
				insertToDb(jsonRes);
			}
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		} finally {
            // A finally block, so the shared flag is cleared even when an uncaught exception
            // leaves the method.
            DataDownloaderService.mLoadingChannels = false;
        }
	}

    /**
     * Every row is built before the one bulkInsert, so a JSONException from any missing key or
     * non-object element drops the whole batch. An empty array leads to an insert of zero rows.
     */
    private void insertToDb(String jsonRes) {
        try{
            JSONArray mPost = new JSONArray(jsonRes);
            ContentValues[] cValues = new ContentValues[mPost.length()];
            for (int idx = 0; idx < mPost.length(); idx++) {
                JSONObject o = mPost.getJSONObject(idx);
                ContentValues cValue = new ContentValues();
                cValue.put("seriesId",o.getString("id"));
                cValue.put("seriesName",o.getString("title"));
                cValue.put("seriesNumPrograms",o.getString("moviescount"));
                cValue.put("posterUrl",o.getString("poster"));
                cValue.put("channelName",o.getString("channelname"));

                // Joins the names with ", " and no trailing separator: ["Drama", "Kids"] gives
                // "Drama, Kids", and an empty array gives "".
                String ct = "";
                JSONArray categories = o.getJSONArray("categories");
                for(int i=0;i<categories.length();i++){
                    ct += categories.getString(i);
                    if(i<categories.length()-1){
                        ct += ", ";
                    }
                }

                cValue.put("categories",ct);

                cValues[idx] = cValue;
            }
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_SERIES_URI, cValues);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
