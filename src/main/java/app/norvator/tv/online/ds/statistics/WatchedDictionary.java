/*
 * Builds the JSON payload for a "watched" statistics event from the station, medium and duration
 * given at construction. Each call to toJSONObject makes a fresh object, and a JSONException is
 * only printed, so the result may lack later keys.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchedDictionary implements StatisticDictionary {

    private long mStationId;
    private String mStationName;
    private String mMedium;
    private long mDuration;

    public WatchedDictionary(long stationId, String stationName, String medium, long duration) {
        mStationId = stationId;
        mStationName = stationName;
        mMedium = medium;
        mDuration = duration;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("a", "watched");
            // The station id is sent as a string, while duration below stays a numeric JSON value.
            obj.put("sid", mStationId + "");
            obj.put("sname", mStationName);
            obj.put("medium", mMedium);
            obj.put("duration", mDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
