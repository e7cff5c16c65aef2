/*
 * Turns a connectivity broadcast into an in-process local broadcast carrying two flags, IS_WIFI
 * and IS_3G, derived from the active network.
 */
package tr.ixvoza.app.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Both flags are false when there is no active network, when it is neither connected nor
        // connecting, or when its type is neither Wi-Fi nor mobile. At most one flag can be true.
        Intent i = new Intent("tr.ixvoza.app.helpers.NetworkChangeReceiver");
        i.putExtra("IS_WIFI", activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        i.putExtra("IS_3G", activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);

        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
