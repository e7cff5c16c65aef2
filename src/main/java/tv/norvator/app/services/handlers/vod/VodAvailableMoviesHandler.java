/*
 * Fetches the user's movies from vodrentalsanddownloads.aspx and replaces the local movies table
 * with them. execute calls loadVodAvailableMovies, which sends the request and passes the response
 * to insertVodMovies. Each element of the response is a positional array of id, title, poster url,
 * duration, deals string and genre array. Non-empty deals are also stored separately through
 * VodUtils under the movie's id.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Gets the list of available vod movies for user.
 */

public class VodAvailableMoviesHandler extends DataDownloaderHandler {

	public VodAvailableMoviesHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void execute() {
		loadVodAvailableMovies();
	}

	private void loadVodAvailableMovies(){
		final WebServiceRequest request = new WebServiceRequest("vodrentalsanddownloads.aspx", mCtx);
		request.addParameter("a", "vft");
		request.addParameter("u", SystemHelper.getDeviceId(mCtx));
		request.addParameter("type", "get");
		request.addParameter("r" , "1");
		try {
			final String response = request.execute();
			insertVodMovies(response);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			// do nothing
		}
	}

	private void insertVodMovies(String resp){
		// The selection keeps only a row with _id -1, and the delete happens before parsing, so an
		// unparsable response leaves only that row.
		mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI, "_id != ? ", new String[]{"-1"});
		try {
			final JSONArray array = new JSONArray(resp);
			final ContentValues[] values = new ContentValues[array.length()];
			for (int i =0; i< array.length(); i++){
				final ContentValues value = new ContentValues();
				final JSONArray program = array.getJSONArray(i);
				value.put("vodId", program.getString(0));
				value.put("vodTitle", program.getString(1));
				// A missing poster at index 2 is stored as an empty string.
				value.put("vodIconUrl", program.optString(2, ""));
				value.put("vodDuration", program.optInt(3));
				final String deals = program.optString(4);
				// Deals rows are written only for a non-empty string, but the price below is still
				// computed from whatever string was read.
				if (deals != null && !deals.contentEquals("")) {
					VodUtils.insertDealsToDB(mCtx, deals, program.getString(0));
				}
				value.put("vodPrice", VodUtils.getPriceFromDeals(deals, false));
				// The genre array at index 5 is required; if it is missing, the JSONException
				// stops the loop and nothing is bulk-inserted.
				final JSONArray genreArray = program.getJSONArray(5);
				final StringBuffer genres = new StringBuffer();
				for (int j = 0; j < genreArray.length(); j++) {
					genres.append(genreArray.getString(j));
					if (j < genreArray.length() - 1)
						genres.append(", ");
				}
				value.put("vodGenre", genres.toString());
				values[i] = value;
			}
			mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_MOVIES_URI, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
