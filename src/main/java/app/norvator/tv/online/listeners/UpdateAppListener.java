package app.norvator.tv.online.listeners;

/**
 * Reports the outcome of an update check: no update needed, or update.
 */
public interface UpdateAppListener {

	void noNeedToUpdateApp();

	void updateApp();

}
