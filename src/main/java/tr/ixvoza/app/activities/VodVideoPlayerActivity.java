/*
 * Plays one on-demand title full screen. It reads the stream URL, title, poster, id and resume
 * time from the launching intent, runs a stream check, loads the title's details, and then builds
 * an ExoPlayer with optional Widevine DRM, side-loaded WebVTT subtitles and IMA ads. The player is
 * a static field shared by every instance, so the pause, close, back, destroy and next-episode
 * paths each decide whether to release it, and the resume point moves through pendingSeekMs,
 * pauseTime and the PAUSE_TIME intent extra. Playback events feed PlaybackReporter with time and
 * TrafficStats byte deltas measured from lastReportTime and lastRxBytes. Handler runnables drive
 * control auto-hide, seek bar refresh, hold-to-seek counters, a five-minute heartbeat and a
 * delayed hand-off to a Cast session. For series, a player message near the end starts a countdown
 * that relaunches this screen with the next episode.
 */
package tr.ixvoza.app.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.LogoutHelper;
import tr.ixvoza.app.R;
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.StateFlags;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.customviews.VodafoneVODExtrasPopup;
import tr.ixvoza.app.fragments.LandingPageFragment;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DataUsageMonitor;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.helpers.PlaybackReporter;
import tr.ixvoza.app.helpers.casting.CastCallback;
import tr.ixvoza.app.helpers.casting.CastPlayerManager;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.infos.TextTrack;
import tr.ixvoza.app.infos.TrailerInfo;
import tr.ixvoza.app.infos.VodReplayInfo;
import tr.ixvoza.app.listeners.GestureTouchListener;

public class VodVideoPlayerActivity extends BaseActivity implements PlaybackPreparer, CastCallback {

    /**
     * Static, so every instance of this screen sees the same ExoPlayer. Each path that releases it
     * also sets it to null. onDestroy skips the release while isNextEpisodeTransition is set,
     * because the next instance may already own it.
     */
    public static SimpleExoPlayer player;

    /**
     * Set by playNextEpisode and cleared by close or back. Because it is static it outlives the
     * instance that set it, and it tells that instance's onDestroy not to release the shared
     * player.
     */
    private static boolean isNextEpisodeTransition;
    /**
     * Static preferred languages. They are refreshed from the application in onResume and
     * overwritten by changeTrackLanguages. Subtitle codes carry a "_vt" suffix so they match the
     * language tag given to side-loaded text tracks.
     */
    private static String audioLanguage;
    private static String subtitleLanguage;
    /**
     * Static play-or-pause choice carried across instances. onPause stores the player's
     * playWhenReady before release, and initializePlayer passes it back to setPlayWhenReady and
     * picks the play or pause icon from it.
     */
    private static boolean autoPlay = true;
    /**
     * One cookie store shared by all instances and installed as the process default in onCreate.
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that set them.
     */
    private final static CookieManager cookieManager = new CookieManager();
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Stream URL from the launching intent. initializePlayer uses it unless DRM is enabled; in
     * that case the DASH URL from the VOD's DRM info replaces it.
     */
    private String streamUrl;
    /**
     * Height label of the last reported downstream format, such as "720p". It starts as "10p" in
     * onCreate and is sent as the previous quality in each bitrate-change report.
     */
    private String qualityLabel;
    private String posterImageUrl;
    private String originalTitle;
    private String vodId;
    private boolean isSeries;
    private boolean isReplay;
    private boolean seekBarPaused;
    /**
     * Set to true only at the end of the hide animation and cleared only at the end of the show
     * animation. A tap during either animation therefore still sees the old value.
     */
    private boolean controlsHidden;
    /**
     * Latches the first time the duration exceeds 60 s. After that the seek bar max, the duration
     * text and the next-episode message are not set up again in this instance.
     */
    private boolean durationInitialized;

