package tr.ixvoza.app.helpers.casting;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.ext.cast.a_2;
import com.google.android.exoplayer2.n1;
import com.google.android.exoplayer2.p0;
import com.google.android.exoplayer2.p1;
import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.u0;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.u;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.b_2;
import com.google.android.gms.cast.framework.media.h_2;

import java.util.ArrayList;
import java.util.List;

import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.infos.TextTrack;
import tr.ixvoza.app.infos.VodReplayInfo;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;

/**
 * Switches playback between the local player and a CastPlayer as a Cast session comes and goes. It
 * also builds the queue item the receiver loads.
 */
public class CastPlayerManager implements c1.b_2, a_2 {

    private u0 trackGroups = new u0();
    private List<TextTrack> textTracks = new ArrayList<>();
    /**
     * Static fields here are shared by every instance; init and A write them through this.
     */
    public static boolean playWhenReady = false;
    Context context;
    private PlayerView playerView;
    private n1 localPlayer;
    public CastPlayer castPlayer;
    public static CastPlayerManager instance;
    private String contentUrl;


    private static boolean queueEnabled = false;
    private c1 currentPlayer;
    private static boolean active = false;
    private static Runnable pendingRunnable;
    private static Handler handler;
    public static boolean ready = false;
    public static VodReplayInfo lastReplayInfo;
    private a_2 sessionListener;

    static {
        // Created once when the class loads; the instance is not kept
        new u("AcmeTVCastPlayer");
    }

