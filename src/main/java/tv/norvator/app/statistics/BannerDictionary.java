/*
 * Builds the "banner" statistics record, which carries only the banner type given by the caller.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerDictionary implements StatisticDictionary{

    private String type;

    public BannerDictionary(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();

        try {
            o.put("a", StatsConst.ACTION_BANNER);
            // With org.json, putting a null value removes the key, so a null type produces a
            // record with only "a".
            o.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
