/*
 * Callback that is handed a remote peer's socket address to check.
 */
package app.norvator.tv.online.ds.listeners;

import java.net.SocketAddress;

/**
 * Callback that receives a remote peer's socket address to check.
 */
public interface RemoteAddressListener {
    void checkRemoteAddress(SocketAddress address);
}
