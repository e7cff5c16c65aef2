/*
 * Switches playback between a local ExoPlayer shown in a PlayerView and a Cast player, and loads
 * media on the receiver with subtitle and audio track lists. getInstance keeps one shared
 * instance. While a Cast session is connected it re-initialises that instance with the new views
 * and players; otherwise it releases the old one and builds a new one. Session callbacks swap the
 * current player, set the PlayerView's visibility and forward to the caller's listener. loadMedia
 * stores the tracks and image URL and builds a queue item only while the Cast player is current.
 * activateTracks then selects tracks by the ids that the builder assigned.
 */
package tr.ixvoza.app.helpers.casting;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.TextTrack;
import tr.ixvoza.app.infos.VodReplayInfo;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;

public class CastPlayerManager implements Player.EventListener, SessionAvailabilityListener {

    /**
     * Audio track groups of the current content. loadMedia replaces them and may set them to null,
     * and buildMediaQueueItem reads them.
     */
    private TrackGroupArray trackGroups = new TrackGroupArray();
    private List<TextTrack> textTracks = new ArrayList<>();
    /**
     * Static fields here are shared by every instance; init and onPlayerStateChanged write them
     * through this.
     */
    public static boolean playWhenReady = false;
    Context context;
    private PlayerView playerView;
    private SimpleExoPlayer localPlayer;
    /**
     * Created by the first init and reused by later ones. activateTracks reads its
     * remoteMediaClient.
     */
    public CastPlayer castPlayer;
    public static CastPlayerManager instance;
    /**
     * Image URL for the receiver's metadata. Null means no image is attached.
     */
    private String contentUrl;


    /**
     * Static, but init writes it through this. It sets the metadata type (1 or 0) and decides
     * whether the track list is attached to the media info.
     */
    private static boolean queueEnabled = false;
    /**
     * The player playback is routed to. loadMedia loads on the receiver only when this is the Cast
     * player.
     */
    private Player currentPlayer;
    /**
     * Set by onIdle and setActive, and cleared when a session becomes available.
     */
    private static boolean active = false;
    /**
     * Cleared together in onCastSessionAvailable, which first removes the runnable from the
     * handler when both are set.
     */
    private static Runnable pendingRunnable;
    private static Handler handler;
    public static boolean ready = false;
    public static VodReplayInfo lastReplayInfo;
    /**
     * Caller's listener, notified after the current player has been switched. It must be non-null
     * by the time session callbacks arrive.
     */
    private SessionAvailabilityListener sessionListener;

    static {
        // Created once when the class loads; the instance is not kept
        new DefaultHttpDataSourceFactory("AcmeTVCastPlayer");
    }

