/*
 * Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary), which no registry serves:
 * only the members app.norvator.tv.online calls. It finds no Cast device, so it is never connected.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

public class VideoCastConsumerImpl implements IVideoCastConsumer {
    @Override public void onConnected() { }
    @Override public void onDisconnected() { }
    @Override public void onDeviceSelected(CastDevice device) { }
    @Override public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) { }
    @Override public void onApplicationDisconnected(int errorCode) { }
    @Override public void onRemoteMediaPlayerStatusUpdated() { }
    @Override public void onVolumeChanged(double value, boolean isMute) { }
}
