/*
 * Builds the JSON record for an "app" statistics event from a name, an optional option and a
 * duration; StatisticsManager.publishEvent queues the record.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDictionary implements StatisticDictionary {
    private String mName;
    private String mOption;
    private long mDuration;

    public AppDictionary(String name) {
        mName = name;
    }

    public AppDictionary(String name, String option) {
        mName = name;
        mOption = option;
    }

    public AppDictionary(String name, String option, long duration) {
        mName = name;
        mOption = option;
        mDuration = duration;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_APP);
            o.put("name", mName);
            if (mOption != null) {
                o.put("option", mOption);
            }
            // mDuration defaults to 0, so events built with the one- or two-argument constructors
            // still carry "dur":"0"; only a negative duration leaves the key out.
            if (mDuration >= 0) {
                o.put("dur", "" + mDuration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
