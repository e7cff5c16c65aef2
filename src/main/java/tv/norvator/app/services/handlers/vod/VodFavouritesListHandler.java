/*
 * Requests the favourites id list asynchronously through AQuery and replaces the local favourites
 * table with it. execute returns once the request is handed to AQuery. The callback later receives
 * the response and, when it is non-null, passes it to updateFavVodList. That method deletes all
 * favourites rows and inserts one row per key of the JSON object.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.transactions.NorvatorAjaxCallback;

/**
 * Gets a list of VOD user favourites id's.
 */

public class VodFavouritesListHandler extends DataDownloaderHandler {

	private AQuery mAq;

	public VodFavouritesListHandler(Context ctx) {
		super(ctx);
		mAq = new AQuery(ctx);
	}

	@Override
	public void execute() {
		loadVodFavouritesList();
	}

	private void loadVodFavouritesList(){
		// The URL is WebServiceRequest.baseUrl plus vodfavourites.aspx with no query parameters
		// added here.
		mAq.ajax(WebServiceRequest.baseUrl + "vodfavourites.aspx", String.class, 10000L, new NorvatorAjaxCallback<String>() {
			@Override
			public void callback(String url, String response, AjaxStatus status) {
				// A null response is only logged, and the favourites table is left unchanged.
				if (response != null){
					VodFavouritesListHandler.this.updateFavVodList(response);
				} else {
					Log.w(getClass().getSimpleName(), "Null response for getMoviesFor");
				}
			}
		});
	}

	private void updateFavVodList(String resp){
		// The delete runs before parsing, so a response that is not valid JSON leaves the
		// favourites table empty.
		mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null);
		try {
			final JSONObject object = new JSONObject(resp);
			final ContentValues[] values = new ContentValues[object.length()];
			// Only the keys are stored, e.g. {"12":…, "40":…} yields rows "12" and "40", each with
			// vodFav 1.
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
