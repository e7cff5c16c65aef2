/*
 * Pairs an event's JSON with a time value; StatisticsManager passes the countdown's remaining
 * milliseconds and keeps the JSONObject reference itself.
 */
package app.norvator.tv.online.ds.statistics;

import org.json.JSONObject;

public class StatisticEvent {

	private long time;
	private JSONObject jSon;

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
