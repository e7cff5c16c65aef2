/*
 * Callback pair that reports pairing and login outcomes, each as an exception and a result string.
 */
package app.norvator.tv.online.ds.network;

public interface LogonCallback {
    void onPairingResult(Exception exception, String result);
    void onLoginResult(Exception exception, String result);
}
