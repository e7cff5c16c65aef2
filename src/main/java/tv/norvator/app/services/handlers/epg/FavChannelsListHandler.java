/*
 * Fetches the favourite channels through FavouritesTransaction and writes them to the channels
 * favourites URI in a single update. The keys of the returned JSON object become the update's
 * selection arguments. A null result sends an empty array instead. Unparsable JSON or a failed
 * request leaves the database unchanged.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.transactions.FavouritesTransaction;

public class FavChannelsListHandler extends DataDownloaderHandler {
	
	public FavChannelsListHandler(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void execute() {
		loadFavouriteChannels();
	}
	
	private void loadFavouriteChannels() {
		FavouritesTransaction trans = new FavouritesTransaction();
		try {
			String result = trans.execute();
			updateFavChannelsInDB(result);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
	}

	private void updateFavChannelsInDB(String resp) {
		if(resp != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(resp);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			Iterator<String> iter = jsonObject.keys();
			String[] args = new String[jsonObject.length()];
			int index = 0;
			while (iter.hasNext()) {
				args[index] = iter.next().toString();
				index++;
			}
			// Only the object's keys are passed on; their values are ignored.
			mCtx.getContentResolver().update(EpgDataAccess.CONTENT_CHANNELS_FAV_URI, null, null, args);
			return;
		} 
		mCtx.getContentResolver().update(EpgDataAccess.CONTENT_CHANNELS_FAV_URI, null, null, new String[] {});
	}
}
