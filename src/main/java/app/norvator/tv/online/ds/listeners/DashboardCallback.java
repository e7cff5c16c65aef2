/*
 * Callback through which a dashboard reports which of its enumerated actions the user chose.
 */
package app.norvator.tv.online.ds.listeners;

public interface DashboardCallback {
	public enum DashboardAction {
		Bookmarks, Reminders, Rentals, FavChannels, Subscriptions, ShareApp, About, Tutorial, Connect, Disconnect, Stb, Faq, ProximityDetection, ParentalControl
	}

	public void onAction(DashboardAction action);
}
