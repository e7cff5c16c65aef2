/*
 * Contract for every statistics record: produce the JSON object that StatisticsManager queues and
 * sends.
 */
package tv.norvator.app.statistics;

import org.json.JSONObject;

public interface StatisticDictionary {
    JSONObject toJSONObject();
}
