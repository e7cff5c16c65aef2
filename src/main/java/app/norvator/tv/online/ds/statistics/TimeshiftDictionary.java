/*
 * Wraps a timeshift type into a record with the timeshift action under "a" and the type under
 * "type".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeshiftDictionary implements StatisticDictionary {
    /**
     * Public and mutable: a change made before publishEvent shows up in the record.
     */
    public String type;

    public TimeshiftDictionary(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_TIMESHIFT);
            o.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
