/*
 * Downloads the catch-up series shown on one channel and stores them in the series table.
 * execute() sends the request, and a non-null JSON response is handed to insertToDb. insertToDb
 * maps each element of a top-level JSON array to a series row and writes them all with one
 * bulkInsert. Login and network exceptions are printed and swallowed. A finally block always
 * resets the shared DataDownloaderService.mLoadingChannels flag.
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

public class CatchupProgramsForChannelHandler extends DataDownloaderHandler {

    /**
     * Channel name sent as the "c" parameter, set once in the constructor.
     */
    private String mChannelName;

    public CatchupProgramsForChannelHandler(Context ctx, String channelName) {
        super(ctx);
        this.mChannelName = channelName;
    }

    @Override
	public void execute() {
		loadProgramsForChannel(mChannelName);
	}

	private void loadProgramsForChannel(String channelName) {
		WebServiceRequest request = new WebServiceRequest("catchupforchannel.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        // The same "c" key as the category request, here carrying a channel name. A null name
        // becomes the text "null".
        request.addParameter("c", channelName + "");

		try {
			final String jsonRes = request.execute();
			// With no response body nothing is parsed or written.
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
     * The JSON is parsed fully before writing, so one malformed element leaves the table
     * untouched. seriesNumPrograms keeps the count as a string because getString is used.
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

                // ["News"] gives "News", and ["News", "Sport"] gives "News, Sport".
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
