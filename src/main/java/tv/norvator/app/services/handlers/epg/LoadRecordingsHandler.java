/*
 * Downloads the user's recordings and replaces the locally stored list with them. loadRecordings
 * sends a loading broadcast and requests the recording list. updateRecordings turns each entry of
 * the returned JSON object into one row, then deletes the old rows and bulk inserts the new ones.
 * Login and network failures leave the stored recordings as they were.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.ContentValues;
import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class LoadRecordingsHandler extends DataDownloaderHandler {
	

	public LoadRecordingsHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void execute() {
		loadRecordings();
	}
	
	private void loadRecordings() {
		sendLoadingBroadcast(true);
		
		WebServiceRequest request = new WebServiceRequest("pvr.aspx", mCtx);
		request.addParameter("a", "vft");
		request.addParameter("u", SystemHelper.getDeviceId(mCtx));
		request.addParameter("type", "get");
		
		try {
			String resp = request.execute();
			updateRecordings(resp);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
		
		sendLoadingBroadcast(false);
	}
	
	private void updateRecordings(String resp) {
		try {
			JSONObject objects = new JSONObject(resp);
			List<String> names = new LinkedList<String>();
			
			// The object's keys are the recording names. They are collected first so the loop
			// below can pair each index of the values array with one name.
			Iterator<String> iter = objects.keys();
			while (iter.hasNext()) {
				names.add(iter.next().toString());
			}
			
			ContentValues[] values = new ContentValues[objects.length()];
			
			for(int i=0; i < values.length; i++) {
				ContentValues value = new ContentValues();
				String name = names.get(i);
				
				JSONObject ob = objects.getJSONObject(name);
				
				value.put("recName", name);
				value.put("recId", ob.getInt("id"));
				// taskKey is optional and becomes -1 when missing; a missing required field aborts
				// the whole update through the catch.
				value.put("taskKey", ob.optInt("taskKey", -1));
				value.put("recChannelName", ob.getString("channelName"));
				value.put("recProgramTitle", ob.getString("programTitle"));
				// Booleans are stored as the strings "1" and "0", as is watched below.
				if (ob.getBoolean("cas")) {
					value.put("cas", "1");
				} else {
					value.put("cas", "0");
				}
				value.put("recStartTime", ob.getLong("startTime"));
				value.put("stopTime", ob.getLong("stopTime"));
				value.put("recLocId", ob.getString("locId"));
				value.put("duration", ob.getInt("duration"));
				value.put("stopMarker", ob.getInt("stopMarker"));
				if (ob.getBoolean("watched")) {
					value.put("watched", "1");
				} else {
					value.put("watched", "0");
				}

				values[i] = value;
			}

			// The delete runs only after every entry parsed, because a JSONException from any
			// entry jumps to the catch first. The selection removes all rows whose _id is not -1.
			mCtx.getContentResolver().delete(EpgDataAccess.CONTENT_RECORDINGS_URI, "_id != ?", new String[] {"-1"});
			mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_RECORDINGS_URI, values);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
