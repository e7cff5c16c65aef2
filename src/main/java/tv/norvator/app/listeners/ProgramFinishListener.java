/*
 * Single-method callback keyed by channel id and location id.
 */
package tv.norvator.app.listeners;

public interface ProgramFinishListener {

	/**
	 * Called when the program shown for a channel has reached its end time.
	 */
	void onProgramFinished(long channelId, String locId);

}
