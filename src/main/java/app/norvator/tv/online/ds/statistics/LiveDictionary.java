/*
 * Describes a live-channel event as a JSON record with "a" fixed to liveChannel and the
 * constructor's title and source copied under keys of the same names.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDictionary implements StatisticDictionary {

    /**
     * Public labels defined with this class; toJSONObject copies whatever source string the
     * constructor got, so nothing restricts it to these three values.
     */
    public final static String LIVE_GRID = "liveGrid";
    public final static String CHANNEL_LIST = "channelList";
    public final static String HOME_PAGE = "homePage";

    private final String title;
    private final String source;

    public LiveDictionary(String title, String source) {
        this.title = title;
        this.source = source;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_LIVE);
            o.put("title", title);
            o.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
