/*
 * Declares only the default loading reason, value 0; the class holds no receiver logic.
 */
package app.norvator.tv.online.ds.receivers;

/**
 * Values of the "loadingReason" extra of the loading broadcast
 * ("tr.ixvoza.app.networking.loading", see DataDownloaderHandler).
 */
public class LoadingReceiver {
	public static final int REASON_DEFAULT = 0;
}
