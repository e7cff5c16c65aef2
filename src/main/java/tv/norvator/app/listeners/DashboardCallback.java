/*
 * Callback through which the dashboard reports which of its fixed set of actions the user picked.
 */
package tv.norvator.app.listeners;

public interface DashboardCallback {
	public enum DashboardAction {
		/**
		 * Bookmarks, Reminders, Rentals and FavChannels are gated by PermissionManager.isAllowed.
		 */
		Bookmarks, Reminders, Rentals, FavChannels, ShareApp, About, Tutorial, Connect, Disconnect, MyAccount, Stb
	}

	public void onAction(DashboardAction action);
}
