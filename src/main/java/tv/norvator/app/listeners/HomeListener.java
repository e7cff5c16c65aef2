/*
 * Callback for home screen taps on a program slot or a VOD.
 */
package tv.norvator.app.listeners;

public interface HomeListener {

	void onProgramClick(String network, long startTime, long endTime);

	void onVodClick(String vodId);

}
