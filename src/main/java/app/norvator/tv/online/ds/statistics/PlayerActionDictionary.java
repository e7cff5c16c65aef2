/*
 * Builds a player event record whose "a" is supplied by the caller rather than fixed, together
 * with id, type, session id and an optional "mid".
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActionDictionary implements StatisticDictionary {
    private String mType = null;
    private String mAction = null;
    private String mId = null;
    private String mSessionID = null;
    private String mMid = null;

    public PlayerActionDictionary(String type, String action, String id, String sessionID) {
        mType = type;
        mAction = action;
        mId = id;
        mSessionID = sessionID;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", mId);
            obj.put("type", mType);
            obj.put("a", mAction);
            obj.put("sessionid", mSessionID);
            // mid is added only when setMid was called with a non-null value; publishEvent
            // serializes the dictionary at once, so setMid must come before publishing for the
            // value to be included.
            if (mMid != null) {
                obj.put("mid", mMid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        mMid = mid;
    }
}
