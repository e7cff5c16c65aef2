/*
 * Filters supergenre names from a JSON array, dropping any equal to "Erotic" in any letter case.
 * It then parses a matching JSON array of id lists and removes each name whose entry is not an
 * array, so names and lists stay aligned by index.
 */
package app.norvator.tv.online.ds.models;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Supergenre {

	public static List<String> getSupergenres(JSONArray jo) throws JSONException {
		List<String> supergenres = new ArrayList<String>(jo.length());
		for (int i = 0; i < jo.length(); i++) {
			if (isCorrectSupergenre(jo.getString(i))) {
				supergenres.add(jo.getString(i));
			}
		}
		return supergenres;
	}

	protected static boolean isCorrectSupergenre(String supergenre) {
		return !supergenre.equalsIgnoreCase("Erotic");
	}

	@SuppressLint("UseSparseArrays")
	public static ArrayList<ArrayList<Long>> getSupergenreFilters(List<String> sgs, String fj) {
		ArrayList<ArrayList<Long>> res = null;
		try {
			JSONArray m = new JSONArray(fj);

			assert (sgs.size() == m.length());

			res = new ArrayList<>();

			// Going backwards keeps sgs.remove(i) from shifting indices not yet visited, and
			// inserting at 0 keeps the original order: names [A,B,C] with [[1,2],7,[3]] give
			// [[1,2],[3]] and names [A,C].
			for (int i = m.length() - 1;i >= 0;i--) {
				JSONArray t = m.optJSONArray(i);
				if (t != null) {
					ArrayList<Long> mm = new ArrayList<>();

					for ( int j = 0; j < t.length(); j++ ) {
						mm.add(Long.valueOf(t.getLong(j)));
					}
					res.add(0, mm);
				} else {
					sgs.remove(i);
				}
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return res;
	}

}
