/*
 * Builds a player statistics record whose action comes from the caller rather than from a fixed
 * constant, together with an id, a type and a session id.
 */
package tv.norvator.app.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActionDictionary implements StatisticDictionary{

    private String mId;
    private String mType;
    private String mAction;
    private String mSessionID;
    /**
     * Optional value set after construction through setMid; it is sent only once it is non-null.
     */
    private String mMid;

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
            // Any string is accepted as the action, so the caller must pass one of the codes the
            // server expects, such as those in StatsConst.
            obj.put("a", mAction);
            obj.put("sessionid", mSessionID);
            if (mMid != null)
                obj.put("mid", mMid);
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
