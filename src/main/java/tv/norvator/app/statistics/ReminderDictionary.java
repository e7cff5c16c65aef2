/*
 * Builds the "reminder" statistics record from a reminder type, a program and a channel.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDictionary implements StatisticDictionary{

    private String type;
    private String program;
    private String channel;

    /**
     * The parameter order is type, program, channel, which differs from ShareDictionary's type,
     * channel, program; swapping the arguments silently exchanges the fields.
     */
    public ReminderDictionary(String type, String program, String channel) {
        this.type = type;
        this.program = program;
        this.channel = channel;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();

        try {
            o.put("a", StatsConst.ACTION_REMINDER);
            o.put("type", type);
            o.put("channel", channel);
            o.put("program", program);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
