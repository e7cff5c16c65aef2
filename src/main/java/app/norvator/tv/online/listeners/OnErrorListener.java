/*
 * Receives an error as a message string meant for display.
 */
package app.norvator.tv.online.listeners;

public interface OnErrorListener {

	void onError(String displayMessage);

}
