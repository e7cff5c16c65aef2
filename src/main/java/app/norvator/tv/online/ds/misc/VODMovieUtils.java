/*
 * Parses JSON strings kept with VOD movie data: deal arrays whose entries carry a price "p" and an
 * offer "o", plain string arrays, and a stored JSON object of per-key change values. Parse errors
 * are printed and a default result is returned instead of throwing.
 */
package app.norvator.tv.online.ds.misc;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODMovieUtils {

	public final static String PREFS_NAME = "DataGen";
	public final static String USER_OFFERS = "uo";
	public final static String PREFS_VAR_NAME = "dataGen";

	/**
	 * getRegular false yields the lowest "p" and true the highest; e.g. prices 300 and 200 give
	 * 200 or 300. An empty or invalid array is clamped from -1 to 0.
	 */
	public static int getPriceFromDeals(String deals, Boolean getRegular) {
		int minPrice = -1;

		try {
			JSONArray lDeals = new JSONArray(deals);

			for (int i = 0; i < lDeals.length(); i++) {
				int price = lDeals.getJSONObject(i).getInt("p");
				if (!getRegular) {
					if (minPrice < 0 || minPrice > price)
						minPrice = price;
				} else {
					if (minPrice < price)
						minPrice = price;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (minPrice < 0)
			minPrice = 0;

		return minPrice;

	}

	public static int getDealOffer(String deals) {

		int res = 0;

		try {
			JSONArray lDeals = new JSONArray(deals);

			// Only the first deal is read; a missing "o" gives 0, and an empty array throws
			// JSONException, which leaves 0.
			res = lDeals.getJSONObject(0).optInt("o", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Helper method to transform a json array string to a String array,
	 * falling back to splitting on ", " when it isn't valid json
	 */
	public static String[] fromJSONArrayToString(String jSONArray) {
		String[] retArray = null;
		if (jSONArray != null) {
			try {
				JSONArray jSONArrayObject = new JSONArray(jSONArray);
				retArray = new String[jSONArrayObject.length()];
				for (int i = 0; i < jSONArrayObject.length(); i++) {
					retArray[i] = jSONArrayObject.optString(i);
				}
			} catch (JSONException e1) {

				try {
					// For non-JSON input, "a, b" becomes ["a", "b"]; null input returns null.
					retArray = jSONArray.split(", ");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return retArray;
	}

	/**
	 * Looks up key in the JSON object stored under PREFS_VAR_NAME; returns 0 when ctx is null,
	 * nothing is stored, the JSON is malformed or the key is absent.
	 */
	public static long getDataChangeValue(Context ctx, String key) {

		long value = 0;
		if (ctx != null) {

			JSONObject obj;
			SharedPreferences dataChange = ctx.getSharedPreferences(PREFS_NAME,
					0);

			String prefDataGen = dataChange.getString(PREFS_VAR_NAME, null);
			if (prefDataGen != null) {
				try {
					obj = new JSONObject(prefDataGen);
					value = obj.getLong(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

}
