/*
 * Builds a share record for a channel and program, with the constructor's type written under
 * "share_app".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDictionary implements StatisticDictionary {
    private String type;
    private String channel;
    private String program;

    public ShareDictionary(String type, String channel, String program) {
        this.type = type;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_SHARE);
            // "type" is always the constant ext_app; the constructor's type argument goes to
            // "share_app" instead.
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
