/*
 * Turns station and program identifiers into a record whose "a" is the pvradd action, using the
 * short keys sid, sname, pid and pname.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PVRAddDictionary implements StatisticDictionary {
    private long mStationId;
    private String mStationName;
    private String mProgramId;
    private String mProgramName;

    public PVRAddDictionary(long stationId, String stationName, String programId, String programName) {
        mStationId = stationId;
        mStationName = stationName;
        mProgramId = programId;
        mProgramName = programName;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_PVR_ADD);
            // The long station id is sent as a string: concatenating with "" turns 42 into "42",
            // the same way ReminderDictionary writes sid.
            o.put("sid", "" + mStationId);
            o.put("sname", mStationName);
            o.put("pid", mProgramId);
            o.put("pname", mProgramName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
