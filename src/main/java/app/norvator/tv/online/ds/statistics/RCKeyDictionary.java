/*
 * Builds a remote-key record: the rckey action under "a" and the key type under "type".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class RCKeyDictionary implements StatisticDictionary {
    private String type;

    public RCKeyDictionary(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_RCKEY);
            // The type is not checked against the RCKEY_TYPE constants.
            o.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
