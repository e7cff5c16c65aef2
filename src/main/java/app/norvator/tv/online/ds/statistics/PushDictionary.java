/*
 * Packs a push type into a record with the push action under "a" and the type under "type".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDictionary implements StatisticDictionary {
    private String type;

    public PushDictionary(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_PUSH);
            // The type is written unchecked, so any string goes out, not only PUSH_TYPE_PHOTO or
            // PUSH_TYPE_AUDIO.
            o.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
