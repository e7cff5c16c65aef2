/*
 * Adapts a Cast session to ExoPlayer's Player interface. A SessionManager listener attaches the
 * session's RemoteMediaClient when a session starts or resumes, and detaches it when the session
 * ends or is suspended. While a client is attached, a status callback turns every receiver status
 * update into playbackState and playWhenReady and notifies the registered listeners. Play, pause,
 * seek and stop are forwarded to the client and silently skipped without one. Playlist, track,
 * volume and video-surface calls do nothing or return fixed defaults, and release must be called
 * to stop listening to the session manager.
 */
package tr.ixvoza.app.helpers.casting;

import android.os.Looper;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A Player that plays on the receiver of the current Cast session through its RemoteMediaClient.
 * It holds one item at a time (loadItem) and maps the receiver's player state to ready, buffering
 * or idle. remoteMediaClient is null while no session is connected.
 */
public class CastPlayer extends BasePlayer {

    public RemoteMediaClient remoteMediaClient;
    private final SessionManager sessionManager;
    /**
     * A copy-on-write set, so a listener can add or remove listeners while updatePlaybackState
     * iterates, and registering the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Receives the available and unavailable callbacks from setRemoteMediaClient; it is not told
     * about a session that was already connected when the constructor ran, since it can only be
     * set afterwards.
     */
    private SessionAvailabilityListener sessionAvailabilityListener;
    /**
     * Both fields mirror the receiver's last reported status, not what was last requested; only
     * updatePlaybackState writes them.
     */
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    /**
     * Only the started, resumed, ended and suspended callbacks matter; a suspended session is
     * treated like an ended one, so the player goes idle until the session resumes.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            setRemoteMediaClient(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            setRemoteMediaClient(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            setRemoteMediaClient(null);
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            setRemoteMediaClient(null);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }
    };

    /**
     * Fires on every receiver status change, including ones that leave the state and the play flag
     * unchanged; updatePlaybackState filters those out.
     */
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updatePlaybackState();
        }
    };

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = sessionManager.getCurrentCastSession();
        // Picks up a session that is already connected, so a player created mid-session works
        // without waiting for a session callback.
        setRemoteMediaClient(session != null ? session.getRemoteMediaClient() : null);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        return remoteMediaClient != null;
    }

    /**
     * Replaces whatever the receiver plays with this one item, starting at positionMs.
     */
    public void loadItem(MediaQueueItem item, long positionMs) {
        // Uses start index 0 of the one-item array, repeat off and no custom data; without a
        // session the call does nothing.
        if (remoteMediaClient != null) {
            remoteMediaClient.queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, positionMs, null);
        }
    }

    private void setRemoteMediaClient(RemoteMediaClient client) {
        // Returning on the same client avoids registering the status callback twice and repeating
        // the availability callback, e.g. when a resume delivers the client that is already
        // attached.
        if (remoteMediaClient == client) {
            return;
        }
        // The old client is unregistered first, so its later status updates no longer reach this
        // player.
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(statusCallback);
        }
        remoteMediaClient = client;
        if (client != null) {
            client.registerCallback(statusCallback);
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionAvailable();
            }
        } else if (sessionAvailabilityListener != null) {
            sessionAvailabilityListener.onCastSessionUnavailable();
        }
        // With a null client the status is null, so the state drops to idle and the listeners hear
        // about it.
        updatePlaybackState();
    }

    private void updatePlaybackState() {
        MediaStatus status = remoteMediaClient != null ? remoteMediaClient.getMediaStatus() : null;
        int state = STATE_IDLE;
        // Buffering, loading and idle leave play as it was, since those states don't say whether
        // the receiver will play.
        boolean play = playWhenReady;
        if (status != null) {
            switch (status.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    state = STATE_READY;
                    play = true;
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    state = STATE_READY;
                    play = false;
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                case MediaStatus.PLAYER_STATE_LOADING:
                    state = STATE_BUFFERING;
                    break;
                default:
                    break;
            }
        }
        // Skipping unchanged results keeps the listeners from being called for status updates that
        // change neither value.
        if (state == playbackState && play == playWhenReady) {
            return;
        }
        boolean playChanged = play != playWhenReady;
        playbackState = state;
        playWhenReady = play;
        for (EventListener listener : listeners) {
            // Both state callbacks fire whenever either value changed. For example, PAUSED to
            // PLAYING keeps STATE_READY but flips play to true, so listeners get
            // onPlayerStateChanged(true, READY), onPlaybackStateChanged(READY) and
            // onPlayWhenReadyChanged(true, REMOTE).
            listener.onPlayerStateChanged(play, state);
            listener.onPlaybackStateChanged(state);
            if (playChanged) {
                listener.onPlayWhenReadyChanged(play, PLAY_WHEN_READY_CHANGE_REASON_REMOTE);
            }
        }
    }

    @Override
    public Looper getApplicationLooper() {
        // Listeners are called from Cast framework callbacks, which arrive on the main thread.
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(Listener listener) {
        // Player.Listener extends EventListener, so both overloads store into the same set.
        listeners.add(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Media reaches the receiver only through loadItem; the Player playlist calls leave it as it
     * is.
     */
    @Override
    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
    }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, int startWindowIndex, long startPositionMs) {
    }

    @Override
    public void addMediaItems(int index, List<MediaItem> mediaItems) {
    }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
    }

    @Override
    public Commands getAvailableCommands() {
        // Play and pause, seeking within the item and stop are offered only while a session is
        // attached; no other command is ever offered.
        return new Commands.Builder()
                .addIf(COMMAND_PLAY_PAUSE, remoteMediaClient != null)
                .addIf(COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, remoteMediaClient != null)
                .addIf(COMMAND_PREPARE_STOP, remoteMediaClient != null)
                .build();
    }

    @Override
    public void prepare() {
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        return PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Override
    public ExoPlaybackException getPlayerError() {
        return null;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The playWhenReady field is not set here; it changes only when the receiver's next status
        // arrives, so getPlayWhenReady lags behind the request until then.
        if (remoteMediaClient == null) {
            return;
        }
        if (playWhenReady) {
            remoteMediaClient.play();
        } else {
            remoteMediaClient.pause();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
    }

    @Override
    public int getRepeatMode() {
        return REPEAT_MODE_OFF;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (remoteMediaClient != null) {
            // windowIndex is ignored because the timeline has at most one window; positionMs goes
            // straight to the receiver.
            remoteMediaClient.seek(positionMs);
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public void stop(boolean reset) {
        if (remoteMediaClient != null) {
            // reset is ignored; the receiver is told to stop in both cases.
            remoteMediaClient.stop();
        }
    }

    /**
     * Leaves the Cast session running; only this player stops listening to it.
     */
    @Override
    public void release() {
        // Unregisters from both the session manager and the receiver so neither calls back into
        // this player, then drops all player listeners.
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(statusCallback);
        }
        listeners.clear();
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public List<Metadata> getCurrentStaticMetadata() {
        return Collections.emptyList();
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        return MediaMetadata.EMPTY;
    }

    /**
     * One window for the item the receiver has loaded, or none.
     */
    @Override
    public Timeline getCurrentTimeline() {
        MediaStatus status = remoteMediaClient != null ? remoteMediaClient.getMediaStatus() : null;
        // No session, no status or no current item id gives an empty timeline.
        if (status == null || status.getCurrentItemId() == MediaQueueItem.INVALID_ITEM_ID) {
            return CastTimeline.EMPTY;
        }
        long durationMs = remoteMediaClient.getStreamDuration();
        SparseArray<CastTimeline.WindowInfo> windows = new SparseArray<>();
        // The receiver's duration in ms becomes microseconds, e.g. 90000 ms gives 90000000 us;
        // zero or negative means unknown and becomes C.TIME_UNSET.
        windows.put(status.getCurrentItemId(), new CastTimeline.WindowInfo(durationMs > 0 ? C.msToUs(durationMs) : C.TIME_UNSET, C.TIME_UNSET, false));
        // The window is keyed by the receiver's item id, so a new item on the receiver gives a
        // window with a new key.
        return new CastTimeline(new int[]{status.getCurrentItemId()}, windows);
    }

    @Override
    public int getCurrentPeriodIndex() {
        // Always 0, matching the single-window timeline.
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        // Same rule as the timeline, but in ms: no session or a duration of 0 or less gives
        // C.TIME_UNSET.
        long durationMs = remoteMediaClient != null ? remoteMediaClient.getStreamDuration() : 0;
        return durationMs > 0 ? durationMs : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        // The Cast SDK's approximate position in ms, projected from the last status; 0 without a
        // session.
        return remoteMediaClient != null ? remoteMediaClient.getApproximateStreamPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        // No buffer information is read from the receiver, so the buffered position equals the
        // playback position and the total buffered duration is 0.
        return getCurrentPosition();
    }

    @Override
    public long getTotalBufferedDuration() {
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getContentPosition() {
        // Ads are never reported, so the content position is the playback position.
        return getCurrentPosition();
    }

    @Override
    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return AudioAttributes.DEFAULT;
    }

    @Override
    public void setVolume(float audioVolume) {
    }

    @Override
    public float getVolume() {
        return 1;
    }

    /**
     * Video is drawn on the receiver, so the surface calls have nothing to attach to.
     */
    @Override
    public void clearVideoSurface() {
    }

    @Override
    public void clearVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public List<Cue> getCurrentCues() {
        return Collections.emptyList();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return DeviceInfo.UNKNOWN;
    }

    @Override
    public int getDeviceVolume() {
        return 0;
    }

    @Override
    public boolean isDeviceMuted() {
        return false;
    }

    @Override
    public void setDeviceVolume(int volume) {
    }

    @Override
    public void increaseDeviceVolume() {
    }

    @Override
    public void decreaseDeviceVolume() {
    }

    @Override
    public void setDeviceMuted(boolean muted) {
    }
}
