/*
 * Pairs a statistics record with the countdown reading taken when it was queued. prepareBody sends
 * the two together as a [time, json] pair.
 */
package tv.norvator.app.statistics;

import org.json.JSONObject;

public class StatisticEvent {
    private JSONObject jSon;
    private long time;

    public StatisticEvent(long time, JSONObject jSon) {
        this.jSon = jSon;
        this.time = time;
    }

    public JSONObject getJSon() {
        return jSon;
    }

    public long getTime() {
        return time;
    }
}
