/*
 * Wraps a name into a replay record with the replay action under "a" and the name under "name".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDictionary implements StatisticDictionary {
    /**
     * Final and set once, so an instance always serializes the same name.
     */
    private final String name;

    public ReplayDictionary(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_REPLAY);
            o.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
