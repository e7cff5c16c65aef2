/*
 * Emits a record with the pdlpreload action and the constructor's value.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PreloadDictionary implements StatisticDictionary {
    private String value;

    public PreloadDictionary(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_PRELOAD);
            // The value goes under "name", the same key AppDictionary and ReplayDictionary use for
            // their names.
            o.put("name", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
