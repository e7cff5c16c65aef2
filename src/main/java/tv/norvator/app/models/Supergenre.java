/*
 * Static helpers that turn JSON text into genre names and into per-genre lists of long filter
 * values. getSupergenres parses the names, removeEmptySupergenres drops blank ones, and
 * getSupergenreFilters parses the filters while deleting from the caller's names list each genre
 * whose filter entry is not an array, keeping both lists aligned by index.
 */
package tv.norvator.app.models;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Supergenre {

    /**
     * Null input gives an empty list; otherwise the text must be a JSON array, and a malformed one
     * throws JSONException to the caller.
     */
    public static List<String> getSupergenres(String aGenres) throws JSONException {
        List<String> supergenres;
        if (aGenres == null) {
            supergenres = new ArrayList<String>();
        } else {
            JSONArray jsonGenres = new JSONArray(aGenres);
            supergenres = new ArrayList<String>(jsonGenres.length());
            for (int i = 0; i < jsonGenres.length(); i++) {
                supergenres.add(jsonGenres.getString(i));
            }
        }
        return supergenres;
    }

    public static List<String> removeEmptySupergenres(List<String> aGenres) throws JSONException {
        // Keeps order and null entries; only exact empty strings are dropped, so [A, "", B]
        // becomes [A, B].
        List<String> supergenres = new ArrayList<String>(aGenres.size());
        for (int i = 0; i < aGenres.size(); i++) {
            if (!"".equals(aGenres.get(i)))
                supergenres.add(aGenres.get(i));
        }
        return supergenres;
    }

    @SuppressLint("UseSparseArrays")
    public static ArrayList<ArrayList<Long>> getSupergenreFilters(List<String> aGenres, String aFilters) {
        ArrayList<ArrayList<Long>> supergenreFilters;
        if (aFilters == null) {
            supergenreFilters = new ArrayList<ArrayList<Long>>();
        } else {
            // Stays null if the filters can't be parsed; keeps what was read so far on a later error.
            supergenreFilters = null;
            try {
                JSONArray json = new JSONArray(aFilters);
                supergenreFilters = new ArrayList<ArrayList<Long>>();
                // Walks backwards so that removing aGenres.get(i) never shifts the genres still to
                // be visited, while add(0, ...) restores the original order of the filters.
                // Example: genres [A, B, C] and filters [[1], 5, [2, 3]] yield filters [[1], [2,
                // 3]] and genres [A, C].
                for (int i = json.length() - 1; i >= 0; i--) {
                    JSONArray filterArray = json.optJSONArray(i);
                    if (filterArray != null) {
                        ArrayList<Long> integers = new ArrayList<Long>();
                        for (int j = 0; j < filterArray.length(); j++) {
                            integers.add(filterArray.getLong(j));
                        }
                        supergenreFilters.add(0, integers);
                    } else {
                        // The size check skips removal when there are more filter entries than
                        // genres.
                        if (i < aGenres.size())
                            aGenres.remove(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return supergenreFilters;
    }
}
