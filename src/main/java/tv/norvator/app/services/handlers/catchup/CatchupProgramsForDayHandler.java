/*
 * Downloads the catch-up programs for one day and writes them to the programs table. execute()
 * passes the stored day to loadProgramsForDay, which sends the request and forwards a non-null
 * response to insertToDb. The response is a JSON object whose "content" array holds one program
 * per element. Each element becomes a ContentValues row, and all rows go in with one bulkInsert.
 * Login and network exceptions are only printed, and the shared mLoadingChannels flag is cleared
 * in a finally block.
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

public class CatchupProgramsForDayHandler extends DataDownloaderHandler {

    /**
     * Day value sent as "d" in decimal form: 5 becomes "5".
     */
    private long mDay;

    public CatchupProgramsForDayHandler(Context ctx, long day) {
        super(ctx);
        this.mDay = day;
    }

    @Override
	public void execute() {
		loadProgramsForDay(mDay);
	}

	private void loadProgramsForDay(long day) {
		WebServiceRequest request = new WebServiceRequest("catchupforday.aspx", mCtx);
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
        request.addParameter("u", SystemHelper.getDeviceId(mCtx));
        request.addParameter("a", "vft");
        request.addParameter("d", day + "");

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

            // Unlike the series responses, the list sits under the "content" key, so a bare array
            // here throws JSONException and nothing is stored.
            JSONObject mainContent = new JSONObject(jsonRes);
            JSONArray mPost = mainContent.getJSONArray("content");
            ContentValues[] cValues = new ContentValues[mPost.length()];

            for (int idx = 0; idx < mPost.length(); idx++) {
                JSONObject o = mPost.getJSONObject(idx);
                ContentValues cValue = new ContentValues();
                cValue.put("id",o.getString("id"));
                cValue.put("title",o.getString("title"));
                cValue.put("shortDescription",o.getString("shortdescription"));
                // The description is not read from the response. It is stored empty, and only the
                // short description is filled.
                cValue.put("description","");
                cValue.put("poster",o.getString("poster"));
                cValue.put("channelName",o.getString("channelname"));
                // getLong makes airdate and duration numeric columns. A value that cannot be read
                // as a number throws and cancels the whole batch.
                cValue.put("airdate",o.getLong("airdate"));
                cValue.put("duration",o.getLong("duration"));

                // Category names are joined with ", ": ["Film", "Kids"] gives "Film, Kids", and an
                // empty list gives "".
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

                // Day listings mark every program as not recommended (0). The feed and series
                // handlers store 1 here.
                cValue.put("recommended",0);

                cValues[idx] = cValue;
            }

            // Runs only after every element has parsed, so the insert is all or nothing with
            // respect to JSON errors.
            mCtx.getContentResolver().bulkInsert(CatchupDataAccess.CONTENT_PROGRAMS_URI, cValues);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
