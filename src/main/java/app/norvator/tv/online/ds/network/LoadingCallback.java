/*
 * Callback that reports whether the request with the given id is loading.
 */
package app.norvator.tv.online.ds.network;

public interface LoadingCallback {
    void onLoading(boolean isLoading, int requestId);
}
