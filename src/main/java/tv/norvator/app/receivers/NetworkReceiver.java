/*
 * Reports connectivity changes to an optional callback as a single connected flag, worked out from
 * the currently active network.
 */
package tv.norvator.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {

	private NetworkStateCallback mCallback;
	
	public NetworkReceiver(NetworkStateCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();

			// With no active network, getActiveNetworkInfo returns null, which counts as
			// disconnected.
			boolean isConnected = info != null && info.isConnected();

			if (mCallback != null) {
					mCallback.onNetworkStateChanged(isConnected);
				}

	}
	
	public static interface NetworkStateCallback {
		public void onNetworkStateChanged(boolean connected);
	}
	
}
