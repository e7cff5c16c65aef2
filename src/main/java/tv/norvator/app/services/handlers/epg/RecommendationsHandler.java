/*
 * Downloads the current program recommendations and replaces the stored list. loadRecommendations
 * requests the "now" selection and hands the response text to updateReccomendations. That method
 * deletes all existing rows and inserts one row per returned entry with type 0. It then records
 * the refresh time in shared preferences.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class RecommendationsHandler extends DataDownloaderHandler {
	
	public RecommendationsHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void execute() {
		loadRecommendations();
	}
	
	private void loadRecommendations() {
		WebServiceRequest request = new WebServiceRequest("progselection.aspx", mCtx);
		request.addParameter("u", SystemHelper.getDeviceId(mCtx.getApplicationContext()));
		request.addParameter("a", "vft");
		request.addParameter("type", "now");
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
		
		try {
			String response = request.execute();
			updateReccomendations(response);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserting recommendations to the database
	 * @param resp - JSON array from response
	 */
	private void updateReccomendations(String resp) {
		// The delete happens before parsing, so an unparsable response leaves the table empty and
		// the timestamp unchanged.
		mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, null, null);
		
		try {
			JSONArray array = new JSONArray(resp);
			ContentValues[] values = new ContentValues[array.length()];			
			
			for(int i=0; i < array.length(); i++){
				ContentValues value = new ContentValues();
				// Each entry is a positional array of channel name, program name, start, end and
				// icon URL, all read as strings; start and end are stored unconverted.
				JSONArray program = array.getJSONArray(i);
				
				value.put("channelName", program.getString(0));
				value.put("programName", program.getString(1));
				value.put("startTime", program.getString(2));
				value.put("endTime", program.getString(3));
				value.put("iconUrl", program.getString(4));
				
				value.put("type", 0);
				
				values[i] = value;
			}
			
			mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_RECOMMENDATIONS_URI, values);
			
			SharedPreferences.Editor editor = mCtx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit();
			// Written only when every entry parsed and the insert was issued, as milliseconds
			// since the epoch.
			editor.putLong("timestamp", System.currentTimeMillis());
			editor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