    public CastPlayerManager(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, n1 localPlayer, b_2 castContext, boolean queueEnabled, a_2 castPlayerListener) {
        init(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
    }

    public static CastPlayerManager getInstance(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, n1 localPlayer, b_2 castContext, boolean queueEnabled, a_2 castPlayerListener) {

        // An instance with a connected session is re-initialised in place, so receiver playback
        // carries on. Otherwise the old instance is released before a new one replaces it.
        if(instance != null && instance.isCastConnected()) {
            instance.init(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
        } else {
            if(instance != null) instance.release();

            instance = new CastPlayerManager(castCallback, playerView, playbackControlView, context, localPlayer, castContext, queueEnabled, castPlayerListener);
        }

        return instance;
    }

    public void activateTracks(String textLang, String audioLang) {
        AppLogger.error("DenizCast", "Activate Tracks");

        // Ids must match buildMediaQueueItem: 1000 is the off text track, 1002 every subtitle, and
        // 10000 plus the language id each audio track. Any non-null textLang picks 1002 whatever
        // its language. An audio language with id 3 gives 10003.
        long textId = textLang == null ? 1000 : 1002;
        long audioId = audioLang == null ? 1000 : 10000 + AppSession.languageToId(audioLang);

        h_2 remoteMediaClient = castPlayer.remoteMediaClient;
        // Without a remote media client nothing is sent; failures are only logged.
        if (remoteMediaClient != null) {
            long[] tracks = new long[] {
                    textId, audioId
            };

            remoteMediaClient.J(tracks).e(
                    new com.google.android.gms.common.api.h_2<h_2.c_2>() {
                        @Override
                        public void a(h_2.c_2 mediaChannelResult) {
                            if (!mediaChannelResult.n().S()) {
                                AppLogger.error("AcmeTVCast", "Failed with status code:" + mediaChannelResult.n().q());
                                AppLogger.error("AcmeTVCast", "Failed with status code:" + mediaChannelResult.n().u());
                            }
                        }
                    });
        }
    }

    private com.google.android.gms.cast.m buildMediaQueueItem(s0 mediaSource) {
        com.google.android.gms.cast.j mediaInfoBuilder = new com.google.android.gms.cast.j(queueEnabled
                ? 1 : 0);

        // Credentials are attached only when a content URL is set.
        if(this.contentUrl != null) {
            Uri uri = Uri.parse(contentUrl);

            com.google.android.gms.common.l.a_2 credentials = new com.google.android.gms.common.l.a_2(uri);

            mediaInfoBuilder.q(credentials);
        }

        // Build the MediaInfo Object
        MediaInfo.a_2 mediaInfoBuilder2 = new MediaInfo.a_2("");
        mediaInfoBuilder2.d(MediaInfo.STREAM_TYPE_BUFFERED);
        mediaInfoBuilder2.c(mediaInfoBuilder);

        List<MediaTrack> trackList = new ArrayList<>();

        MediaTrack.a_2 closedCaptionTrack = new MediaTrack.a_2(1000, MediaTrack.TYPE_TEXT);
        closedCaptionTrack.d("KAPALI");
        closedCaptionTrack.e(1);
        closedCaptionTrack.b("disabled");
        closedCaptionTrack.c("closed");
        trackList.add(closedCaptionTrack.a());

        if(textTracks != null) {
            // All subtitles share id 1002, so activateTracks cannot select one language over
            // another.
            for(TextTrack track : textTracks) {

                String name = Translator.translate(track.getName());

                MediaTrack.a_2 channelSubtitle = new MediaTrack.a_2(1002, MediaTrack.TYPE_TEXT);
                channelSubtitle.d(name);
                channelSubtitle.e(1);

                String url = track.getFileUrl() + "?.vtt";
                channelSubtitle.b(url);
                channelSubtitle.c(track.getLanguageCode());


                trackList.add(channelSubtitle.a());
            }

        }

        if(trackGroups != null) {
            for(int i = 0; i < trackGroups.a; i++) {

                // Each group is tried on its own, so a failing group is reported and the rest are
                // still added.
                try {
                    // Only the first format of each group is read; its field c feeds the id and
                    // all three labels.
                    p0 format = trackGroups.a(i).a(0);

                    MediaTrack.a_2 audioTrack = new MediaTrack.a_2(10000 + AppSession.languageToId(format.c), MediaTrack.TYPE_AUDIO);
                    audioTrack.d(format.c);
                    audioTrack.b(format.c);
                    audioTrack.c(format.c);
                    trackList.add(audioTrack.a());
                }catch (Exception e){
                    CrashHandler.reportException(e);
                }
            }
        }

        // The list is built either way but attached only when queueEnabled is set.
        if(queueEnabled)  {
            mediaInfoBuilder2.b(trackList);
        }


        if(trackGroups != null) {
            AppLogger.error("DenizCast", "buildMediaQueueItem a" + trackGroups.a);
        }

        if(textTracks != null) {
            AppLogger.error("DenizCast", "buildMediaQueueItem t" + textTracks.size());
        }

        MediaInfo mediaInfo = mediaInfoBuilder2.a();
        com.google.android.gms.cast.m mediaQueueItem = new com.google.android.gms.cast.m.a_2(mediaInfo).a();
        return mediaQueueItem;
    }

    void init(CastCallback castCallback, PlayerView playerView, VodafonePlayerControlView playbackControlView, Context context, n1 localPlayer, b_2 castContext, boolean queueEnabled, a_2 castPlayerListener) {
        this.playerView = playerView;
        this.localPlayer = localPlayer;
        // queueEnabled is static, so this value applies to every other instance too.
        this.queueEnabled = queueEnabled;
        this.context = context;
        this.sessionListener = castPlayerListener;

        if(this.localPlayer != null) {
            this.localPlayer.r(this);
        }

        if(localPlayer != null && playerView != null) {
            playerView.setPlayer(localPlayer);
        }

        // The CastPlayer is created once and kept across init calls.
        if(castPlayer == null) {
            castPlayer = new CastPlayer(castContext);
        }

        castPlayer.r(this);
        castPlayer.setSessionAvailabilityListener(this);

        if(playbackControlView != null) {
            playbackControlView.setPlayer(castPlayer);
        }

        // Without a local player, the current player stays as it was.
        if(this.localPlayer != null) {
            setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : localPlayer);
        }
    }

    public void l() {
    }

    @Override
    public void g(int reason) {

    }

    @Override
    public void A(boolean playWhenReady, int state) {
        this.playWhenReady = playWhenReady;

        AppLogger.verbose("AcmeTVCast", "State " + state);

        AppLogger.verbose("AcmeTVCast", "playWhenReady " + playWhenReady);

    }

    private void setCurrentPlayer(c1 currentPlayer) {

        // Only one surface shows: the local view is hidden while casting.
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

    /**
     * Switches to the cast player and notifies sessionListener, which must be non-null. Then
     * clears active and cancels any pending runnable.
     */
    @Override
    public void a() {
        setCurrentPlayer(castPlayer);
        sessionListener.a();
        b.q.k.g_2.f(context).i().i();
        active = false;

        if(pendingRunnable != null && handler != null) {
            handler.removeCallbacks(pendingRunnable);
            handler = null;
            pendingRunnable = null;
        }

        AppLogger.verbose("Deniz", "Test");
    }

    /**
     * Switches back to the local player; sessionListener must be non-null here too.
     */
    @Override
    public void b() {
        setCurrentPlayer(localPlayer);
        sessionListener.b();
        boolean ret = this.active;
    }

    @Override
    public void C(p1 p1, Object o1, int i) {
        // Do nothing.
    }

    /**
     * Set here and cleared only in a().
     */
    public void onIdle() {
        active = true;
    }

    public boolean isCastConnected() {
        if(castPlayer == null) return false;

        return castPlayer.isCastSessionAvailable();
    }

    public void load(s0 mediaSource, String url) {
        // No subtitles and no audio groups, so the item carries only the off text track and starts
        // at 0.
        loadMedia(mediaSource, url, null, null, 0);
    }

    public void loadMedia(s0 mediaSource, String url, List<TextTrack> channeltextTrack, u0 tg, long seek) {

        // localPlayer must be non-null here.
        localPlayer.B(false);

        // Stored before building, since buildMediaQueueItem reads these fields.
        textTracks = channeltextTrack;
        trackGroups = tg;
        contentUrl = url;

        // The item is loaded only while casting; otherwise the fields are just kept.
        // castPlayer.B(true) runs in both cases.
        if(currentPlayer == castPlayer) {
            castPlayer.loadItem(buildMediaQueueItem(mediaSource), seek);
            AppLogger.verbose("Deniz", "asd");
        }

        castPlayer.B(true);

    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if(castPlayer != null)
            castPlayer.B(playWhenReady);
    }

    public void release() {

        if(castPlayer != null) {
            // The listener is removed first, so the released player calls nothing back here.
            castPlayer.setSessionAvailabilityListener(null);
            castPlayer.release();
        }

        if(playerView != null)
            this.playerView.setPlayer(null);

        if(localPlayer != null)
            localPlayer.Y0();
    }
}
