/*
 * Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary), which no registry serves:
 * only the members app.norvator.tv.online calls. It finds no Cast device, so it is never connected.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.view.KeyEvent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager extends BaseCastManager {
    private static VideoCastManager sInstance;

    private final Context mContext;
    private final String mApplicationId;
    private final Class<?> mTargetActivity;
    private final String mDataNamespace;
    private final CopyOnWriteArraySet<IVideoCastConsumer> mConsumers = new CopyOnWriteArraySet<>();

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context;
        mApplicationId = applicationId;
        mTargetActivity = targetActivity;
        mDataNamespace = dataNamespace;
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        return sInstance;
    }

    /**
     * Consumers are stored but never called back, since this manager never connects.
     */
    public void addVideoCastConsumer(IVideoCastConsumer consumer) { mConsumers.add(consumer); }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public int getPlaybackStatus() {
        // A fixed unknown state, unlike the library, which reports the remote player's state.
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        return false;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    /** Nothing is casting, so no controller screen opens. */
    public void startCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public boolean isMute() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public void setMute(boolean mute) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }
}
