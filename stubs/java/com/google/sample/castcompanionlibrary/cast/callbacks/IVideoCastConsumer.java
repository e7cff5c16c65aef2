/*
 * Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary), which no registry serves:
 * only the members app.norvator.tv.online calls. It finds no Cast device, so it is never connected.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Only these callbacks; the library's consumer interface declares many more.
 */
public interface IVideoCastConsumer {
    void onConnected();
    void onDisconnected();
    void onDeviceSelected(CastDevice device);
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
    void onApplicationDisconnected(int errorCode);
    void onRemoteMediaPlayerStatusUpdated();
    void onVolumeChanged(double value, boolean isMute);
}