    /**
     * All setup is delegated to init, so getInstance can repeat it on an existing instance.
     */
    public CastPlayerManager(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, SimpleExoPlayer localPlayer, CastContext castContext, boolean queueEnabled, SessionAvailabilityListener castPlayerListener) {
        init(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
    }

    public static CastPlayerManager getInstance(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, SimpleExoPlayer localPlayer, CastContext castContext, boolean queueEnabled, SessionAvailabilityListener castPlayerListener) {

        // A connected session is kept across screens: only the views, players and listener are
        // rebound.
        if(instance != null && instance.isCastConnected()) {
            instance.init(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
        } else {
            // Releasing the old instance also releases its Cast player and its local player before
            // the new instance is built.
            if(instance != null) instance.release();

            instance = new CastPlayerManager(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
        }

        return instance;
    }

    public void activateTracks(String textLang, String audioLang) {
        AppLogger.error("DenizCast", "Activate Tracks");

        // These ids match what buildMediaQueueItem assigns: 1000 is the "off" caption track, 1002
        // is every subtitle track, and audio is 10000 plus the language id. When audioLang is
        // null, id 1000 is sent for audio as well.
        long textId = textLang == null ? 1000 : 1002;
        // For a language whose id is 3, the audio track id is 10003.
        long audioId = audioLang == null ? 1000 : 10000 + AppSession.languageToId(audioLang);

        RemoteMediaClient remoteMediaClient = castPlayer.remoteMediaClient;
        // Without a receiver client nothing is sent.
        if (remoteMediaClient != null) {
            long[] tracks = new long[] {
                    textId, audioId
            };

            remoteMediaClient.setActiveMediaTracks(tracks).setResultCallback(
                    new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            // A failure is only logged; nothing retries it or falls back.
                            if (!mediaChannelResult.getStatus().isSuccess()) {
                                AppLogger.error("AcmeTVCast", "Failed with status code:" + mediaChannelResult.getStatus().getStatusCode());
                                AppLogger.error("AcmeTVCast", "Failed with status code:" + mediaChannelResult.getStatus().getStatusMessage());
                            }
                        }
                    });
        }
    }

    private MediaQueueItem buildMediaQueueItem(MediaItem mediaSource) {
        // The metadata type follows the static queueEnabled flag.
        MediaMetadata mediaInfoBuilder = new MediaMetadata(queueEnabled
                ? 1 : 0);

        // An image is attached only when a content URL is set.
        if(this.contentUrl != null) {
            Uri uri = Uri.parse(contentUrl);

            WebImage credentials = new WebImage(uri);

            mediaInfoBuilder.addImage(credentials);
        }

        // Build the MediaInfo Object
        MediaInfo.Builder mediaInfoBuilder2 = new MediaInfo.Builder(mediaSource.playbackProperties.uri.toString());
        // The receiver loads the same URI as the local MediaItem, marked as a buffered stream.
        mediaInfoBuilder2.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        mediaInfoBuilder2.setMetadata(mediaInfoBuilder);

        List<MediaTrack> trackList = new ArrayList<>();

        // Text track 1000 is always added first, which gives activateTracks a track for turning
        // subtitles off.
        MediaTrack.Builder closedCaptionTrack = new MediaTrack.Builder(1000, MediaTrack.TYPE_TEXT);
        closedCaptionTrack.setName("KAPALI");
        closedCaptionTrack.setSubtype(1);
        closedCaptionTrack.setContentId("disabled");
        closedCaptionTrack.setLanguage("closed");
        trackList.add(closedCaptionTrack.build());

        if(textTracks != null) {
            for(TextTrack track : textTracks) {

                String name = Translator.translate(track.getName());

                // Each subtitle gets id 1002, the id activateTracks selects whenever a text
                // language is given.
                MediaTrack.Builder channelSubtitle = new MediaTrack.Builder(1002, MediaTrack.TYPE_TEXT);
                channelSubtitle.setName(name);
                channelSubtitle.setSubtype(1);

                String url = track.getFileUrl() + "?.vtt";
                channelSubtitle.setContentId(url);
                channelSubtitle.setLanguage(track.getLanguageCode());


                trackList.add(channelSubtitle.build());
            }

        }

        if(trackGroups != null) {
            for(int i = 0; i < trackGroups.length; i++) {

                try {
                    // Only the first format of each group is read; its language feeds the id and
                    // all three labels.
                    Format format = trackGroups.get(i).getFormat(0);

                    // If reading the first format throws, as it does for an empty group, the error
                    // is reported and that group is skipped. The other groups still add their
                    // tracks.
                    MediaTrack.Builder audioTrack = new MediaTrack.Builder(10000 + AppSession.languageToId(format.language), MediaTrack.TYPE_AUDIO);
                    audioTrack.setName(format.language);
                    audioTrack.setContentId(format.language);
                    audioTrack.setLanguage(format.language);
                    trackList.add(audioTrack.build());
                }catch (Exception e){
                    CrashHandler.reportException(e);
                }
            }
        }

        // Without queueEnabled the list is built but not attached, so the receiver gets no track
        // list.
        if(queueEnabled)  {
            mediaInfoBuilder2.setMediaTracks(trackList);
        }


        if(trackGroups != null) {
            AppLogger.error("DenizCast", "buildMediaQueueItem a" + trackGroups.length);
        }

        if(textTracks != null) {
            AppLogger.error("DenizCast", "buildMediaQueueItem t" + textTracks.size());
        }

        MediaInfo mediaInfo = mediaInfoBuilder2.build();
        // The queue item wraps the media info with default item settings.
        MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo).build();
        return mediaQueueItem;
    }

