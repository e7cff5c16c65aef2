/*
 * Notified when the share menu is shown or hidden, as a boolean.
 */
package app.norvator.tv.online.listeners;

public interface ShareMenuListener {
	
	void onMenuVisibilityChanged(boolean isVisible);
}
