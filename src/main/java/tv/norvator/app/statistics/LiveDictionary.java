/*
 * Builds the "liveChannel" statistics record from a channel title and the screen it was opened
 * from.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDictionary implements StatisticDictionary {

    /**
     * Source labels for the second constructor argument, matching the grid, list and home screens
     * their values name.
     */
    public static final String LIVE_GRID = "liveGrid";
    public static final String CHANNEL_LIST = "channelList";
    public static final String HOME_PAGE = "homePage";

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
            // Both fields are final and set in the constructor, so each instance always serialises
            // to the same record.
            o.put("title", title);
            o.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }
}
