/*
 * Settings screen actions: login, connect, disconnect, about, share and messages, each a separate
 * no-argument callback.
 */
package app.norvator.tv.online.listeners;

public interface SettingsInterface {

	void onLoginClicked();
	void onConnectClicked();
	void onDisconnectClicked();
	void onAboutClicked();
	void onShareClicked();
	void onMessagesClicked();
	
}
