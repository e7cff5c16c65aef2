/*
 * Downloads the movie list for one category or feed from capi.aspx and replaces the local movies
 * table with it. execute forwards the constructor's flag and id to loadVod4Feeds, which puts the
 * id in "c" and adds "f=1" only for feeds. The response, a JSON array of movie objects, goes to
 * insertVodMovies, which deletes the existing rows and bulk-inserts one row per element with its
 * prices, promo flag and joined genres.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Process VOD4 for feeds download.
 */

public class Vod4FeedsHandler extends DataDownloaderHandler {

	private boolean mIsFeed;
	private String mFeedId;
	/**
	 * Sent unchanged, in decimal form, as the "cs" request parameter.
	 */
	private final long mask = 2357297755L;

	public Vod4FeedsHandler(Context ctx, boolean isFeed, String feedId) {
		super(ctx);
		this.mIsFeed = isFeed;
		this.mFeedId = feedId;
	}

	@Override
	public void execute() {
		loadVod4Feeds(mIsFeed, mFeedId);
	}

	private void loadVod4Feeds(boolean isFeed, String feedId) {
		final WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
		request.addParameter("z", "movies4cat");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx.getApplicationContext()));
		request.addParameter("a", "vft");
		request.addParameter("v", "3");
		request.addParameter("cs", String.valueOf(mask));
		request.addParameter("c", feedId);
		if (isFeed) {
			request.addParameter("f", "1");
		}
		try {
			final String response = request.execute();
			insertVodMovies(response);
		} catch (NotLoggedInException e) {
			// Only the not-logged-in case is reported to the base class hook; a network failure is
			// just printed.
			onNotLoggedInException();
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
	}

	private void insertVodMovies(String resp) {
		// The selection "_id != -1" removes every row except one whose _id is -1, and it runs
		// before parsing, so a response that fails to parse leaves only that row.
		mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI, "_id != ? ", new String[]{"-1"});
		try {
			final JSONArray array = new JSONArray(resp);
			final ContentValues[] values = new ContentValues[array.length()];
			for (int i = 0; i < array.length(); i++) {
				final ContentValues value = new ContentValues();
				final JSONObject program = array.getJSONObject(i);
				value.put("vodId", program.getString("id"));
				value.put("vodTitle", program.getString("title"));
				value.put("vodIconUrl", program.optString("poster"));
				value.put("vodDuration", program.optInt("duration"));
				// "deals" is optional here; a missing value is passed on as an empty string.
				long price = VodUtils.getPriceFromDeals(program.optString("deals"), false);
                // Both prices come from the same deals string; the second argument of
                // getPriceFromDeals selects the regular price rather than the current one.
                long regularPrice = VodUtils.getPriceFromDeals(program.optString("deals"), true);
                // A movie counts as a promotion only when its current price is below the regular
                // one, e.g. 300 against 500 gives 1, while equal prices give 0.
                int isPromo = (price < regularPrice) ? 1 : 0;
				value.put("vodPrice", price);
                value.put("vodIsPromo", isPromo);
                value.put("vodRegularPrice", regularPrice);
				value.put("vodFlag", program.optString("flags"));
				// Unlike the optional fields above, "categories" is required: if it is missing in
				// any element, the JSONException ends the loop and no rows are inserted at all.
				final JSONArray genreArray = program.getJSONArray("categories");
				final StringBuffer genres = new StringBuffer();
				// Genres are joined with ", ", e.g. ["Drama","Comedy"] becomes "Drama, Comedy",
				// and an empty array gives "".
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
