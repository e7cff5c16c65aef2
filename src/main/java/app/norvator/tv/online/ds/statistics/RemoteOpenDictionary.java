/*
 * Produces a record holding only "a" set to remoteOpen; the event carries no other data.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteOpenDictionary implements StatisticDictionary {

    @Override
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("a", StatsConst.ACTION_REMOTE_OPEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
