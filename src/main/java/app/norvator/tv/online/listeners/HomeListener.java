/*
 * Reports a VOD click as type and select strings plus a long index.
 */
package app.norvator.tv.online.listeners;

public interface HomeListener {

	void onVodClick(String type, String select, long expandOptionIndex);

}
