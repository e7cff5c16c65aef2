/*
 * Records a scheduled PVR action as a pvrschedule record with type, channel and program written as
 * given to the constructor.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PvrScheduleDictionary implements StatisticDictionary {
    private String type;
    private String channel;
    private String program;

    public PvrScheduleDictionary(String type, String channel, String program) {
        this.type = type;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // "a" is the only field that separates this record from a PvrInstantDictionary record
            // built from the same three strings.
            o.put("a", StatsConst.ACTION_PVR_SCHEDULE);
            o.put("type", type);
            o.put("channel", channel);
            o.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
