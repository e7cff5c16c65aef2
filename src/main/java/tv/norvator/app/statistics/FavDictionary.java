/*
 * Builds the "fav" statistics record from a favourite type and a name.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class FavDictionary implements StatisticDictionary{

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
            // The name is written under the "program" key.
            o.put("program", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
