/*
 * Downloads the channel list, stores it through the content provider, then chains to
 * FavChannelsListHandler to mark favourites. It coordinates with DataDownloaderService through
 * static flags. The work runs only while mIsChannelsLoaded is false, mLoadingChannels is raised
 * for the duration and cleared in finally, and mIsChannelsLoaded is set true once channels are
 * inserted. A changed channel generation from the server clears the database and stores the new
 * generation and preferred EPG languages.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

public class ChannelsListHandler extends DataDownloaderHandler {
	
	public ChannelsListHandler(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void execute() {
		loadChannels();
	}
	
	/**
	 * Loads channels list from backend
	 */
	private void loadChannels() {
		
		// Loading is flagged only when there is work to do. If channels are already loaded,
		// nothing is requested and the flag stays false.
		DataDownloaderService.mLoadingChannels = !DataDownloaderService.mIsChannelsLoaded;
		
		if (!DataDownloaderService.mIsChannelsLoaded) {
			
			WebServiceRequest request = new WebServiceRequest("epg.aspx", mCtx);
			request.addParameter("f_format", "clx");
			request.addParameter("v", "1");
			request.addParameter("streams", "3");
			request.addParameter("lng", SystemHelper.getContextLocale(mCtx));
			request.addParameter("u", SystemHelper.getDeviceId(mCtx));
			request.addParameter("a", "vft");
			
			String devType;
			
			// The d parameter is 1 for tablets and 2 for every other device.
			if (SystemHelper.isTablet(mCtx)) {
				devType = "1";
			} else {
				devType = "2";
			}
						
			request.addParameter("d", devType);
			
			try {
				String response = request.execute();
				
				JSONArray array = new JSONArray(response);
				// The response is read by position. In element 0, item 0 holds chanGen and di, and
				// item 1 holds the channel rows. Element 1 is the stream bitmask, element 2 the
				// preferred languages and element 3 the offers.
				JSONObject ob = array.optJSONArray(0).optJSONObject(0);
				long downloadedChanGen = ob.getLong("chanGen");
				
				String dynUrl = ob.optString("di");
				
				if(dynUrl != null){
					SharedPreferencesHelper.setDiUrl(mCtx, dynUrl);
				}
				
				// On a new generation the old database content is dropped before the fresh rows
				// are inserted below, so channels from two generations are not mixed.
				if (isChanGenChanged(downloadedChanGen)){
					DataDownloaderService.clearDB(mCtx);
					DataDownloaderService.mIsChannelsLoaded = false;
					
					SharedPreferences.Editor editor = mCtx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit();
					editor.putLong("chanGen", downloadedChanGen);						
					editor.putString("epgPrefferedLangs", array.optString(2));
					
					editor.commit();
				}
							
				insertChannelsToDB(array.optJSONArray(0).getJSONArray(1), array.optJSONArray(1), array.optJSONArray(3));
				
			} catch (NotLoggedInException e) {
				onNotLoggedInException();
				e.printStackTrace();
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally, so a failed or unparsable response does not leave the
				// service marked as still loading channels.
				DataDownloaderService.mLoadingChannels = false;
			}			
		}
	}
	
	/**
	 * Inserting channels to the database
	 * @param array - JSONArray from response
	 */
	private void insertChannelsToDB(JSONArray array, JSONArray playableChannels, JSONArray offersItems) {
		
		int numElements = array.length();
		List<ContentValues> contentValuesLinkedList = new LinkedList<ContentValues>();
		
		for (int i = 0; i < numElements; i++) {
			JSONArray channel = array.optJSONArray(i);
			ContentValues values = new ContentValues();
			try {
				
				// Each channel row is a positional array: 0 number, 1 station id, 2 name, 3 icon
				// URL, 4 flags, 7 stream id. A row missing a required field is skipped by the
				// catch below.
				values.put("channelIdForStreamUrl", channel.getString(7));				
				values.put("channelName", channel.getString(2));
				values.put("channelNumber", channel.getInt(0));
				int flag = channel.optInt(4);
				values.put("flags", flag);

				values.put("iconURL", channel.getString(3));
				values.put("stationId", channel.getString(1));
				
				// check if channel is streamable
				
				long playable = playableChannels.getLong(i >> 5);
				// The playable list packs one bit per channel into 32-bit words: channel index i
				// uses word i >> 5 and bit i & 31. For example, i = 37 reads word 1, bit 5.
				long whichInArray = i & 31;
				long hasStream = playable & (1 << whichInArray);				
				// Without offer data, every channel counts as subscribed. When the first offers
				// array is present, the same word and bit decide it, and an empty array yields 0.
				long userSubscribedForLiveStream = 1;
				
				if(offersItems != null) {

					JSONArray elem = offersItems.optJSONArray(0);
					if(elem !=  null) {
						userSubscribedForLiveStream = 0;
						if(elem != null && elem.length() > 0) {
							userSubscribedForLiveStream = elem.optLong(i >> 5);
						}
						userSubscribedForLiveStream = userSubscribedForLiveStream & (1 << whichInArray);
					}
					
				}
				
				// playable combines two bits: 2 when a stream exists and 1 when subscribed, so 3
				// means both and 0 neither.
				values.put("playable", (hasStream > 0 ? 2 : 0) | 
						(userSubscribedForLiveStream != 0 ? 1 : 0)
				);
				
				// Channels with flag bit 128 or bit 0x10 set are left out of the database.
				if ((flag & 128) == 0 && (flag & 0x10) == 0)
					contentValuesLinkedList.add(values);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ContentValues[] contentValuesArray = new ContentValues[contentValuesLinkedList.size()];
		contentValuesArray = contentValuesLinkedList.toArray(contentValuesArray);
		mCtx.getContentResolver().bulkInsert(EpgDataAccess.CONTENT_CHANNELS_URI, contentValuesArray);
		
		// Set even when the bulk insert stored no rows, so later calls skip the download until a
		// generation change in ProgramsForChannelsHandler resets it.
		DataDownloaderService.mIsChannelsLoaded = true;
		
		new FavChannelsListHandler(mCtx).execute();
	}
}