    /**
     * Rebuilt for every new player. It is null when DRM is off or the manager could not be
     * created, and only the DASH source factory receives it.
     */
    DefaultDrmSessionManager drmSessionManager = null;
    /* Reports bitrate and resolution changes of the downstream format */
    MediaSourceEventListener downstreamListener = new MediaSourceEventListener() {
        // A negative bitrate or height means the format does not carry that value, so such changes
        // are logged but not reported. The report is sent before the fields are updated. Example:
        // a switch from 2,000,000 bps at 720p to 4,000,000 bps at 1080p reports 4,000,000 and
        // "1080p", with 2,000,000 and "720p" as the previous values.
        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            Log.w("PlayerLog", "onDownstreamFormatChanged Bitrate" + mediaLoadData.trackFormat.bitrate);
            Log.w("PlayerLog", "onDownstreamFormatChanged Height" + mediaLoadData.trackFormat.height);

            if (mediaLoadData.trackFormat.bitrate >= 0 && mediaLoadData.trackFormat.height >= 0) {

                PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportBitrateChange(currentVod, mediaLoadData.trackFormat.bitrate, mediaLoadData.trackFormat.height + "p", currentBitrate, qualityLabel);
                currentBitrate = mediaLoadData.trackFormat.bitrate;
                qualityLabel = mediaLoadData.trackFormat.height + "p";

                if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
                    Log.w("PlayerLog", "Format " + mediaLoadData.trackFormat.width);
                }
            }

        }
    };
    /**
     * Set by seekBy and by the seek bar. The next ready-and-playing state consumes it and reports
     * a seek instead of buffering and playback start.
     */
    private boolean seekPending = false;
    Player.EventListener playerListener = new Player.EventListener() {
        // Only the ready, ended and buffering states are handled. Every ready state, whether
        // playing or paused, dismisses the progress UI, refreshes the seek bar, and restarts the
        // heartbeat and the six-second auto-hide.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == 3) { // ready
                if (playWhenReady) {
                    // INPUT READY STATE
                    if (!VodafoneTVApplication.inForeground) {
                        // Playback that becomes ready while the app is in the background is paused
                        // instead of started, and none of the reports below run.
                        player.setPlayWhenReady(false);
                        return;
                    }

                    // The seek report carries the positions before and after the seek in seconds,
                    // as captured by seekBy or the seek bar listener.
                    if (seekPending) {
                        seekPending = false;
                        PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportSeek(currentVod, previousPositionSeconds, targetPositionSeconds, audioLanguage, subtitleLanguage, currentBitrate, qualityLabel);
                    } else {
                        // Report Buffering
                        if (bufferingStartTime != null) {
                            // Kilobytes received by this app's uid since the baseline in
                            // lastRxBytes. For example, a difference of 3,145,728 bytes gives
                            // 3072. bufferingStartTime was set when the buffering state arrived.
                            long rxBytes = (TrafficStats.getUidRxBytes(getApplicationInfo().uid) - lastRxBytes) / 1024L;
                            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportBuffering(currentVod, rxBytes, bufferingStartTime, new Date());
                            bufferingStartTime = null;
                        }

                        // Report playback start
                        reportPlaybackStart();
                    }

                    // Notify the server that playback started
                    requestVodPlay();
                    // Data usage tracking for this VOD restarts on every ready-and-playing state,
                    // after the server has been told that playback started.
                    DataUsageMonitor.getInstance(getApplicationContext()).startMonitoring(player, 0L, LandingContentCategoryInfo.ContentType.VOD, vodId);
                } else {
                    // PAUSE
                    reportPlaybackPause();
                }

                ViewUtils.dismissDialog(progressDialog);
                hideProgress();
                updateSeekBar();

                scheduleHeartbeat();

                scheduleControlsHide();
            } else if (playbackState == 4) { // ended
                // Reaching the end of the stream closes the screen through the same path as the
                // close button, which saves progress and releases the player.
                ViewUtils.dismissDialog(progressDialog);
                closeTapped();
            } else if (playbackState == 2) { // buffering
                // Marks the start of a buffering episode. It is reported and cleared by the next
                // ready-and-playing state that is not a seek.
                bufferingStartTime = new Date();
            }
        }

        // Track groups are compared by reference, so this runs only when the player publishes a
        // new TrackGroupArray instance.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelection) {

            if (trackGroups != lastTrackGroups) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Query renderer support for video and audio tracks
                    mappedTrackInfo.getTypeSupport(2);
                    mappedTrackInfo.getTypeSupport(1);
                }

                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors that arrive while the screen is not resumed are dropped, so no dialog is
            // shown over a paused or finishing activity.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            ViewUtils.dismissDialog(progressDialog);
            // Playback stops and data usage pauses before the dialog asks whether to retry.
            player.setPlayWhenReady(false);

            DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();

            PopupDialogBuilder dialog = new PopupDialogBuilder(VodVideoPlayerActivity.this, null);
            dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Multiple, R.string.warning, Translator.translate("Video oynatılırken hata oluştu. Tekrar oynatmak ister misiniz?"));
            dialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAndReport();
                    // The player was not released, so initializePlayer skips building a new one
                    // and re-prepares the existing mediaSource. The resume point in pendingSeekMs
                    // is applied before playback is toggled off and on.
                    initializePlayer();
                    requestVodPlay();
                    scheduleHeartbeat();
                    if (pendingSeekMs > 0) {
                        activePlayer.seekTo(pendingSeekMs);
                    }
                    player.setPlayWhenReady(false);
                    player.setPlayWhenReady(true);
                }
            });
            dialog.setNoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAndReport();
                    finish();
                }
            });
            dialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAndReport();
                    finish();
                }
            });
            dialog.show();
        }
    };
    /**
     * Seconds shown in the next-episode badge. Each timer tick decrements it, and playNextEpisode
     * runs once it drops below 2, which is on the fourth tick when starting from 5.
     */
    int nextEpisodeCountdown = 5;
    /**
     * Last non-zero player position in ms, updated by updateSeekBar. It is the start position when
     * handing off to Cast and when local playback resumes after a Cast session ends.
     */
    long lastKnownPosition = 0;
    /**
     * Seconds per seek step. The default is 15, and onResume replaces it with the app parameter
     * playerBackAndForwardSecond.
     */
    private int seekStepSeconds = 15;
    /**
     * Number of steps counted while a seek button is held. Both directions share it, and it is
     * reset on release and by the clear runnables.
     */
    private long seekPressCount;
    private long pressStartTime;
    /**
     * Reposts itself every 750 ms while the back button is held, adding one step per run. The
     * label shows count × step, for example 3 × 15 = 45 followed by the translated unit.
     * handlePrevSeekTouch removes it on release.
     */
    private Runnable seekBackRunnable = new Runnable() {
        @Override
        public void run() {
            ++seekPressCount;
            uiHandler.postDelayed(seekBackRunnable, 750);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoBeforeText.setVisibility(View.VISIBLE);
                    videoBeforeText.setText(seekPressCount * seekStepSeconds + " " + Translator.translate("sn"));
                }
            });
        }
    };
    /**
     * Posted 600 ms after the back button is released. It hides the back label and clears the
     * shared step count.
     */
    private Runnable clearBackRunnable = new Runnable() {
        @Override
        public void run() {
            seekPressCount = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoBeforeText.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Posted 750 ms after the forward button is released. It hides the forward label and clears
     * the shared step count.
     */
    private Runnable clearAfterRunnable = new Runnable() {
        @Override
        public void run() {
            seekPressCount = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAfterText.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Forward counterpart of seekBackRunnable, reposting every 600 ms. handleNextSeekTouch removes
     * it on release.
     */
    private Runnable seekForwardRunnable = new Runnable() {
        @Override
        public void run() {

            ++seekPressCount;
            uiHandler.postDelayed(seekForwardRunnable, 600);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAfterText.setVisibility(View.VISIBLE);
                    videoAfterText.setText(seekPressCount * seekStepSeconds + " " + Translator.translate("sn"));
                }
            });
        }
    };
    /**
     * Resume target in ms, with -1 meaning none. Seeks, pauses, ad events and onPause update it.
     * initializePlayer, the error retry and showPlayerControls(true) apply it only when it is
     * above zero.
     */
    private int pendingSeekMs = -1;
    /**
     * Both flags come from the VOD details and shape the URL in initializePlayer: DRM switches to
     * the DASH URL with a license request, and multi-audio rewrites the .smil file name.
     */
    private boolean drmEnabled;
    /**
     * Sent as the value of the "customdata" license request property.
     */
    private String drmAuthKey;
    private boolean multiAudioEnabled;
    private boolean availableWatch;
    private String rentEndDate;
    private String genres;
    private String actors;
    private String directors;
    /**
     * True when the current VOD lists at least one text track. Together with multiAudioEnabled it
     * decides whether the audio and subtitle button is shown.
     */
    private boolean hasTextTracks;
    private String minOfferName;
    /**
     * Passed to the application to build the data source factory used by every media source,
     * including subtitles and ads.
     */
    private String streamUrlAppendix;
    /**
     * Ad tag URL. Its "#DESC_URL#" token is replaced with the package name each time it is used.
     */
    private String adsUrl;
    /**
     * The final URL handed to ExoPlayer after the DRM and multi-audio changes. The Cast hand-off
     * appends its query parameters to it.
     */
    private String currentMediaUrl;
    /**
     * True only when the details enable ads and the session is not logged in.
     */
    private boolean adsEnabled;
    private List<Map<String, Object>> episodes;
    /**
     * Side-loaded subtitles. After the details load it is never null, because a null list from the
     * VOD is replaced with an empty one.
     */
    private List<TextTrack> textTracks = new ArrayList<>();
    private List<TrailerInfo> trailers;
    private VodReplayInfo currentVod;
    /**
     * Episode with the smallest content id above the current one, or null when there is none. In
     * the null case the end-of-episode message does not start a countdown.
     */
    private VodReplayInfo nextEpisode;
    private VodReplayInfo parentSeries;
    /**
     * Bitrate in bps of the last reported downstream format. It starts at 10 in onCreate.
     */
    private int currentBitrate;
    /**
     * Track groups of renderer index 1. They are captured when the extras popup opens or Cast
     * playback starts, and passed to both.
     */
    private TrackGroupArray selectedTracks = new TrackGroupArray();
    /**
     * Null until the details arrive. onPause and playNextEpisode clear it, so the next successful
     * stream check fetches the details again, and playTapped treats null as not yet loaded.
     */
    JSONObject vodDetails;
    /**
     * Started by startNextEpisodeCountdown and cancelled by toggleControls, onPause and
     * playNextEpisode.
     */
    Timer nextEpisodeTimer;
    @BindView(R.id.relative_layout_vod_video_player_timeline)
    RelativeLayout relativeLayoutTimeline;
    @BindView(R.id.relative_layout_vod_video_player_top)
    RelativeLayout relativeLayoutTop;
    @BindView(R.id.relative_layout_vod_video_player_next_episode)
    RelativeLayout relativeLayoutNextEpisode;
    @BindView(R.id.relative_layout_vod_video_player_controller)
    RelativeLayout relativeLayoutController;
    @BindView(R.id.linear_layout_vod_video_player_menu_holder)
    LinearLayout linearLayoutMenu;
    @BindView(R.id.text_view_vod_video_player_extras)
    VodafoneTVTextView textViewExtras;
    @BindView(R.id.text_view_vod_video_player_next_counter)
    VodafoneTVTextView textViewNextEpisodeCounter;
    @BindView(R.id.text_view_vod_video_player_time_elapsed)
    VodafoneTVTextView textViewTimeElapsed;
    @BindView(R.id.text_view_vod_video_player_time_remaining)
    VodafoneTVTextView textViewTimeRemaining;
    @BindView(R.id.image_view_vod_video_player_channel_logo)
    AppCompatImageView imageViewChannelLogo;
    @BindView(R.id.image_view_vod_video_player_play)
    AppCompatImageView imageViewPlay;
    @BindView(R.id.image_view_vod_video_player_before_play)
    AppCompatImageView imageViewBeforePlay;
    @BindView(R.id.image_view_vod_video_player_after_play)
    AppCompatImageView imageViewAfterPlay;
    @BindView(R.id.text_view_vod_video_player_channel_title)
    VodafoneTVTextView textViewChannelTitle;
    @BindView(R.id.seek_bar_vod_video_player_timeline)
    SeekBar seekBarTimeline;
    @BindView(R.id.video_view_vod_video_player)
    PlayerView playerView;
    @BindView(R.id.relative_layout_vod_video_player_extras)
    RelativeLayout imageViewExtras;
    @BindView(R.id.cast_button_vod_video_player)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.vod_video_player_chromecast_text)
    VodafoneTVTextView textViewChromecastText;
    @BindView(R.id.relative_layout_vod_video_player_share)
    RelativeLayout relativeLayoutVODVideoPlayerShare;
    @BindView(R.id.cast_control_view_vod_video_player)
    VodafonePlayerControlView castControlView;
    // Seek UI
    @BindView(R.id.video_player_seek_bar_text)
    TextView videoSeekBarText;
    @BindView(R.id.video_player_before_text)
    TextView videoBeforeText;
    @BindView(R.id.video_player_after_text)
    TextView videoAfterText;
    /**
     * True while the user drags the seek bar. updateSeekBar then leaves the progress alone so the
     * thumb does not jump back during the drag.
     */
    private boolean isSeeking;
    /**
     * Kept so that a second stream-check error dismisses the first dialog before a new one is
     * shown.
     */
    PopupDialogBuilder errorDialog;
    // Handlers
    private final Handler uiHandler = new Handler();
    /**
     * The auto-hide, seek bar and heartbeat pairs are each replaced by their schedule method after
     * the old pair is cancelled. At most one callback of each kind is therefore pending.
     */
    private Handler hideControlsHandler;
    private Runnable hideControlsRunnable;
    private Handler seekBarHandler;
    private Runnable seekBarRunnable;
    private Handler heartbeatHandler;
    private Runnable heartbeatRunnable;
    private Handler castStartHandler;
    private Runnable castStartRunnable;
    private Handler pendingHandler;
    private Runnable pendingRunnable;
    /** Network Status */
    private StateFlags networkFlags;
    // FILLED IN RUNTIME
    private CastContext castContext;
    /**
     * Null until setupCast runs, and cleared when the screen pauses without a Cast connection and
     * on close. Most branches test castPlayer != null && isCastConnected() to choose between
     * remote and local control.
     */
    private CastPlayerManager castPlayer;
    private CastStateListener castSessionListener;
    /**
     * Built together with each new player. extrasTapped, changeTrackLanguages and the Cast start
     * runnable read its mapped track info.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Language preferences applied to trackSelector. They are rebuilt from audioLanguage and
     * subtitleLanguage before each prepare.
     */
    private DefaultTrackSelector.Parameters trackSelectionParameters;
    private DefaultTrackSelector.ParametersBuilder trackSelectionBuilder;
    /**
     * Last TrackGroupArray seen by onTracksChanged. It is reset to null with each new track
     * selector, so the first groups of a new player count as new.
     */
    private TrackGroupArray lastTrackGroups;
    private MediaItem.Builder mediaItemBuilder;
    /**
     * The player that commands and position reads go to: the local ExoPlayer, or the Cast player
     * once Cast playback has started.
     */
    private BasePlayer activePlayer;
    // Progress Monitor'lar
    private Date lastReportTime;
    private Date bufferingStartTime;
    /**
     * TrafficStats received-byte count for this uid at the last baseline. Each report sends the
     * difference in KB and then moves this baseline forward.
     */
    private long lastRxBytes;
    /**
     * Created once per instance when ads are enabled, then reused by later players. Close, back
     * and destroy release it.
     */
    private ImaAdsLoader adsLoader;
    private AdEvent lastAdEvent;
    private DataSource.Factory httpDataSourceFactory;
    private MediaSource mediaSource;
    /**
     * Resume time in ms. It is seeded from the PAUSE_TIME extra (seconds × 1000) and written back
     * to that extra whenever it changes, so a recreated screen resumes at the same point.
     */
    private long pauseTime;
    private int resumeWindow;
    private long resumePosition;
    private ProgressDialog progressDialog;
    /**
     * Registered at most once per instance on the local broadcast manager, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * AdEvent.AdEventListener to notify the UI when ads are loaded or when ad playback state changes.
     * The player controls are disabled while ads are playing and enabled when ads
     * are completed.
     */
    private AdEvent.AdEventListener adEventListener =
            new AdEvent.AdEventListener() {

                // Positions are taken in whole seconds before the event is handled. Each type
                // named in the switch is reported, and LOG also carries its ad data. AD_PROGRESS
                // and unnamed types are not reported.
                @Override
                public void onAdEvent(AdEvent event) {

                    final int currentPositionSeconds = player != null ? (int)player.getCurrentPosition() / 1000 : 0;
                    final int adPositioningSeconds = (int)pauseTime / 1000;

                    if (event.getType() != AdEvent.AdEventType.AD_PROGRESS) {
                        String adEventName = null;
                        String adEventData = null;
                        switch (event.getType()) {
                            case AD_BREAK_READY:
                                adEventName = "AD_BREAK_READY";
                                break;
                            case LOADED:
                                adEventName = "LOADED";
                                break;
                            case STARTED:
                                adEventName = "STARTED";
                                break;
                            case COMPLETED:
                                adEventName = "COMPLETED";
                                break;
                            case ALL_ADS_COMPLETED:
                                adEventName = "ALL_ADS_COMPLETED";
                                break;
                            case CLICKED:
                                adEventName = "CLICKED";
                                break;
                            case AD_BREAK_FETCH_ERROR:
                                adEventName = "AD_BREAK_FETCH_ERROR";
                                break;
                            case SKIPPED:
                                adEventName = "SKIPPED";
                                break;
                            case AD_BUFFERING:
                                adEventName = "AD_BUFFERING";
                                break;
                            case LOG:
                                adEventName = "LOG";
                                adEventData = event.getAdData().toString();
                                break;
                            default:
                                break;
                        }

                        // Report only significant ad events
                        if (adEventName != null) {
                            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportAdEvent(currentVod, currentPositionSeconds, adEventName, adEventData);
                        }
                    }

                    // During an ad the controls are disabled. Otherwise they are shown and enabled
                    // again.
                    if (activePlayer.isPlayingAd()) {
                        relativeLayoutController.setEnabled(false);
                    } else {
                        relativeLayoutController.setVisibility(View.VISIBLE);
                        relativeLayoutController.setEnabled(true);

                        if (event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
                        }
                    }
                    lastAdEvent = event;
                    if (event.getType() == AdEvent.AdEventType.STARTED) {
                        // The pod's time offset is in seconds, so 600.0 becomes 600000 ms. Only an
                        // offset later than pauseTime moves the resume point, so a preroll at zero
                        // or a postroll's negative offset never does.
                        int adPauseTime = (int)(event.getAd().getAdPodInfo().getTimeOffset() * 1000);

                        if (adPauseTime > pauseTime) {
                            pendingSeekMs = adPauseTime;
                            pauseTime = adPauseTime;
                        }

                        relativeLayoutController.setVisibility(View.GONE);
                    } else if (event.getType() == AdEvent.AdEventType.SKIPPED || event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
                        relativeLayoutController.setVisibility(View.VISIBLE);
                        relativeLayoutController.setEnabled(true);
                    } else if (event.getType() == AdEvent.AdEventType.AD_BUFFERING) {
                        // An ad that starts buffering makes the loader stop ad playback.
                        adsLoader.stop();
                    } else if (event.getType() == AdEvent.AdEventType.LOADED) {
                        // When an ad loads over content longer than 60 s, the current content
                        // position becomes the resume point. It is stored in the intent in
                        // seconds, so 754000 ms is stored as 754.
                        if(!player.isPlayingAd() && player.getDuration() > 60000)
                        {
                            pendingSeekMs = (int)player.getCurrentPosition();
                            pauseTime = player.getCurrentPosition();
                        }
                        getIntent().putExtra("tr.ixvoza.appPAUSE_TIME", pauseTime / 1000L);
                        if(player.getCurrentPosition() > 60000) {
                            // Past the first minute of content, data usage tracking is switched
                            // off when an ad loads.
                            DataUsageMonitor.getInstance(VodVideoPlayerActivity.this.getApplicationContext()).setTracking(false);
                        }
                    }
                }
            };

    /**
     * Binds the views, reads the intent extras and sets reporting defaults. Playback starts later:
     * onResume's stream check fetches the VOD details, which then build the player. PAUSE_TIME
     * arrives in seconds, so 754 becomes a pauseTime of 754000 ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_video_player);

        ButterKnife.bind(this);
        mediaItemBuilder = new MediaItem.Builder();

        // A failure leaves castContext null, and setupCast and updateCastButtonVisibility then
        // treat Cast as unavailable.
        try {
            castContext = CastContext.getSharedInstance(VodVideoPlayerActivity.this);
        } catch(Exception e) {
            e.printStackTrace();
        }

        isSeeking = false; // timeline

        // These placeholder values become the "previous" bitrate and quality in the first
        // bitrate-change report.
        currentBitrate = 10;
        qualityLabel = "10p";

        // Cookies for stream requests
        if (CookieHandler.getDefault() != cookieManager) {
            // Installed only when it is not already the default, so cookies gathered by earlier
            // instances stay in effect.
            CookieHandler.setDefault(cookieManager);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // isReplay is read directly. The other keys are read only when present, so their
            // fields keep their defaults otherwise.
            isReplay = extras.getBoolean("tr.ixvoza.appIS_REPLAY_SCREEN");
            if (extras.get("tr.ixvoza.appSTREAM_URL") != null)
                streamUrl = extras.getString("tr.ixvoza.appSTREAM_URL");
            if (extras.get("tr.ixvoza.appPOSTER_IMAGE_URL") != null)
                posterImageUrl = extras.getString("tr.ixvoza.appPOSTER_IMAGE_URL");
            if (extras.get("tr.ixvoza.appORGINAL_TITLE") != null)
                originalTitle = extras.getString("tr.ixvoza.appORGINAL_TITLE");
            if (extras.get("tr.ixvoza.appVOD_ID") != null)
                vodId = extras.getString("tr.ixvoza.appVOD_ID");
            if (extras.get("tr.ixvoza.appIS_SERIES") != null)
                isSeries = extras.getBoolean("tr.ixvoza.appIS_SERIES", false);

            this.pauseTime = extras.getLong("tr.ixvoza.appPAUSE_TIME",0) * 1000;
        }

        trackAdjustEvent("ADJUST_EVENT_TOKEN");
        // Default selector parameters. initializePlayer replaces them with the language
        // preferences before preparing.
        trackSelectionParameters = (trackSelectionBuilder = new DefaultTrackSelector.ParametersBuilder()).build();
        // Leaves no resume window, so prepare resets the position and resuming relies on
        // pendingSeekMs or pauseTime.
        resetPlaybackPosition();
        setupPlayerGestures();

        textViewExtras.setText(Translator.translate("Ses ve Altyazı"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * On each resume, refreshes the seek step and preferred languages and restarts a countdown
     * that was visible. It then runs the stream check, whose success path reloads the details and
     * the player when vodDetails was cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        seekStepSeconds = AppSession.getInstance().getAppParameters().playerBackAndForwardSecond;

        audioLanguage = ((VodafoneTVApplication) getApplication()).getPreferredAudioLanguage();
        subtitleLanguage = ((VodafoneTVApplication) getApplication()).getPreferredSubtitleLanguage();

        enableImmersiveMode();

        if (relativeLayoutNextEpisode.getVisibility() == View.VISIBLE) {
            startNextEpisodeCountdown();
        }

        loadStreamInfo();

        // Keeps an existing baseline; later resets come from the reports themselves.
        if (lastReportTime == null) {
            lastReportTime = new Date();
        }
    }

    /**
     * While Cast is connected, the local player stays alive and the current VOD is handed to
     * CastPlayerManager. Otherwise progress is saved, the resume point captured and the player
     * released. Both branches then cancel pending requests, the heartbeat and the countdown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        hideProgress();

        if (pendingHandler != null && pendingRunnable != null) {
            pendingHandler.removeCallbacks(pendingRunnable);
        }
        if (castStartHandler != null && castStartRunnable != null) {
            castStartHandler.removeCallbacks(castStartRunnable);
        }

        if (CastPlayerManager.instance != null && CastPlayerManager.instance.isCastConnected()) {
            CastPlayerManager.lastReplayInfo = currentVod;
        } else {

            // Stop Player
            if (player != null) {
                // Save watched duration
                saveWatchProgress();

                // Positions taken during an ad, or in content no longer than 60 s, are not kept as
                // resume points.
                if (!player.isPlayingAd() && player.getDuration() > 60000) {
                    pendingSeekMs = (int) player.getCurrentPosition();
                    pauseTime = player.getCurrentPosition();
                }
                // Stored in seconds in the intent, so onCreate of a recreated screen resumes from
                // it.
                getIntent().putExtra("tr.ixvoza.appPAUSE_TIME", pauseTime / 1000L);

                // Stop updating data usage
                if (castPlayer == null || !castPlayer.isCastConnected())
                    DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();

                // Taken before release. initializePlayer passes autoPlay to player.setPlayWhenReady
                // and picks the play or pause icon from it.
                autoPlay = player.getPlayWhenReady();
                player.stop();
                player.release();
                player = null;
                activePlayer = null;
            }
            // Cleared so that the stream check on the next resume requests the details again and
            // rebuilds the player.
            vodDetails = null;

            if (castContext != null) {
                castContext.removeCastStateListener(castSessionListener);
            }
            castPlayer = null;
        }
        ApiRequester.getInstance(this).cancelAll2();
        cancelHeartbeat();
        if (nextEpisodeTimer != null) {
            nextEpisodeTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cancelSeekBarUpdates();

        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        // Skipped during a next-episode transition, because the static player may already belong
        // to the new instance.
        if (player != null && !isNextEpisodeTransition) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
            player.release();
            player = null;
            activePlayer = null;
        }

        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        // Clears the landing list's saved state; back and close do the same.
        LandingPageFragment.savedListState = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Resets the static flags so the next title opened autoplays and is not treated as a
        // transition. Progress is then saved, and the ads loader and player are released before
        // leaving.
        autoPlay = true;
        isNextEpisodeTransition = false;

        saveWatchProgress();

        if (castPlayer == null || !castPlayer.isCastConnected()) {
            DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
        }

        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        LandingPageFragment.savedListState = null;
        super.onBackPressed();
    }

    /**
     * Taps on the controller container toggle the controls and pinches switch the resize mode.
     * Swipes do nothing.
     */
    private void setupPlayerGestures() {
        // Listens on player control view container
        relativeLayoutController.setOnTouchListener(new GestureTouchListener(this) {

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onZoom(float scale) {
                // A scale above 1 zooms to fill, and anything else fits to screen. The mode is set
                // only when it would change.
                if (scale > 1) {
                    // Zoom in (resize mode zoom)
                    if (playerView.getResizeMode() != 4)
                        playerView.setResizeMode(4);
                } else {
                    // Fit to screen (resize mode fit)
                    if (playerView.getResizeMode() != 0)
                        playerView.setResizeMode(0);
                }
                super.onZoom(scale);
            }

            @Override
            public void onTap() {
                toggleControls();
            }
        });
    }

    private void saveWatchProgress() {
        // The heartbeat stops first so it cannot report the same span again. A negative baseline,
        // which is what TrafficStats returns when byte counts are unsupported, or a missing player
        // skips the report.
        cancelHeartbeat();

        if (lastRxBytes < 0 || activePlayer == null)
            return;

        try {
            // Report Watch Duration
            long positionSeconds = activePlayer.getCurrentPosition() / 1000;

            long elapsedSeconds = DateUtils2.secondsSince(lastReportTime);

            long uidRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            // For example, 10,485,760 bytes since the baseline gives 10240 KB. A negative
            // difference is clamped to 0 below.
            long rxBytes = (uidRxBytes - lastRxBytes) / 1024;

            if (rxBytes < 1) {
                rxBytes = 0;
            }

            lastReportTime = new Date();
            lastRxBytes = uidRxBytes;

            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportWatchDuration(currentVod, positionSeconds, rxBytes, elapsedSeconds, "tr", "tr", currentBitrate, qualityLabel);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    /* Reports that playback was paused */
    private void reportPlaybackPause() {
        // Cancels the heartbeat, then reports the pause with the same time and byte deltas as
        // saveWatchProgress. A pause during an ad is not reported and leaves the baseline
        // unchanged.
        cancelHeartbeat();

        try {

            if (activePlayer == null || activePlayer.isPlayingAd())
                return;

            long positionSeconds = activePlayer.getCurrentPosition() / 1000;

            long elapsedSeconds = DateUtils2.secondsSince(lastReportTime);

            long uidRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            long rxBytes = (uidRxBytes - lastRxBytes) / 1024;

            if (rxBytes < 1) {
                rxBytes = 0;
            }

            lastReportTime = new Date();
            lastRxBytes = uidRxBytes;

            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportPause(currentVod, audioLanguage, subtitleLanguage, rxBytes, elapsedSeconds, positionSeconds, currentBitrate, qualityLabel);

        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    private void reportPlaybackStart() {
        // Moves both baselines to now without reporting them, so the next heartbeat, pause or save
        // measures from playback start. The heartbeat is scheduled even when no player exists.
        scheduleHeartbeat();

        if (activePlayer == null)
            return;

        try {
            lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            lastReportTime = new Date();

            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportPlaybackStart(currentVod,"tr", currentBitrate, qualityLabel);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    private void reportPlaybackHeartbeat() {
        try {

            // When playback is paused nothing is reported and the baselines stay put, so the next
            // report also covers the paused time.
            if (activePlayer == null || !activePlayer.getPlayWhenReady())
                return;

            long positionSeconds = activePlayer.getCurrentPosition() / 1000;

            long elapsedSeconds = DateUtils2.secondsSince(lastReportTime);

            long uidRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            long rxBytes = (uidRxBytes - lastRxBytes) / 1024;

            if (rxBytes < 1) {
                rxBytes = 0;
            }

            lastReportTime = new Date();
            lastRxBytes = uidRxBytes;

            PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportPlaybackProgress(currentVod, positionSeconds, elapsedSeconds, rxBytes);

        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    private void requestVodDetails() {
        // Sends Msisdn, VodId and IsReplayScreen. On success the response is parsed into fields
        // and initializePlayer runs after the try block, so a JSONException shown in a dialog
        // still builds the player from the fields parsed before it. On a request error only a
        // dialog is shown.
        showProgressDelayed();
        // Clears the cached device info and the config fetch time held on BaseActivity before the
        // request.
        BaseActivity.cachedDeviceInfo = null;
        BaseActivity.lastConfigFetchTime = 0L;
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.VOD_DETAILS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("VodId", vodId);
            put("IsReplayScreen", isReplay);
        }}, new ApiRequester.ApiCallback() {

            @Override
            public void onError(int errorCode, String msg) {
                hideProgress();
                PopupDialogBuilder dialog = new PopupDialogBuilder(VodVideoPlayerActivity.this,null);
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, msg);
                dialog.show();
            }

            @Override
            public void onSuccess(Object response) {
                try {

                    vodDetails = (JSONObject) response;
                    availableWatch = vodDetails.getBoolean("AvaliableWatch");
                    rentEndDate = vodDetails.getString("RentEndDate");
                    genres = "";
                    // The server may send the literal text "null", which is treated as no genres.
                    if (vodDetails.getString("Genres") != null && !vodDetails.getString("Genres").equals("null")) {
                        genres = vodDetails.getString("Genres");
                    }

                    JSONArray actorsArr = vodDetails.getJSONArray("Actors");
                    String actors = "";
                    // Names are joined with a comma and a line break, so ["A","B"] becomes "A,
                    // \nB".
                    for (int i = 0; i < actorsArr.length(); i++) {
                        String item = actorsArr.getString(i);

                        if (actors.length() > 0)
                            actors = actors + ", \n";

                        actors = actors + item;
                    }
                    VodVideoPlayerActivity.this.actors = actors;

                    JSONArray directorsArr = vodDetails.getJSONArray("Directors");
                    String directors = "";
                    for (int i = 0; i < directorsArr.length(); i++) {
                        String item = directorsArr.getString(i);

                        if (directors.length() > 0)
                            directors = directors + ", \n";

                        directors = directors + item;
                    }
                    VodVideoPlayerActivity.this.directors = directors;

                    // Determine If Series
                    if (vodDetails.has("ParentEpisode")) {
                        isSeries = true;
                    }

                    trailers = new Gson().fromJson(vodDetails.getString("Trailers"), new TypeToken<List<TrailerInfo>>(){}.getType());
                    // A series reads "ParentEpisode" first and anything else reads "Content". If
                    // that yields no VOD id, the other key is tried.
                    currentVod = new Gson().fromJson(vodDetails.getString((isSeries ? "ParentEpisode" : "Content")), new TypeToken<VodReplayInfo>(){}.getType());

                    if (currentVod == null || currentVod.getVodId() == null) {
                        currentVod = new Gson().fromJson(vodDetails.getString((isSeries ? "Content" : "ParentEpisode")), new TypeToken<VodReplayInfo>(){}.getType());
                    }

                    PlaybackReporter.getInstance(VodVideoPlayerActivity.this).reportContentStart(currentVod);

                    // From here on, the parsed VOD, not the presence of response keys, decides
                    // whether this is a series.
                    isSeries = currentVod.isSeries();

                    if (isSeries && parentSeries == null) {
                        parentSeries = currentVod;
                    }

                    if (isSeries && (episodes == null || episodes.size() <= 0)) {
                        List<VodReplayInfo> episodes = new Gson().fromJson(vodDetails.getString("Episodes"), new TypeToken<List<VodReplayInfo>>(){}.getType());

                        // Sorted by season number only. The loop below keeps the smallest id above
                        // the current one, so the order matters only when ids are equal.
                        Collections.sort(episodes, new Comparator<VodReplayInfo>() {

                            @Override
                            public int compare(VodReplayInfo episode1, VodReplayInfo episode2) {
                                return episode1.getSeasonNumber() - episode2.getSeasonNumber();
                            }
                        });

                        // Next episode is the one with the smallest id above the current one
                        long closestDifference = 9999999999l;
                        for (int i = 0; i < episodes.size(); i++) {
                            if (currentVod.getVodVodId() < episodes.get(i).getVodVodId() && closestDifference > episodes.get(i).getVodVodId()) {
                                closestDifference = episodes.get(i).getVodVodId();
                                nextEpisode = episodes.get(i);
                            }
                        }
                    }
                    minOfferName = vodDetails.has("MinOfferName") ? vodDetails.getString("MinOfferName") : "";

                    // Load Metadata
                    streamUrlAppendix = vodDetails.getString("StreamUrlAppendix");
                    textTracks = currentVod.getTextTracks();

                    if (textTracks == null) {
                        textTracks = new ArrayList<>();
                    }

                    multiAudioEnabled = currentVod.isMultiAudioEnabled();
                    drmEnabled = currentVod.getDrm().getEnabled();
                    drmAuthKey = currentVod.getDrm().getAuthKey();
                    adsEnabled = false;
                    if (vodDetails.has("GoogleAds")) {
                        JSONObject googleAds = vodDetails.getJSONObject("GoogleAds");
                        // Ads turn on only for sessions that are not logged in, and the controls
                        // are hidden at that point.
                        if (googleAds.has("Enabled") && googleAds.getBoolean("Enabled") && !AppSession.getInstance().loggedIn) {
                            adsEnabled = true;
                            adsUrl = googleAds.getString("AdsUrl");
                            hidePlayerControls(false);
                        }
                    }
                    // When the VOD lists no text tracks, hasTextTracks keeps its previous value.
                    if (currentVod.getTextTracks() != null) {
                        hasTextTracks = currentVod.getTextTracks().size() > 0;
                    }
                } catch (JSONException e) {
                    PopupDialogBuilder dialog = new PopupDialogBuilder(VodVideoPlayerActivity.this,null);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }

                // Reset
                lastReportTime = new Date();

                initializePlayer();
            }
        });
    }

    private void requestVodPlay() {
        // Tells the server that playback started; the result is only logged. It runs on every
        // ready-and-playing state, on the error retry and when showPlayerControls starts playback.
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("Msisdn", AppSession.getInstance().getMsisdn());
        headerParams.put("VodId", vodId);
        headerParams.put("IsReplayScreen", isReplay);

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.VOD_PLAY, headerParams, new ApiRequester.ApiCallback() {

            @Override
            public void onError(int errorCode, String msg) {
                AppLogger.verbose("PlayerLog", "requestVodPlay onError");
            }

            @Override
            public void onSuccess(Object response) {
                AppLogger.verbose("PlayerLog", "requestVodPlay onSuccess");
            }
        });
    }

    private void showPlayerControls(boolean start) {
        // With start true, this also starts playback, applies the resume point, notifies the
        // server and resets the byte baseline; when the show animation ends, the controls are
        // hidden again. Without start it only shows the controls and schedules the six-second
        // hide.
        if (start) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pause));

            activePlayer.setPlayWhenReady(true);
            if (pendingSeekMs > 0) {
                activePlayer.seekTo(pendingSeekMs);
            }

            requestVodPlay();
            lastReportTime = new Date();

            TrafficStats.getTotalRxBytes();
            lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        }

        scheduleControlsHide();

        Animation animTranslateDown = AnimationUtils.loadAnimation(
                VodVideoPlayerActivity.this, R.anim.translate_show_down);
        linearLayoutMenu.startAnimation(animTranslateDown);

        Animation animTranslateDown2 = AnimationUtils.loadAnimation(
                VodVideoPlayerActivity.this, R.anim.translate_show_down);
        // The top bar and menu are hidden while the animation runs and reappear when it ends,
        // together with the play and seek buttons. The extras button appears only when there are
        // text tracks or multiple audio tracks.
        animTranslateDown2
                .setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation anim) {
                        linearLayoutMenu.setVisibility(View.GONE);
                        relativeLayoutTop.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation anim) {
                    }

                    public void onAnimationEnd(Animation anim) {
                        imageViewPlay.setVisibility(View.VISIBLE);
                        imageViewAfterPlay.setVisibility(View.VISIBLE);
                        imageViewBeforePlay.setVisibility(View.VISIBLE);
                        if(hasTextTracks || multiAudioEnabled)
                            imageViewExtras.setVisibility(View.VISIBLE);
                        else
                            imageViewExtras.setVisibility(View.GONE);
                        linearLayoutMenu.setVisibility(View.VISIBLE);
                        relativeLayoutTop.setVisibility(View.VISIBLE);
                        relativeLayoutTimeline.setVisibility(View.VISIBLE);

                        controlsHidden = false;

                        if (start) {
                            hidePlayerControls(false);
                        }
                    }
                });
        relativeLayoutTop.startAnimation(animTranslateDown2);

        updateSeekBar();
        enterLowProfileMode();
    }

    private void scheduleControlsHide() {
        // Replaces any pending hide with a new one 6000 ms from now.
        cancelControlsHide();

        hideControlsHandler = new Handler();
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                hidePlayerControls(false);
            }
        };
        hideControlsHandler.postDelayed(hideControlsRunnable, 6000);
    }

    private void startSeekBarUpdates() {
        // Refreshes the seek bar every 1000 ms unless seekBarPaused is set. The runnable reposts
        // itself until cancelSeekBarUpdates runs, which onDestroy calls.
        cancelSeekBarUpdates();

        seekBarHandler = new Handler();
        seekBarRunnable = new Runnable() {
            @Override
            public void run() {
                if (!seekBarPaused) {
                    updateSeekBar();
                }
                seekBarHandler.postDelayed(seekBarRunnable, 1000); // update every second
            }
        };
        seekBarHandler.postDelayed(seekBarRunnable, 1000);
    }

    private void scheduleHeartbeat() {
        // Every 300000 ms (5 min) this reports progress and repeats the stream check, which can
        // stop playback on errors 24 or 403. Because the previous chain is cancelled first,
        // repeated ready states do not stack heartbeats.
        cancelHeartbeat();

        heartbeatHandler = new Handler();
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Report progress and check the stream session
                reportPlaybackHeartbeat();
                loadStreamInfo();
                heartbeatHandler.postDelayed(this, 5 * 60 * 1000); // repeat
            }
        };
        heartbeatHandler.postDelayed(heartbeatRunnable, 5 * 60 * 1000);
    }

    private void cancelControlsHide() {
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
        }
        // The handler is nulled after its callbacks are removed, so further cancels do nothing
        // until a new schedule.
        hideControlsHandler = null;
    }

    private void cancelSeekBarUpdates() {
        if (seekBarHandler != null) {
            seekBarHandler.removeCallbacks(seekBarRunnable);
        }
        seekBarHandler = null;
    }

    private void cancelHeartbeat() {
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        heartbeatHandler = null;
    }

    /**
     * Positions in seconds, read by the seek report on the next ready-and-playing state.
     */
    long targetPositionSeconds;
    long previousPositionSeconds;
    private void seekBy(long seconds) {
        // At 125000 ms with seconds = 15, previous is 125 and target is 140, so the player seeks
        // to 140000 ms; negative steps go back. While casting the Cast player seeks. Otherwise the
        // local player seeks, and its position, read right after seekTo, becomes the resume point.
        if (activePlayer != null) {
            seekPending = true;
            previousPositionSeconds = activePlayer.getCurrentPosition() / 1000; // convert ms to s
            targetPositionSeconds = previousPositionSeconds + seconds;

            if(castPlayer != null && castPlayer.isCastConnected()) {
                castPlayer.castPlayer.seekTo(targetPositionSeconds * 1000);
            } else {
                player.seekTo(targetPositionSeconds * 1000);
                pendingSeekMs = (int) player.getCurrentPosition();
                pauseTime = player.getCurrentPosition();
                getIntent().putExtra("tr.ixvoza.appPAUSE_TIME", pauseTime / 1000L);
            }
            // The progress indicator stays until the ready state, which also sends the seek
            // report.
            showProgressDelayed();
        }
        updateSeekBar();
    }

    private void updateSeekBar() {
        // Progress is in seconds, matching the max set in setupDurationDisplay; on API 24 and
        // later the change is animated. A position of 0 leaves lastKnownPosition and the time
        // label unchanged.
        if (activePlayer != null && !isSeeking) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBarTimeline.setProgress((int) (activePlayer.getCurrentPosition() / 1000), true);
            } else {
                seekBarTimeline.setProgress((int) (activePlayer.getCurrentPosition() / 1000));
            }

            if (activePlayer.getCurrentPosition() > 0) {
                lastKnownPosition = activePlayer.getCurrentPosition();

                updateTimeText((int) (activePlayer.getCurrentPosition() / 1000));
            }
            setupDurationDisplay();
        }
    }

    private void updateTimeText(int progressSeconds) {
        // For example, 3725 s splits into 5 s, 2 min and 1 h and shows "01:02:05", while 754 s
        // shows "12:34".
        int totalSeconds = progressSeconds;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            videoSeekBarText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            videoSeekBarText.setText(String.format("%02d:%02d", minutes, seconds));
        }
    }

    /** Counts forward steps while pressed and seeks forward on release */
    private void handleNextSeekTouch(MotionEvent event) {
        // On press down the counter starts after 60 ms and the auto-hide is held. On release, a
        // press under 200 ms seeks one step; a longer one seeks count × step. Held about 1.3 s,
        // the counter runs at 60, 660 and 1260 ms, giving 3 × 15 = 45 s forward.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartTime = Calendar.getInstance().getTimeInMillis();

            uiHandler.postDelayed(seekForwardRunnable, 60);

            cancelControlsHide();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A short tap always moves exactly one step, even if the counter has already run once
            // at 60 ms.
            if (Calendar.getInstance().getTimeInMillis() - pressStartTime < 200) {
                seekBy(seekStepSeconds);
            } else {
                seekBy(seekStepSeconds * seekPressCount);
            }

            uiHandler.removeCallbacks(seekForwardRunnable);
            uiHandler.postDelayed(clearAfterRunnable, 750);

            scheduleControlsHide();
            seekPressCount = 0;
        }
    }

    /** Counts backward steps while pressed and seeks back on release */
    private void handlePrevSeekTouch(MotionEvent event) {
        // Backward counterpart, with the counter reposting every 750 ms. A hold of about 1.6 s
        // runs it at 60, 810 and 1560 ms, giving seekBy(-45) with a 15 s step.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartTime = Calendar.getInstance().getTimeInMillis();

            uiHandler.postDelayed(seekBackRunnable, 60);

            cancelControlsHide();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Calendar.getInstance().getTimeInMillis() - pressStartTime < 200) {
                seekBy(-seekStepSeconds);
            } else {
                seekBy(-seekStepSeconds * seekPressCount);
            }

            uiHandler.removeCallbacks(seekBackRunnable);
            uiHandler.postDelayed(clearBackRunnable, 600);

            scheduleControlsHide();
            seekPressCount = 0;
        }
    }

    private DataSource.Factory buildCacheDataSourceFactory() {
        // Depends on streamUrlAppendix, so it must run after the details have set it;
        // initializePlayer calls it on every run.
        return ((VodafoneTVApplication) getApplication()).createMediaSourceFactory(streamUrlAppendix);
    }


    /**
     * Returns a new MediaSource for the given Uri, picked by its inferred content type.
     *
     * @param uri  the media Uri.
     * @param overrideExtension optional extension used to infer the type
     * @return the new MediaSource built using the given Uri type.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        // A content type outside the four cases throws. Only the DASH factory receives the DRM
        // manager.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case 0: // DASH
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(httpDataSourceFactory);

                dashFactory.setDrmSessionManager(drmSessionManager);

                return dashFactory.createMediaSource(uri);
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
            case 3: // progressive
                return new ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private void resetPlaybackPosition() {
        // No resume window, so initializePlayer prepares with the position reset.
        resumeWindow = -1;
        resumePosition = -9223372036854775807L; // unset time
    }

    private void hidePlayerControls(boolean pause) {
        // Returns early when the controls are already hidden or while casting. With pause true, it
        // only switches the icon to play and stores the position as the resume point, without
        // animating. Otherwise the auto-hide is cancelled and the controls slide up, and they are
        // marked hidden when the animation ends.
        hideProgress();

        if (controlsHidden) {
            return;
        }

        if (castPlayer != null && castPlayer.isCastConnected()) {
            return;
        }

        if (pause) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_play));
            pendingSeekMs = (int)player.getCurrentPosition();
        } else {
            cancelControlsHide();

            Animation animTranslateUp2 = AnimationUtils.loadAnimation(
                    VodVideoPlayerActivity.this, R.anim.translate_hide_up);
            linearLayoutMenu.startAnimation(animTranslateUp2);

            Animation animTranslateUp = AnimationUtils.loadAnimation(
                    VodVideoPlayerActivity.this, R.anim.translate_hide_up);
            animTranslateUp.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation anim) {
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationEnd(Animation anim) {
                    imageViewPlay.setVisibility(View.GONE);
                    imageViewExtras.setVisibility(View.GONE);
                    imageViewAfterPlay.setVisibility(View.GONE);
                    imageViewBeforePlay.setVisibility(View.GONE);
                    linearLayoutMenu.setVisibility(View.GONE);
                    relativeLayoutTop.setVisibility(View.GONE);
                    relativeLayoutTimeline.setVisibility(View.GONE);

                    controlsHidden = true;
                }
            });
            relativeLayoutTop.startAnimation(animTranslateUp);
        }

        enableImmersiveMode();
    }

    /** Reads the active network type into the network flags */
    private void updateNetworkState() {
        // The second flag is Wi-Fi and the first is mobile; both are false without an active
        // connection. The receiver registered in initializePlayer later updates the same two
        // flags.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Setup network state
        networkFlags = new StateFlags();
        networkFlags.setSecond(activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        networkFlags.setFirst(activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    private void initializePlayer() {
        // The build block runs only when no player exists; otherwise only the preparing and
        // resuming steps repeat, using the existing mediaSource. Steps in order: data source
        // factory, URL choice, DRM, track selector, player, ads loader, media source with
        // subtitles, language parameters, prepare, resume seek, byte baseline, Cast setup.
        showProgressDelayed();

        // Rebuilt on every call, but an existing mediaSource keeps the factory it was built with.
        httpDataSourceFactory = buildCacheDataSourceFactory();

        if (player == null) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();

            String mediaUrl0 = streamUrl;

            // drmEnabled and multiAudioEnabled come from the details, so this runs only after
            // requestVodDetails has filled them.
            if (drmEnabled) {
                mediaUrl0 = currentVod.getDrm().getMpegDashStreamUrl();
            }

            if (multiAudioEnabled) {
                // For example, "a/b/stream.smil" becomes "a/b/stream_MultiAudio.smil". A URL that
                // already contains "MultiAudio.smil" is left unchanged.
                if (!mediaUrl0.contains("MultiAudio.smil")) {
                    mediaUrl0 = mediaUrl0.replace(".smil", "_MultiAudio.smil");
                }
            }

            if ((hasTextTracks || multiAudioEnabled) && !controlsHidden)
                imageViewExtras.setVisibility(View.VISIBLE);
            else
                imageViewExtras.setVisibility(View.GONE);

            currentMediaUrl = mediaUrl0;
            Uri uri0 = Uri.parse(mediaUrl0);
            // When read permission must first be requested for a local URI, no player is built on
            // this call.
            if (Util.maybeRequestReadExternalStoragePermission(this, uri0)) {
                return;
            }

            drmSessionManager = null;

            if (drmEnabled) {
                // The auth key from the VOD details is sent as the "customdata" license request
                // property.
                String[] keys = {"customdata", drmAuthKey};
                UUID drmSchemeUuid = Util.getDrmUuid("widevine");

                try {
                    // A device that does not support the scheme has the exception reported, and
                    // playback continues without a DRM manager.
                    drmSessionManager = createDrmSessionManager(
                            drmSchemeUuid, "https://wv-keyos.licensekeyserver.com", keys, false);
                } catch(UnsupportedDrmException e) {
                    CrashHandler.reportException(e);
                }
            }

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            // Extension renderer mode follows the application setting
            int extensionRendererMode = ((VodafoneTVApplication) getApplication()).useExtensionRenderers() ? 1 : 0;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            renderersFactory.setExtensionRendererMode(extensionRendererMode);

            // Creates a new track selector ready when player initialized
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            trackSelector.setParameters(trackSelectionParameters);
            lastTrackGroups = null;

            // Release any previous player
            if (player != null) {
                try {
                    AppLogger.verbose("VideoPlayer", "Player Active Releasing!");
                    player.stop();
                    player.release();
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
            }

            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(VodVideoPlayerActivity.this, renderersFactory);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();

            activePlayer = player;
            player.addListener(playerListener);

            // If a Cast session is already connected, the new local player is stopped and reset
            // instead of being played.
            if (castPlayer != null && castPlayer.isCastConnected()) {
                player.stop(true);
            } else {
                player.setPlayWhenReady(autoPlay);
            }
            // EventLogger writes the player's analytics events to the log.
            player.addAnalyticsListener(new EventLogger(trackSelector));

            playerView.setPlayer(player);
            // The loader is built once per instance and attached to each new player.
            if (adsEnabled) {
                if (adsLoader == null) {
                    ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(this);

                    builder.setAdEventListener(adEventListener);

                    adsLoader = builder.buildForAdTag(Uri.parse(adsUrl.replace("#DESC_URL#", "tr.ixvoza.app")));
                }
                adsLoader.setPlayer(player);
            }

            // The view's own controller is off because this layout supplies the controls. Prepare
            // requests from the view come back through preparePlayback.
            playerView.setPlaybackPreparer(this);
            playerView.setUseController(false);

            playerView.setResizeMode(0); // fit

            if (autoPlay) {
                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_pause));
            } else {
                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_play));
            }

            /* Log all the bitrate changes */
            mediaSource = buildMediaSource(uri0, null);
            mediaSource.addEventListener(new Handler(), downstreamListener);

            // Merge all mediaSource, textTracks
            for (TextTrack tt : textTracks) {
                // Each subtitle is tagged with its language code plus "_vt", so "en" becomes
                // "en_vt", which is the same form subtitleLanguage uses for track selection.
                Format textFormat = new Format.Builder()
                        .setId(null).setSampleMimeType("text/vtt")
                        .setSelectionFlags(0).setLanguage(tt.getLanguageCode() + "_vt").build();
                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(httpDataSourceFactory).createMediaSource(Uri.parse(tt.getFileUrl()), textFormat, -9223372036854775807L);

                // Each text track wraps the previous source, so n tracks give n nested merges with
                // the stream innermost.
                mediaSource = new MergingMediaSource(mediaSource, subtitleSource);
            }
        }

        // With no resume window the source is prepared with resetPosition true, and the later seek
        // applies pendingSeekMs or pauseTime.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        // Without a track selector no source is prepared. That happens when a player already
        // existed at this instance's first call, so the build block never ran.
        if (trackSelector == null)
            return;

        // Initialize language track settings
        trackSelectionBuilder = new DefaultTrackSelector.ParametersBuilder();
        // Preferences are rebuilt from the static languages on every call, replacing the
        // parameters set when the selector was built.
        trackSelectionBuilder.setPreferredTextLanguage(subtitleLanguage);
        trackSelectionBuilder.setPreferredAudioLanguage(audioLanguage);
        trackSelectionParameters = trackSelectionBuilder.build();
        trackSelector.setParameters(trackSelectionParameters);

        if (adsEnabled) {
            // Wraps the content in an ads source for the same tag, with ads rendered over the
            // player view.
            AdsMediaSource adsMediaSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(adsUrl.replace("#DESC_URL#", "tr.ixvoza.app"))), adsUrl, new DefaultMediaSourceFactory(httpDataSourceFactory), adsLoader, playerView);
            player.prepare(adsMediaSource, !haveResumePosition, false);
        } else {
            player.prepare(mediaSource, !haveResumePosition, false);
        }

        updateNetworkState();
        // Registered only once per instance. The receiver copies the IS_WIFI and IS_3G extras into
        // the flags.
        if (networkReceiver == null) LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                networkFlags.setSecond(intent.getExtras().getBoolean("IS_WIFI"));
                networkFlags.setFirst(intent.getExtras().getBoolean("IS_3G"));
            }
        }, new IntentFilter("tr.ixvoza.app.helpers.NetworkChangeReceiver"));

        setupChannelInfo();
        setupSeekBarListener();

        // pendingSeekMs takes priority over pauseTime, and pauseTime is skipped while an ad plays.
        // For example, pauseTime 754000 with no pending seek seeks to 754000 ms.
        if (pauseTime > 0 || pendingSeekMs > 0) {
            if (pendingSeekMs > 0) {
                player.seekTo(pendingSeekMs);
            } else if (pauseTime > 0 && !player.isPlayingAd()) {
                player.seekTo((int) pauseTime);
            }

            player.setPlayWhenReady(autoPlay);

            if (autoPlay) {
                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_pause));
            } else {
                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_play));
            }

            updateSeekBar();
        }

        // The byte baseline is taken again after prepare, so later reports count from here.
        TrafficStats.getTotalRxBytes();
        lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);

        // Cast is set up only once CastPlayerManager reports that it is ready.
        if (CastPlayerManager.ready) {
            setupCast();
        }
    }

    private void setupSeekBarListener() {
        // The bar works in seconds. Releasing it seeks, remotely while casting; for local playback
        // it also stores the resume point, resumes paused playback and restarts the one-second
        // refresh. Dragging stops updateSeekBar from moving the thumb and holds the auto-hide.
        seekBarTimeline
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isSeeking = false;
                        seekPending = true;
                        previousPositionSeconds = player.getCurrentPosition() / 1000; // convert ms to s
                        // For example, a bar released at 600 seeks to 600000 ms.
                        targetPositionSeconds = seekBar.getProgress();

                        if(castPlayer != null && castPlayer.isCastConnected()) {
                            castPlayer.castPlayer.seekTo(targetPositionSeconds * 1000);
                        } else {
                            player.seekTo(targetPositionSeconds * 1000);
                            pendingSeekMs = (int) player.getCurrentPosition();
                            pauseTime = player.getCurrentPosition();
                            getIntent().putExtra("tr.ixvoza.appPAUSE_TIME", pauseTime / 1000L);
                            DataUsageMonitor.getInstance(getApplicationContext()).setTracking(false);

                            if (!player.getPlayWhenReady()) {
                                player.setPlayWhenReady(true);
                                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_pause));
                                hidePlayerControls(false);
                            }
                            showProgressDelayed();
                            startSeekBarUpdates();
                            scheduleControlsHide();
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isSeeking = true;
                        cancelControlsHide();
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The time label follows the thumb, placed 20 px right of the thumb's left
                        // edge, and shows the dragged time.
                        int xPos = seekBar.getThumb().getBounds().left + 20;

                        videoSeekBarText.setX(xPos);
                        videoSeekBarText.setVisibility(View.VISIBLE);

                        updateTimeText(progress);
                    }
                });

        // Also starts the 1000 ms refresh loop.
        updateSeekBar();
        startSeekBarUpdates();
    }

    private void setupChannelInfo() {
        // Shows the poster and title that came with the launching intent.
        ImageLoader imageLoader = ImageLoader.forContext(this);
        imageLoader.setUrl(posterImageUrl);
        imageLoader.load(imageViewChannelLogo);

        textViewChannelTitle.setText(originalTitle);
    }

    private void setupDurationDisplay() {
        // An unknown duration is C.TIME_UNSET, a negative value, so nothing is set until a real
        // duration over 60 s is known. The max is set in seconds, and the duration label uses the
        // same format as updateTimeText.
        if (durationInitialized)
            return;

        if (player != null && player.getDuration() > 60000) {
            durationInitialized = true;

            int totalSeconds = (int) player.getDuration() / 1000;
            seekBarTimeline.setMax(totalSeconds);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            if (hours > 0) {
                textViewTimeRemaining.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                textViewTimeRemaining.setText(String.format("%02d:%02d", minutes, seconds));
            }

            // For a series, a player message fires nextEpisodeDuration seconds before the end:
            // with a duration of 2,700,000 ms and a value of 20, that is at 2,680,000 ms. Because
            // delete-after-delivery is off, the message stays registered and can fire again if
            // playback reaches that point again. It starts the countdown only when a next episode
            // exists.
            if (isSeries) {
                PlayerMessage.Target notificationCallback = new PlayerMessage.Target() {
                    @Override
                    public void handleMessage(int messageType, Object payload) {
                        if (nextEpisode != null) {
                            startNextEpisodeCountdown();
                        }
                    }
                };

                Handler nextEpisodeHandler = new Handler();

                PlayerMessage positionMessage = player.createMessage(notificationCallback);
                positionMessage.setHandler(nextEpisodeHandler);
                positionMessage.setPosition(player.getDuration() - (AppSession.getInstance().getAppParameters().nextEpisodeDuration * 1000));
                positionMessage.setPayload(player.getDuration() - (AppSession.getInstance().getAppParameters().nextEpisodeDuration * 1000));
                positionMessage.setDeleteAfterDelivery(false);
                positionMessage.send();
            }
        }
    }

    void setupCast() {
        // Sets up the route button, the receiver id and the state listener, then wraps the local
        // player in CastPlayerManager. If a session is already connected, local playback pauses
        // and Cast playback starts at once.
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

        if (castContext == null) {
            // Cast context could not be created
            return;
        }

        if(CastPlayerManager.instance != null && CastPlayerManager.instance.isCastConnected()) {
            CastPlayerManager.instance.setActive();
        }

        castContext.setReceiverApplicationId("CAST_RECEIVER_APP_ID");
        // The listener is created once and added on each call; onPause removes it when not
        // casting.
        if (castSessionListener == null) {
            castSessionListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int reason) {
                    updateCastButtonVisibility();
                }
            };
        }
        castContext.addCastStateListener(castSessionListener);

        updateCastButtonVisibility();
        castContext.getSessionManager().getCurrentCastSession();

        castPlayer = CastPlayerManager.getInstance(this, playerView, null, this, player, castContext, true, new SessionAvailabilityListener()
        {
            @Override
            public void onCastSessionAvailable() {
                // Cast Started
                startCastPlayback();
                showPlayerControls(false);
            }

            @Override
            public void onCastSessionUnavailable() {
                // Cast Unavailable
                AppLogger.verbose("Casting", "Cast Unavailable");

                // When the session ends, the share button returns and local playback resumes at
                // the last known position.
                relativeLayoutVODVideoPlayerShare.setVisibility(View.VISIBLE);

                if (player != null) {
                    player.setPlayWhenReady(true);
                    player.seekTo(lastKnownPosition);
                    textViewChromecastText.setVisibility(View.GONE);
                    activePlayer = player;
                }
            }
        });
        castPlayer.onIdle();

        if(castPlayer != null && castPlayer.isCastConnected()) {
            player.setPlayWhenReady(false);

            startCastPlayback();
        }
    }

    void startCastPlayback() {
        // Pauses local playback, then after 2000 ms loads the stream on the receiver with audio,
        // subtitle and position parameters. A URL shorter than 2 characters skips the hand-off.
        // The runnable checks the URL again because the field can change during the delay.
        hideProgress();

        if (player != null) {
            player.setPlayWhenReady(false);
        }

        if (castPlayer != null) {
            String mediaUrl = currentMediaUrl;
            if (mediaUrl != null && mediaUrl.length() >= 2) {
                relativeLayoutVODVideoPlayerShare.setVisibility(View.GONE);

                castStartHandler = new Handler();
                castStartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (castPlayer != null && currentMediaUrl != null && currentMediaUrl.length() >= 2) {
                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo != null)
                                selectedTracks = mappedTrackInfo.getTrackGroups(1);

                            activePlayer = castPlayer.castPlayer;

                            String castSubtitleLanguage = (subtitleLanguage != null ? subtitleLanguage.replace("_vt", "") : "closed");

                            long subtitleId = (castSubtitleLanguage != null ? 1002 : 1000);
                            // The audio id is 10000 plus the app's id for the language, so a
                            // language id of 3 gives 10003; with no audio language it is 1000.
                            long audioId = (audioLanguage != null ? 10000 + AppSession.languageToId(audioLanguage) : 1000);

                            // vod_position is lastKnownPosition in ms.
                            String mediaUrl0 = currentMediaUrl + "&vod_audio=" + audioId + "&vod_sub=" + subtitleId + "&vod_position=" + lastKnownPosition;
                            AppLogger.error("PlayerLogCast", mediaUrl0);

                            MediaItem.Builder mediaBuilder = mediaItemBuilder;
                            mediaBuilder.setUri(Uri.parse(mediaUrl0));
                            // The receiver is given the HLS MIME type, whatever type the local
                            // source had.
                            mediaBuilder.setMimeType("application/x-mpegURL");

                            // From here activePlayer is the Cast player, and data usage monitoring
                            // restarts on it.
                            castPlayer.loadMedia(mediaItemBuilder.build(), currentVod.getPosterImageUrl(), textTracks, selectedTracks, lastKnownPosition);
                            textViewChromecastText.setVisibility(View.VISIBLE);

                            if (controlsHidden) {
                                showPlayerControls(true);
                            }

                            // Update Data Usage
                            DataUsageMonitor.getInstance(VodVideoPlayerActivity.this.getApplicationContext()).pauseMonitoring();
                            DataUsageMonitor.getInstance(VodVideoPlayerActivity.this.getApplicationContext()).startMonitoring(activePlayer, 0L, LandingContentCategoryInfo.ContentType.VOD, vodId);
                        }
                    }
                };
                castStartHandler.postDelayed(castStartRunnable, 2000);
            }
        }
    }

    void updateCastButtonVisibility() {
        // Cast state 1 means no devices are available
        if (castContext != null && castContext.getCastState() != 1 && CastPlayerManager.ready) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
    }

    public void changeTrackLanguages(String subtitleCode, String audioCode) {
        // The reports go out before the fields change, so they carry the old languages as previous
        // values. The subtitle code is normalised: "en" and "en_vt" both become "en_vt", and null
        // stays null. The languages are then saved as preferences, the selector is updated, the
        // existing source is re-prepared at its current position, and a Cast session gets the same
        // languages.
        showProgressDelayed();

        PlaybackReporter.getInstance(this).reportSubtitleChange(currentVod, subtitleCode, subtitleLanguage);
        PlaybackReporter.getInstance(this).reportAudioTrackChange(currentVod, audioCode, audioLanguage);

        subtitleLanguage = (subtitleCode != null ? subtitleCode.replace("_vt", "") : null);
        audioLanguage = audioCode;

        if (subtitleLanguage != null && !subtitleLanguage.contains("_vt")) {
            subtitleLanguage = subtitleLanguage + "_vt";
        }

        ((VodafoneTVApplication) getApplication()).setPreferredAudioLanguage(audioLanguage);
        ((VodafoneTVApplication) getApplication()).setPreferredSubtitleLanguage(subtitleLanguage);

        // Set Subtitle Language
        trackSelectionBuilder = new DefaultTrackSelector.ParametersBuilder();
        trackSelectionBuilder.setPreferredTextLanguage(subtitleLanguage);
        trackSelectionBuilder.setPreferredAudioLanguage(audioLanguage);
        trackSelectionParameters = trackSelectionBuilder.build();
        trackSelector.setParameters(trackSelectionParameters);
        player.prepare(mediaSource, false, false);

        if (castPlayer != null && castPlayer.isCastConnected()) {
            castPlayer.activateTracks(subtitleLanguage, audioLanguage);
        }
    }

    void startNextEpisodeCountdown() {
        // Shows the badge, then ticks every 1000 ms after a 1000 ms delay on a Timer thread. The
        // count changes on the UI thread.
        relativeLayoutNextEpisode.setVisibility(View.VISIBLE);
        nextEpisodeTimer = new Timer();

        nextEpisodeTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                VodVideoPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --nextEpisodeCountdown;
                        textViewNextEpisodeCounter.setText(nextEpisodeCountdown + "");

                        if (nextEpisodeCountdown < 2) {
                            playNextEpisode();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }
    //
    // UI Events
    //
    @OnClick(R.id.image_view_vod_video_player_play)
    public void playTapped() {
        // Does nothing without a player. If the details or the player are missing it starts
        // loading them, then toggles playback: remotely by flipping the static
        // CastPlayerManager.playWhenReady, or locally by flipping the player's playWhenReady and
        // preparing. The icon follows the new state, and pausing stops data usage monitoring.
        if (activePlayer == null)
            return;

        // Start loading if not started
        if (vodDetails == null) {
            requestVodDetails();
        } else if (player == null) {
            initializePlayer();
        }

        boolean playWhenReady;
        if (castPlayer != null && castPlayer.isCastConnected()) {
            // When casting, the toggle is based on CastPlayerManager.playWhenReady.
            playWhenReady = !CastPlayerManager.playWhenReady;
            castPlayer.setPlayWhenReady(playWhenReady);
        } else {
            playWhenReady = !player.getPlayWhenReady();
            player.setPlayWhenReady(playWhenReady);
            player.prepare();
        }

        // Toggle play / paused
        if (playWhenReady) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_pause));
        } else {

            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VodVideoPlayerActivity.this, R.drawable.icon_play));

            // Stop updating data usage on pause
            DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
        }
    }

    public void loadStreamInfo() {

        // Load Instantly
        Map<String, Object> headerParams = new HashMap<String, Object>() {{
            // Checks stream type 2 for this VOD id. Errors other than 24 and 403 are ignored;
            // those two pause playback and show a single dialog, and for 403 dismissing the dialog
            // logs out. Success loads the details only when they are missing, so the heartbeat
            // repeats only the check.
            put("StreamType", 2);
            put("StreamId", vodId);
        }};
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.STREAM_CHECK, headerParams, new ApiRequester.ApiCallback() {

            @Override
            public void onError(int errorCode, String msg) {
                if (errorCode != 24 && errorCode != 403) {
                    return;
                }

                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismissAndReport();
                }

                if (activePlayer != null) {
                    activePlayer.setPlayWhenReady(false);
                }

                errorDialog = new PopupDialogBuilder(VodVideoPlayerActivity.this,null);
                errorDialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(msg));
                errorDialog.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismissAndReport();
                        if (errorCode == 403) {
                            LogoutHelper.logout(VodVideoPlayerActivity.this);
                        }
                    }
                });
                errorDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismissAndReport();
                        if (errorCode == 403) {
                            LogoutHelper.logout(VodVideoPlayerActivity.this);
                        }
                    }
                });
                errorDialog.show();
            }

            @Override
            public void onSuccess(Object response) {
                if (vodDetails == null)
                    requestVodDetails();
            }
        });
    }

    public void toggleControls() {
        if (controlsHidden) {
            showPlayerControls(false);
        } else {
            hidePlayerControls(false);
        }

        // Tapping the video also cancels a visible next-episode countdown, which stops the
        // automatic switch.
        if (relativeLayoutNextEpisode.getVisibility() == View.VISIBLE) {
            relativeLayoutNextEpisode.setVisibility(View.GONE);
            if (nextEpisodeTimer != null)
                nextEpisodeTimer.cancel();
        }
    }

    @OnTouch(R.id.image_view_vod_video_player_before_play)
    public boolean beforePlayTapped(View view, MotionEvent event) {
        handlePrevSeekTouch(event);
        // Returning true consumes the touch, so both the down and the up events reach the handler.
        return true;
    }

    @OnTouch(R.id.image_view_vod_video_player_after_play)
    public boolean nextPlayTapped(View view, MotionEvent event) {
        handleNextSeekTouch(event);
        return true;
    }

    @OnClick(R.id.image_view_vod_video_player_close)
    public void closeTapped() {

        // Clears the static flags and saves progress only when not casting. It then releases the
        // ads loader and the player, drops the Cast wrapper and finishes.
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        isNextEpisodeTransition = false;
        autoPlay = true;

        if (castPlayer != null && castPlayer.isCastConnected()) {
            DataUsageMonitor.getInstance(getApplicationContext()).setTracking(false);
        } else {
            saveWatchProgress();
            DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
        }

        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        castPlayer = null;
        LandingPageFragment.savedListState = null;

        finish();
    }

    @OnClick(R.id.relative_layout_vod_video_player_extras)
    public void extrasTapped() {
        // No popup opens until the player has mapped track info. The groups of renderer index 1
        // are passed along with the current languages and text tracks, and any earlier "dialog"
        // fragment is removed in the same transaction.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        selectedTracks = mappedTrackInfo.getTrackGroups(1);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);
        VodafoneVODExtrasPopup popup = VodafoneVODExtrasPopup.newInstance(selectedTracks, audioLanguage, textTracks, subtitleLanguage);
        popup.show(transaction, "dialog");
    }

    @OnClick(R.id.relative_layout_vod_video_player_next_episode)
    public void nextEpisodeTapped() {
        playNextEpisode();
    }

    @OnClick(R.id.relative_layout_vod_video_player_share)
    public void shareTapped() {
        Intent intent = new Intent(VodVideoPlayerActivity.this, ShareActivity.class);

        intent.putExtra("tr.ixvoza.appVOD_ID", vodId);
        intent.putExtra("tr.ixvoza.appCONTENT_TEXT", originalTitle);

        startActivity(intent);
    }

    void playNextEpisode() {
        // Saves progress and releases the player. It then sets isNextEpisodeTransition so this
        // instance's onDestroy leaves the static player to the new instance, starts a new screen
        // for nextEpisode with its stream, poster, title, id, DRM, multi-audio and text-track
        // extras, and finishes this one.
        if (nextEpisodeTimer != null) {
            nextEpisodeTimer.cancel();
        }

        if (player != null) {
            saveWatchProgress();

            pendingSeekMs = (int)player.getCurrentPosition();
            pauseTime = player.getCurrentPosition();
            // The resume point goes into this screen's intent. The new intent carries no
            // PAUSE_TIME, so the next episode starts from 0.
            getIntent().putExtra("tr.ixvoza.appPAUSE_TIME", pauseTime / 1000L);

            DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();

            autoPlay = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
        cancelHeartbeat();
        ApiRequester.getInstance(VodVideoPlayerActivity.this).cancelAll2();
        vodDetails = null;
        autoPlay = true;
        isNextEpisodeTransition = true;
        currentVod = nextEpisode;

        Intent intent = new Intent(VodVideoPlayerActivity.this, VodVideoPlayerActivity.class);

        intent.putExtra("tr.ixvoza.appSTREAM_URL", currentVod.getStreamUrl());
        intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", currentVod.getPosterImageUrl());
        intent.putExtra("tr.ixvoza.appIS_SERIES", isSeries);
        intent.putExtra("tr.ixvoza.appORGINAL_TITLE", currentVod.getOrginalTitle());
        intent.putExtra("tr.ixvoza.appVOD_ID", currentVod.getVodId());
        intent.putExtra("tr.ixvoza.appVOD_HAS_DRM", currentVod.getDrm().getEnabled());
        intent.putExtra("tr.ixvoza.appVOD_HAS_MULTI_AUDIO", currentVod.isMultiAudioEnabled());
        intent.putExtra("tr.ixvoza.appVOD_TEXT_TRACKS", Parcels.wrap(currentVod.getTextTracks()));

        startActivity(intent);
        finish();
    }

    /**
     * Called by the player view when it needs playback prepared; initializePlayer either builds
     * the player or re-prepares the existing source.
     */
    @Override
    public void preparePlayback() {
        initializePlayer();
    }
}
