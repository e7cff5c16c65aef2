/*
 * Builds the JSON payload for a "zap" statistics event. The channel value is stored under the key
 * "type", and a JSONException is only printed, so the returned object may be incomplete.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ZapDictionary implements StatisticDictionary {

    private String channel;
    private String program;

    public ZapDictionary(String channel, String program) {
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("a", "zap");
            obj.put("type", channel);
            obj.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
