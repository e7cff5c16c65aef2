/*
 * Loads one movie's details from capi.aspx and stores them as a single row in the movie-details
 * table. loadVodDetails brackets the work between sendLoadingBroadcast(true) and
 * sendLoadingBroadcast(false). Both checked exceptions are caught inside, so the closing broadcast
 * follows success or failure, but a runtime exception would skip it. The response object goes to
 * insertVodMovieDetails, which also stores the deals through VodUtils. It decides whether the
 * movie can be watched by testing the deal's offer bits against the user's "uo" value.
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
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Gets the list of vod movie details.
 */

public class VodDetailsHandler extends DataDownloaderHandler {

	private String mVodId;
	private boolean mInsert;
	/**
	 * Sent unchanged, in decimal form, as the "cs" request parameter.
	 */
	private final long mask = 2357325531L;

	public VodDetailsHandler(Context ctx, String vodId, boolean insert) {
		super(ctx);
		this.mVodId = vodId;
		this.mInsert = insert;
	}

	@Override
	public void execute() {
		loadVodDetails(mVodId, mInsert);
	}

	private void loadVodDetails(String vodId, boolean insert){
		sendLoadingBroadcast(true);
		final WebServiceRequest request = new WebServiceRequest("capi.aspx", mCtx);
		request.addParameter("z", "moviedetails");
        request.addParameter("u", SystemHelper.getDeviceId(mCtx.getApplicationContext()));
		request.addParameter("a", "vft");
		request.addParameter("m", vodId);
		request.addParameter("v", "3");
		request.addParameter("cs", String.valueOf(mask));
        try {
            final String response = request.execute();
            insertVodMovieDetails(response);
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
        }
		sendLoadingBroadcast(false);
	}

	public void insertVodMovieDetails(String resp){
		try {
			final JSONObject obj = new JSONObject(resp);
			// The id, title, poster, duration, deals and categories fields are required: if any
			// one is missing, a JSONException is thrown before the insert and no row is written.
			final String vodId = obj.getString("id");
			final ContentValues values = new ContentValues();
			values.put("vodId", vodId);
			values.put("vodTitle", obj.getString("title"));
			values.put("vodIconUrl", obj.getString("poster"));
			values.put("vodDuration", obj.getInt("duration"));
			final String deals = obj.getString("deals");
			// Deals are stored against the movie id only when the string is non-empty.
			if (deals != null && !deals.contentEquals("")) {
				VodUtils.insertDealsToDB(mCtx, deals, obj.getString("id"));
			}
			final int price = VodUtils.getPriceFromDeals(deals, false);
			values.put("vodPrice", VodUtils.getPriceFromDeals(deals, false));
			final JSONArray genreArray = obj.getJSONArray("categories");
			final StringBuffer genres = new StringBuffer();
			for (int j = 0; j < genreArray.length(); j++) {
				genres.append(genreArray.getString(j));
				if (j < genreArray.length() - 1)
					genres.append(", ");
			}
			values.put("vodGenre", genres.toString());
			values.put("vodDesc", obj.optString("description"));
			values.put("vodRental", obj.optInt("rentalduration"));
			values.put("vodYear", obj.optInt("year"));
			values.put("vodMinYear", obj.optInt("minimumage"));
            values.put("vodRegularPrice", obj.optInt("regularprice"));
            JSONArray actorsArray = obj.optJSONArray("actors");
            StringBuffer actors = new StringBuffer();
            // actors is optional in the response
            if (actorsArray != null) {
                for (int j = 0; j < actorsArray.length(); j++) {
                    actors.append(actorsArray.getString(j));
                    if (j < actorsArray.length() - 1)
                        actors.append(", ");
                }
            }
            values.put("actors", actors.toString());
            values.put("director", obj.optString("director"));
            values.put("VodPgCategories", obj.optInt("pgcategories"));
            values.put("vodFlags", obj.optInt("flags"));
            values.put("vodOffers", obj.optInt("offers"));
            // The user's offer value is used as a bit mask and matched against the deal's offer
            // bits below.
            final int offer = DataChangeHandler.getDataChangeValue(mCtx, "uo");
            final int dealOffer = VodUtils.getDealOffer(deals);
            // Any shared bit is enough, e.g. dealOffer 6 and offer 2 give 6 & 2 = 2, so the check
            // is true.
            boolean isOfferCorrect = ((dealOffer & offer) != 0);
            // Because && binds tighter than ||, the movie is watchable when it is free and has no
            // deal offer, or when an offer bit matches; e.g. price 300, dealOffer 4 and offer 2
            // give false.
            values.put("vodCanWatch", price == 0 && dealOffer == 0 || isOfferCorrect);
            values.put("vodSubtitles", obj.optString("subs"));
            values.put("vodOwner", obj.optString("owner"));

            // A single insert with no preceding delete; how an existing row for the same movie is
            // handled is left to the content provider.
            mCtx.getContentResolver().insert(VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
