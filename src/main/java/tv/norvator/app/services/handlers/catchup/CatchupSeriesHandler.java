/*
 * Downloads the full catch-up series list, with no filter parameter, and stores it in the series
 * table. execute() calls loadSeries, which sends the request and passes a non-null JSON response
 * to insertToDb. The top-level JSON array is mapped to one row per element and written with a
 * single bulkInsert. Login and network exceptions are printed, and
 * DataDownloaderService.mLoadingChannels is reset in a finally block.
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

public class CatchupSeriesHandler extends DataDownloaderHandler {

    public CatchupSeriesHandler(Context ctx) {
        super(ctx);
    }

    @Override
	public void execute() {
		loadSeries();
	}

	private void loadSeries() {
		WebServiceRequest request = new WebServiceRequest("catchupseries.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        // Only the language, device and "a" parameters are sent, so the server decides which
        // series are returned.
        request.addParameter("a", "vft");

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
            DataDownloaderService.mLoadingChannels = false;
        }
	}

    private void insertToDb(String jsonRes) {
        try{
            // This response uses the keys name, count and posterUrl where the category and channel
            // responses use title, moviescount and poster. The rows fill the same series columns.
            JSONArray mPost = new JSONArray(jsonRes);
            ContentValues[] cValues = new ContentValues[mPost.length()];
            for(int idx = 0; idx < mPost.length(); idx++){
                ContentValues cValue = new ContentValues();
                JSONObject o = mPost.getJSONObject(idx);
                cValue.put("seriesId",o.getString("id"));
                cValue.put("seriesName",o.getString("name"));
                cValue.put("seriesNumPrograms",o.getString("count"));
                cValue.put("posterUrl",o.getString("posterUrl"));

                // Joins category names with ", ": ["Kids", "Music"] becomes "Kids, Music".
                String ct = "";
                JSONArray categories = o.getJSONArray("categories");
                for(int i = 0; i < categories.length(); i++){
                    ct += categories.getString(i);
                    if(i < categories.length()-1){
                        ct += ", ";
                    }
                }

                cValue.put("categories",ct);
                cValue.put("channelName",o.getString("channelname"));

                cValues[idx] = cValue;
            }
            // Reached only when every element parsed. One bad element stops the whole list from
            // being stored.
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_SERIES_URI, cValues);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
