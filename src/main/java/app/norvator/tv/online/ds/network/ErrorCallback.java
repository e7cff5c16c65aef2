/*
 * Callback that reports an error message together with the id of the request it belongs to.
 */
package app.norvator.tv.online.ds.network;

public interface ErrorCallback {
    void onError(int requestId, String errorMessage);
}
