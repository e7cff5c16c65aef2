/*
 * Builds the "zap" statistics record from a channel and a program.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ZapDictionary implements StatisticDictionary{

    private String channel;
    private String program;

    public ZapDictionary(String channel, String program) {
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();

        try {
            o.put("a", StatsConst.ACTION_ZAP);
            // The channel is written under the "type" key, not under "channel".
            o.put("type", channel);
            o.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
