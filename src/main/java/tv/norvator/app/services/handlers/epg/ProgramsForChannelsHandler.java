/*
 * Downloads EPG programs for a set of channels over a time window and inserts them through the
 * content provider. It shares two pieces of state with DataDownloaderService. mProgramsLoading
 * counts running loads. mChannelsWithPrograms maps each channel id to the start times already
 * requested, so a channel is skipped when the same start time was asked for before. Channels are
 * marked before the request and unmarked if it fails. A changed channel generation clears the
 * database, that map and the channels-loaded flag. Loading broadcasts with the program reason
 * bracket each call.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.receivers.LoadingReceiver;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class ProgramsForChannelsHandler extends DataDownloaderHandler {
	
	/**
	 * The fields hold the constructor arguments until execute runs. A value of -1 for the times or
	 * the limit selects the defaults described on loadProgramsForChannels.
	 */
	private long mStartTime;
	private long mEndTime;
	
	private int mLimit;
	
	private String[] mChannelsId;
	
	public ProgramsForChannelsHandler(Context ctx, String[] channelsId, long startTime, long endTime, int limit) {
		super(ctx);
		
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mLimit = limit;
		this.mChannelsId = channelsId;
	}

	@Override
	public void execute() {
		loadProgramsForChannels(mChannelsId, mStartTime, mEndTime, mLimit);
	}
	
	/**
	 * Loads programs for certain channels from backend
	 * @param channelsId - channels Id
	 * @param startTime - start of the requested range in milliseconds since January 1, 1970 (UTC). If -1, the start time is derived from the current system time.
	 * @param endTime - end of the requested range in milliseconds since January 1, 1970 (UTC). If -1, startTime plus 24 hours is used.
	 * @param limit - maximum number of programs to be returned in the answer; -1 for no limit.
	 */
	private void loadProgramsForChannels(String[] channelsId, long startTime, long endTime, int limit) {
		// Incremented first; both exits below decrement it and clamp it at zero.
		DataDownloaderService.mProgramsLoading++;
		
		List<String> channels = new LinkedList<String>();		
		for (int i = 0; i < channelsId.length; i++) {
			channels.add(channelsId[i]);
		}
		
		// Resolved before the duplicate check, so a -1 start is compared as the actual computed
		// start time.
		if (startTime == -1) startTime = Utils.getStartTimeForProgramList(new Date().getTime());
		
		List<String> channelsToRemove = new ArrayList<String>();
		// For example, if channel "12" already lists this startTime, it is removed and only the
		// remaining channels are requested.
		for (int i = 0; i < channelsId.length; i++) {
			if (DataDownloaderService.mChannelsWithPrograms.containsKey(channelsId[i])) {
				List<Long> startTimes = DataDownloaderService.mChannelsWithPrograms.get(channelsId[i]);
				if (startTimes.contains(startTime)) {
					channelsToRemove.add(channelsId[i]);
				}
			}			
		}		
		channels.removeAll(channelsToRemove);
		
		sendLoadingBroadcast(true, LoadingReceiver.REASON_LOAD_PROGRAM);
		
		// A start of -1 became Utils.getStartTimeForProgramList(now) above. An end of -1 becomes
		// start + 86,400,000 ms (24 hours).
		if (endTime == -1) endTime = startTime + 1000 * 60 * 60 * 24;			
		
		// Channels are recorded as requested before the request is sent, so the same startTime is
		// not asked for twice; a failed request takes them off again below.
		for (int i = 0; i < channels.size(); i++) {
			String channelId = channels.get(i);
			
			if (DataDownloaderService.mChannelsWithPrograms.containsKey(channelId)) {
				List<Long> times = DataDownloaderService.mChannelsWithPrograms.get(channelId);
				times.add(startTime);
			} else {
				List<Long> times = new ArrayList<Long>();
				times.add(startTime);
				DataDownloaderService.mChannelsWithPrograms.put(channelId, times);
			}				
		}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < channels.size(); i++)
		{				
			String s = channels.get(i);
			
			// Ids are joined with the "!0!8!" separator; ids a, b and c become a!0!8!b!0!8!c. Null
			// or empty ids are not appended.
			if (s != null && s.length() > 0) {
				sb.append(channels.get(i));
				
				if (i < channels.size()-1)
					sb.append("!0!8!");
			}
				
		}		
		
		// Nothing to request (all requested once)
		if (sb.length() == 0){
			Log.e(getClass().getSimpleName(), "Called getPrograms for no channels");
			// Undoes the increment made at entry and closes the loading broadcast before returning
			// without a request.
			DataDownloaderService.mProgramsLoading--;
			if (DataDownloaderService.mProgramsLoading < 0) DataDownloaderService.mProgramsLoading = 0;
			sendLoadingBroadcast(false, LoadingReceiver.REASON_LOAD_PROGRAM);
			return;
		}
		
		WebServiceRequest request = new WebServiceRequest("epg.aspx", mCtx);
		request.addParameter("f_format", "pg");
		request.addParameter("v",  "1");
		request.addParameter("s", sb.toString());
		// f and t carry the window in milliseconds. n is added only for a limit of 0 or more.
		request.addParameter("f", Long.toString(startTime));
		request.addParameter("t", Long.toString(endTime));
		request.addParameter("u", SystemHelper.getDeviceId(mCtx));
		request.addParameter("lng", SystemHelper.getCurrentLocaleAsString());
		request.addParameter("a", "vft");
		if (limit > -1) {
			request.addParameter("n", limit+"");
		}		
		
		boolean loaded = false;
		try {
			String response = request.execute();
			
			JSONArray array = new JSONArray(response);
			// Element 0 of the response holds chanGen, and element 1 holds the programs keyed by
			// channel id.
			JSONObject ob = array.optJSONObject(0);
			long downloadedChanGen = ob.getLong("chanGen");
			
			if(isChanGenChanged(downloadedChanGen)) {
				
				DataDownloaderService.clearDB(mCtx);
				
				// Clearing the map drops every recorded start time, including those just added for
				// this call, so these channels can be requested again later.
				DataDownloaderService.mChannelsWithPrograms.clear();
				DataDownloaderService.mIsChannelsLoaded = false;
				
				SharedPreferences.Editor editor = mCtx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit();
				editor.putLong("chanGen", downloadedChanGen);						
				editor.commit();
			}
						
			String[] list = new String[channels.size()];
			channels.toArray(list);
			insertProgramsToDB(list, array.optJSONObject(1));
			// Set only after insertion returns, so any caught exception leaves it false.
			loaded = true;
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		if (!loaded) {
			for (String channelId : channels) {
				List<Long> times = DataDownloaderService.mChannelsWithPrograms.get(channelId);
				// Removes this startTime from each requested channel so a later call retries it.
				// Long.valueOf selects remove(Object) rather than remove(int index).
				if (times != null) times.remove(Long.valueOf(startTime));
			}
		}
		
		DataDownloaderService.mProgramsLoading--;
		if (DataDownloaderService.mProgramsLoading < 0) DataDownloaderService.mProgramsLoading = 0;
		
		sendLoadingBroadcast(false, LoadingReceiver.REASON_LOAD_PROGRAM);
	}

	/**
	 * Inserting programs to the database
	 * @param channelsId - channels Id
	 * @param object - JSONObject from response, keyed by channel id
	 */
	private void insertProgramsToDB(String[] channelsId, JSONObject object) {				
		List<ContentValues> contentValues = new LinkedList<ContentValues>();
		
		try {
			String s = object.toString(1);
			
			if ("".equals(s)) {
				Log.d(getClass().getSimpleName(), "s");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		for (int j = 0; j < channelsId.length; j++) {
			// Channels that are absent from the response, have an empty list, or whose first
			// program's locId matches the marker values checked here are logged and skipped.
			JSONArray array = object.optJSONArray(channelsId[j]);

			try {
				if (array == null || array.length() == 0 || 
						"LEAAAHPiS0AAAAAAAAAAAAAAAAAAAAAA".equals(array.getJSONObject(0).getString("locId"))
						|| (array.getJSONObject(0).getString("locId") != null 
								&& array.getJSONObject(0).getString("locId").contains("AAAAAAAAA"))
				) {
					Log.w(getClass().getName(), "no programs for channel "+channelsId[j]);
					continue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			
			int numElements = array.length();
			
			for(int i=0; i < numElements; i++) {
				JSONObject program = array.optJSONObject(i);
				ContentValues values = new ContentValues();
				
				try {
					// A program without a locId is dropped by the catch. The text fields read with
					// optString fall back to empty strings.
					String locId = program.getString("locId");
					values.put("channelId", channelsId[j]);
					values.put("locId", locId);

					JSONArray genreArray = program.optJSONArray("genre");
					if (genreArray != null) {
						String genre = "";

						// Genres are joined with single spaces; ["Drama","News"] gives "Drama
						// News".
						for (int k=0; k < genreArray.length(); k++) {
							genre += genreArray.getString(k) + " ";
						}
						genre = genre.trim();

						values.put("genre", genre);
					}

					values.put("title", program.optString("title"));
					values.put("description", program.optString("description"));
					// minAge comes from kijkwijzericons.minimumAge when that object exists, and is
					// 0 otherwise.
					if(program.optJSONObject("kijkwijzericons") != null){
						values.put("minAge", program.optJSONObject("kijkwijzericons").optInt("minimumAge"));
					}
					else{
						values.put("minAge", 0);
					}
					values.put("cover", program.optString("cover"));

					// Program id, start, end and half locId are all derived from the locId by
					// Program helpers, not read from other JSON fields.
					values.put("programId", Program.crackLocIdForProgramId(locId));
					values.put("startTime", Program.crackLocIdForStartTime(locId));
					values.put("endTime", Program.crackLocIdForEndTime(locId));
					values.put("sg", program.optString("sg"));
					values.put("halfLocId", Program.crackLocIdForHalfLocId(locId));

					contentValues.add(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		ContentValues[] cv = new ContentValues[contentValues.size()];
		cv = contentValues.toArray(cv);
		// The programs of all channels go into one bulk insert after the loop.
		mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_PROGRAMS_URI, cv);
	}
}
