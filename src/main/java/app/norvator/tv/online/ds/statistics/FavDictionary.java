/*
 * Produces a favorite-event record whose "a" is the fav action, carrying the constructor's type
 * and name.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class FavDictionary implements StatisticDictionary {
    private String type;
    private String name;

    public FavDictionary(String type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_FAV);
            o.put("type", type);
            // The name argument is sent under the key "program", not "name".
            o.put("program", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
