/*
 * Every event type implements this; publishEvent reads the returned object's "a" key.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONObject;

public interface StatisticDictionary {
    public JSONObject toJSONObject();
}
