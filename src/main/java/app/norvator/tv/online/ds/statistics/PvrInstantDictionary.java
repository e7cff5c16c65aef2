/*
 * Records an instant PVR action as a pvrinstant record carrying a type, a channel and a program,
 * each written exactly as passed to the constructor.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PvrInstantDictionary implements StatisticDictionary {
    private String type;
    private String channel;
    private String program;

    public PvrInstantDictionary(String type, String channel, String program) {
        this.type = type;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // Keys match PvrScheduleDictionary; only the "a" value distinguishes the two records.
            o.put("a", StatsConst.ACTION_PVR_INSTANT);
            o.put("type", type);
            o.put("channel", channel);
            o.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