    void init(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, SimpleExoPlayer localPlayer, CastContext castContext, boolean queueEnabled, SessionAvailabilityListener castPlayerListener) {
        this.playerView = playerView;
        // A different earlier local player is detached and released here, so the manager frees
        // each player it was given once that player is replaced.
        if(this.localPlayer != null && this.localPlayer != localPlayer) {
            this.localPlayer.removeListener(this);
            this.localPlayer.release();
        }
        this.localPlayer = localPlayer;
        // Writes the static field, so the value applies to every instance.
        this.queueEnabled = queueEnabled;
        this.context = context;
        this.sessionListener = castPlayerListener;

        if(this.localPlayer != null) {
            // Registering here lets onPlayerStateChanged mirror the local player's playWhenReady.
            this.localPlayer.addListener(this);
        }

        if(localPlayer != null && playerView != null) {
            playerView.setPlayer(localPlayer);
        }

        // The Cast player is kept across inits, so a live session survives a screen change.
        if(castPlayer == null) {
            castPlayer = new CastPlayer(castContext);
        }

        castPlayer.addListener(this);
        castPlayer.setSessionAvailabilityListener(this);

        if(playbackControlView != null) {
            playbackControlView.setPlayer(castPlayer);
        }

        if(this.localPlayer != null) {
            // Starts on the Cast player if a session already exists, otherwise on the local
            // player. With no local player this step is skipped and currentPlayer stays as it was.
            setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : localPlayer);
        }
    }

    public void l() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        this.playWhenReady = playWhenReady;

        AppLogger.verbose("AcmeTVCast", "State " + state);

        AppLogger.verbose("AcmeTVCast", "playWhenReady " + playWhenReady);

    }

    /**
     * Only the view's visibility and the field change; the playback position is not carried from
     * one player to the other.
     */
    private void setCurrentPlayer(Player currentPlayer) {

        if(currentPlayer == castPlayer) {
            if(playerView != null) {
                playerView.setVisibility(View.GONE);
            }
        } else /* currentPlayer is localPlayer */ {
            if(playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }
        }

        this.currentPlayer = currentPlayer;
    }

    @Override
    public void onCastSessionAvailable() {
        setCurrentPlayer(castPlayer);
        // sessionListener must have been set by init, or this call throws.
        sessionListener.onCastSessionAvailable();
        MediaRouter.getInstance(context).getSelectedRoute().select();
        active = false;

        // Cancels a pending delayed task, if there is one, so it cannot run once a session exists.
        if(pendingRunnable != null && handler != null) {
            handler.removeCallbacks(pendingRunnable);
            handler = null;
            pendingRunnable = null;
        }

        AppLogger.verbose("Deniz", "Test");
    }

    @Override
    public void onCastSessionUnavailable() {
        setCurrentPlayer(localPlayer);
        sessionListener.onCastSessionUnavailable();
        boolean ret = this.active;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Do nothing.
    }

    /**
     * Set here and by setActive, and cleared only in onCastSessionAvailable().
     */
    public void onIdle() {
        active = true;
    }

    /**
     * Called for an instance whose session is still connected when a player screen comes back.
     */
    public void setActive() {
        active = true;
    }

    public boolean isCastConnected() {
        // Returns false before the first init has created the Cast player.
        if(castPlayer == null) return false;

        return castPlayer.isCastSessionAvailable();
    }

    public void load(MediaItem mediaSource, String url) {
        loadMedia(mediaSource, url, null, null, 0);
    }

    public void loadMedia(MediaItem mediaSource, String url, List<TextTrack> channeltextTrack, TrackGroupArray tg, long seek) {

        // Needs a local player from init; the local player is paused before anything is loaded
        // remotely.
        localPlayer.setPlayWhenReady(false);

        // Null lists are allowed, as load() passes them, and buildMediaQueueItem skips them.
        textTracks = channeltextTrack;
        trackGroups = tg;
        contentUrl = url;

        // The item is loaded only while casting; otherwise the fields are just kept.
        // castPlayer.setPlayWhenReady(true) runs in both cases.
        if(currentPlayer == castPlayer) {
            // seek is passed to loadItem as the start position on the receiver.
            castPlayer.loadItem(buildMediaQueueItem(mediaSource), seek);
            AppLogger.verbose("Deniz", "asd");
        }

        castPlayer.setPlayWhenReady(true);

    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Before init has created the Cast player this does nothing.
        if(castPlayer != null)
            castPlayer.setPlayWhenReady(playWhenReady);
    }

    public void release() {

        // The session listener is cleared before the Cast player is released.
        if(castPlayer != null) {
            castPlayer.setSessionAvailabilityListener(null);
            castPlayer.release();
        }

        if(playerView != null)
            this.playerView.setPlayer(null);

        // The local player is released as well. The static instance field still points at this
        // object afterwards.
        if(localPlayer != null)
            localPlayer.release();
    }
}
