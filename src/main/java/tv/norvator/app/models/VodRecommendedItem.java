/*
 * Public-field summary of a recommended VOD title, built from one JSON object by fromJson.
 */
package tv.norvator.app.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.data.VodUtils;

public class VodRecommendedItem {

	public String mCoverUrl;
	public String mTitle;
	public int mDuration;
	public String mGenres;
	public int mPrice;
	public int mRegularPrice;
	public int mYear;
	public String mMovieId;

	/**
	 * Only "id" is required, and its absence throws JSONException; missing title and poster become
	 * empty strings and missing numbers become 0. The deals text is parsed twice, with false for
	 * mPrice and true for mRegularPrice.
	 */
	public static VodRecommendedItem fromJson(JSONObject object) throws JSONException {
        VodRecommendedItem item = new VodRecommendedItem();
		item.mMovieId = object.getString("id");
		item.mTitle = object.optString("title");
		item.mCoverUrl = object.optString("poster");
		item.mDuration = object.optInt("duration");
		item.mPrice = VodUtils.getPriceFromDeals(object.optString("deals"), false);
		
		// Joins categories with ", " only between items, so [Drama, Comedy] gives "Drama, Comedy";
		// without the array mGenres stays null.
		JSONArray genres = object.optJSONArray("categories");
		if (genres != null) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < genres.length(); j++) {
				sb.append(genres.get(j));
				if (j < genres.length() - 1) {
					sb.append(", ");
				}
			}
			item.mGenres = sb.toString();
		}		

		item.mRegularPrice = VodUtils.getPriceFromDeals(object.optString("deals"), true);
		item.mYear = object.optInt("year");
        return item;
	}
}
