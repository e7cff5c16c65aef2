/*
 * Builds the "app" statistics record from an app name plus an optional option and duration.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDictionary implements StatisticDictionary{

    private String mName;
    private String mOption;
    /**
     * Defaults to 0 when the constructor does not set it, and 0 passes the check below, so
     * "dur":"0" is still sent.
     */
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
            if (mOption != null)
                o.put("option", mOption);
            // The duration is sent as a string, and a negative value leaves the key out.
            if (mDuration >= 0)
                o.put("dur", ""+mDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
