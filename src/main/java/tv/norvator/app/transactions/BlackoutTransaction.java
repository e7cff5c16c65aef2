/*
 * Fetches blackout windows for several stations from blackout.aspx, sending the ids as one
 * comma-separated sids value; isBlackedOut later reads one entry of that raw reply to tell whether
 * now falls inside a window.
 */
package tv.norvator.app.transactions;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;

public class BlackoutTransaction extends AbstractTransaction {

    private String[] mStationIds;
    
    public BlackoutTransaction(String[] stationIds) {
        super();
        mStationIds = stationIds;
    }
    
    @Override
    public String execute() throws NetworkUnavailableException, NotLoggedInException {
        WebServiceRequest r = getRequest();
        r.setURL(WebServiceRequest.baseUrl, "blackout.aspx");
        r.addParameter("sids", joinStationIds());
        return r.execute();
    }

    /**
     * Joins with commas, e.g. {"12","34"} gives "12,34"; an empty array gives "" and a null one
     * throws NullPointerException.
     */
    private String joinStationIds() {
        StringBuilder b = new StringBuilder();        
        for (String s : mStationIds) {
            b.append(s).append(",");
        }
        if (b.length() > 0) {
            b.delete(b.length() - 1, b.length());
        }
        return b.toString();
    }
    
    /**
     * The entry at index is [fetchTime, [[start, duration], ...]]; a window runs from
     * fetchTime+start to that plus duration, both bounds exclusive. With fetchTime 1000, start 500
     * and duration 200, a now of 1600 returns 1700. No such entry, no current window or bad JSON
     * gives -1.
     */
    public static long isBlackedOut(String result, int index) {
        try {
            JSONArray array = new JSONArray(result);
            JSONArray elem = array.optJSONArray(index);
            if (elem != null) {
                long fetchTime = elem.getLong(0); 
                JSONArray blackouts = elem.getJSONArray(1);
                for (int i=0; i<blackouts.length(); i++) {
                    JSONArray bl = blackouts.getJSONArray(i); 
                    long start = bl.getLong(0);
                    long duration = bl.getLong(1);
                    long now = System.currentTimeMillis();
                    if (fetchTime+start < now && fetchTime+start+duration > now) {
                        return fetchTime+start+duration;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
    

}
