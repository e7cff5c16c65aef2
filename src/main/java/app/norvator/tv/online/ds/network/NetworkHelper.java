/*
 * Reports the current connection state through Android system services. Each check takes a Context
 * and answers false instead of throwing when a service or its network info is missing:
 * isNetworkAvailable checks for null, and the other methods catch every exception.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 *  helper class containing useful methods for manipulating with connetion.
 *
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * Returns true if there is some active network connection,
     * returns false otherwise
     *
     * @param context
     * @return true if there is an active network connection
     */
    public static boolean isNetworkAvailable(final Context context) {
        // Looks at every network from getAllNetworkInfo, not only the active one, and returns true
        // as soon as one is CONNECTED.
        boolean retval = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; ++i) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        retval = true;
                        break;
                    }
                }
            }
        }

        return retval;
    }
    public static boolean isLTEConnected(final Context context) {
        // DEBUG is a local constant set to false, so the real check always runs and the forced
        // true branch is never taken.
        boolean DEBUG = false;
        boolean retval = false;
        if (!DEBUG) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network throws here, and the exception is caught and turned into
                // false.
                boolean isConnected = cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI;

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Both conditions must hold: the active network is not Wi-Fi, and the telephony
                // network type is LTE.
                if (isConnected && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
                    retval = true;

            } catch (Exception e) {
                return false;
            }
        } else
            retval = true;
        return retval;
    }

    public static boolean isWifiAvailable(final Context context) {
        boolean retval = false;

        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A network id of -1 means the device is not associated with any configured Wi-Fi
            // network.
            if (wm.getConnectionInfo().getNetworkId() != -1) {
                retval = true;
            }
        } catch (Exception e) {
            retval = false;
        }

        return retval;
    }

    public static boolean is3GConnected(final Context context) {
        boolean retval = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // True for any connected active network that is not Wi-Fi, whatever its type, so it is
            // not limited to 3G.
            if ((networkInfo.getType() != ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected()) {
                retval = true;
            }
        } catch (Exception e) {
            Log.d("NetworkHelper ", "is3GConnected false " + e.getMessage());
            retval = false;
        }

        return retval;
    }

}
