/*
 * Describes adding or removing a programme reminder as one JSON record, choosing the action from a
 * boolean and sending channel and programme identifiers under the same short keys as
 * PVRAddDictionary.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDictionary implements StatisticDictionary {
    /**
     * The initializer true is always replaced, because the only constructor assigns its add
     * argument.
     */
    private boolean mAdd = true;

    private String mProgramTitle;
    private String mChannelName;
    private long mStationId;
    private String mProgramLocId;

    public ReminderDictionary(String programTitle, String channelName, long stationId, String programLocId, boolean add) {
        mAdd = add;
        mProgramTitle = programTitle;
        mChannelName = channelName;
        mStationId = stationId;
        mProgramLocId = programLocId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // add true gives "reminder" and false gives "remove_reminder"; every other key is
            // identical in both cases.
            if (mAdd) {
                o.put("a", StatsConst.ACTION_REMINDER_ADD);
            } else {
                o.put("a", StatsConst.ACTION_REMINDER_REMOVE);
            }
            o.put("sname", mChannelName);
            o.put("sid", "" + mStationId);
            o.put("pname", mProgramTitle);
            o.put("pid", mProgramLocId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
