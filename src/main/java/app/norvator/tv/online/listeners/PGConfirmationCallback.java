/*
 * Confirmation result: accepted with an int level, or cancelled with no value.
 */
package app.norvator.tv.online.listeners;

public interface PGConfirmationCallback {

	public void accepted(int level);
	public void cancel();

}
