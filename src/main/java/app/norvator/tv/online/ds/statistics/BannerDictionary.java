/*
 * Wraps a banner type into a two-key record: "a" fixed to the banner action and "type" taken from
 * the constructor.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerDictionary implements StatisticDictionary {
    private String type;

    public BannerDictionary(String type) {
        this.type = type;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_BANNER);
            // The type is written as given and is not checked against the BANNER_TYPE constants.
            o.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
