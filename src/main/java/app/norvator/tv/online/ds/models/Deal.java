/*
 * Carries one deal name, set either from a JSON object of the deals array or directly, and read
 * back unchanged.
 */
package app.norvator.tv.online.ds.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A VOD deal (rental or purchase option) of a movie, known by its name ("n" in the deals array).
 * Serializable: deal lists travel in intent extras to the player.
 */
public class Deal implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mName;

    public Deal(JSONObject json) {
        // A missing "n" key leaves the name null, not empty.
        mName = json.optString("n", null);
    }

    public Deal(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
