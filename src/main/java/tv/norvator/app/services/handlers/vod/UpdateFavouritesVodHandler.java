/*
 * Switches one movie's favourite state on the server and copies the favourites set the server
 * returns into the local favourites table. execute calls updateFavouriteVod, which sends
 * vodfavourites.aspx with the movie id and an add or remove flag. It passes the response, a JSON
 * object whose keys are favourite ids, to updateFavVodList, which replaces the table contents.
 * When the constructor's refresh flag is set, a favourite-movies download starts only after that
 * table has been rebuilt.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.vod.VodDataHelper;

/**
 * Add or remove vod from user favourites list.
 */

public class UpdateFavouritesVodHandler extends DataDownloaderHandler {

	private boolean mAdd;
	/**
	 * Set from the constructor's refreshFavouritesMovies argument and read only after a successful
	 * request.
	 */
	private boolean mDownloadMovies;
	private String mVodId;

	public UpdateFavouritesVodHandler(Context ctx, String vodId, boolean add, boolean refreshFavouritesMovies) {
		super(ctx);
		this.mVodId = vodId;
		this.mAdd = add;
		this.mDownloadMovies = refreshFavouritesMovies;
	}

	@Override
	public void execute() {
		updateFavouriteVod(mVodId, mAdd);
	}

	private void updateFavouriteVod(String id, boolean add) {
		WebServiceRequest request = new WebServiceRequest("vodfavourites.aspx", mCtx);
		request.addParameter("m", id);
		// The "o" parameter carries the direction: "1" adds the movie, "0" removes it.
		if (add) {
			request.addParameter("o", "1");
		} else {
			request.addParameter("o", "0");
		}
		try {
			final String response = request.execute();
			// The local list is rebuilt only when the request returns; on either exception the
			// table and the optional download are both skipped.
			updateFavVodList(response);
			// Download vod favourite movies if requested
			if (mDownloadMovies) {
				VodDataHelper.startDownloadFavMovies(mCtx);
			}
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
	}

	private void updateFavVodList(String resp){
		// The delete runs before parsing, so a response that is not valid JSON leaves the
		// favourites table empty.
		mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null);
		try {
			final JSONObject object = new JSONObject(resp);
			final ContentValues[] values = new ContentValues[object.length()];
			// Only the object's keys are stored and their values are ignored, e.g. {"12":…,
			// "40":…} yields two rows, vodId "12" and "40", each with vodFav 1.
			final Iterator<String> iter = object.keys();
			int index = 0;
			while (iter.hasNext() ){
				final ContentValues value = new ContentValues();
				value.put("vodId", iter.next());
				value.put("vodFav", 1);
				values[index] = value;
				index ++;
			}
			mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
