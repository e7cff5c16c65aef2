/*
 * Builds the "share" statistics record.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDictionary implements StatisticDictionary{

    private String type;
    private String program;
    private String channel;

    public ShareDictionary(String type, String channel, String program) {
        this.type = type;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();

        try {
            // "type" is always the fixed SHARE_TYPE_APP value, and the constructor's type goes
            // under "share_app" instead.
            o.put("a", StatsConst.ACTION_SHARE);
            o.put("type", StatsConst.SHARE_TYPE_APP);
            o.put("share_app", type);
            o.put("channel", channel);
            o.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
