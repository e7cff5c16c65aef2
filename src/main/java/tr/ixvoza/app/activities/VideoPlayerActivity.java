/*
 * Plays live TV channels full screen, with a horizontal channel strip, time-shift seeking over the
 * last 24 hours, program-guide jumps, casting and periodic usage reports. A channel choice runs
 * through setCurrentChannel, the blackout check in fetchStreamInfo, changeChannel and the adult
 * and network checks, and ends in playLiveEdge or timeShiftTo. Those build an HLS or DASH source
 * for the shared static ExoPlayer. Positions are timestamps in seconds: timeShiftBase is the
 * timestamp at position zero of the current source, and seeking, resuming and reporting all add
 * the player position to it. Main-thread Handler timers drive control hiding, stream-info and
 * guide refreshes, the seek bar, statistics and the continuous-watch prompt; each start cancels
 * its earlier instance, and onPause stops most of them along with the player.
 */
package tr.ixvoza.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.LogoutHelper;
import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.VideoPlayerAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.DateUtils2;
import tr.ixvoza.app.c.StateFlags;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.BufferPolicy;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.DataUsageMonitor;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.helpers.VucosMonitor;
import tr.ixvoza.app.helpers.blur.BlurAndLaunchTask;
import tr.ixvoza.app.helpers.casting.CastCallback;
import tr.ixvoza.app.helpers.casting.CastPlayer;
import tr.ixvoza.app.helpers.casting.CastPlayerManager;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;
import tr.ixvoza.app.infos.ChannelInfo;
import tr.ixvoza.app.infos.EpgInfo;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;
import tr.ixvoza.app.listeners.GestureTouchListener;
import tr.ixvoza.app.listeners.ItemSelectListener;

public class VideoPlayerActivity extends BaseActivity implements CastCallback {
    /**
     * Created with the activity on the main thread. It drives the press-and-hold forward and
     * rewind runnables and receives media-source events, so those callbacks run where views may be
     * touched.
     */
    private final Handler mainHandler = new Handler();

    /**
     * previousChannel is saved just before a switch, so showOfferDialog can restore it when the
     * newly chosen channel is not covered by the user's package.
     */
    public ChannelInfo currentChannel, previousChannel;

    @BindView(R.id.image_view_video_player_channel_logo)
    AppCompatImageView imageViewChannelLogo;
    @BindView(R.id.image_view_video_player_favorite)
    AppCompatImageView imageViewFavorite;
    @BindView(R.id.image_view_video_player_after_play)
    AppCompatImageView imageViewAfterPlay;
    @BindView(R.id.image_view_video_player_before_play)
    AppCompatImageView imageViewBeforePlay;
    @BindView(R.id.image_view_video_player_after_epg_play)
    AppCompatImageView imageViewAfterEpgPlay;
    @BindView(R.id.image_view_video_player_before_epg_play)
    AppCompatImageView imageViewBeforeEpgPlay;
    @BindView(R.id.image_view_video_player_play)
    AppCompatImageView imageViewPlay;
    @BindView(R.id.cast_button_video_player)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.cast_control_view_video_player)
    VodafonePlayerControlView castControlView;
    /**
     * Seconds between the live timestamp and the requested stream start, set by timeShiftTo and
     * startPlayback. Above 86400 a shift is refused; above defaultLiveOffset a range playlist is
     * played instead of the live one.
     */
    int timeShiftOffset;
    /**
     * Start timestamp of the stream now playing. timeShiftTo first copies its old value into
     * previousTimeStamp, so the seek report sent on the next ready state carries both the old and
     * the new start.
     */
    long timeShiftStart;
    /**
     * Kept in a field so switchToCastPlayer and onPause can detach the earlier listener from the
     * cast player before a new one is added or the activity pauses.
     */
    Player.EventListener castPlayerListener;
    @BindView(R.id.recycler_view_video_player_channel)
    RecyclerView recyclerView;
    @BindView(R.id.relative_layout_video_player_channels_holder)
    RelativeLayout relativeLayoutChannelsHolder;
    @BindView(R.id.relative_layout_video_player_video)
    RelativeLayout relativeLayoutVideo;
    @BindView(R.id.relative_layout_video_player)
    RelativeLayout relativeLayout;
    @BindView(R.id.relative_layout_video_player_share)
    RelativeLayout relativeLayoutVideoPlayerShare;
    long previousTimeStamp;
    /**
     * Held so a repeated access error first dismisses the dialog still on screen instead of
     * stacking a second one, and so the dialog's buttons can dismiss it.
     */
    PopupDialogBuilder errorDialog;
    @BindView(R.id.text_view_video_player_channel_title)
    VodafoneTVTextView textViewChannelTitle;
    @BindView(R.id.text_view_video_player_next_program)
    VodafoneTVTextView textViewNextProgram;
    @BindView(R.id.text_view_video_player_next_program_time)
    VodafoneTVTextView textViewNextProgramTime;
    @BindView(R.id.linear_layout_video_player_menu_holder)
    LinearLayout linearLayoutMenu;
    @BindView(R.id.text_view_video_player_blackout)
    VodafoneTVTextView textViewBlackout;
    @BindView(R.id.relative_layout_video_player_blackout)
    RelativeLayout relativeLayoutBlackout;
    @BindView(R.id.video_view_video_player)
    PlayerView videoView;
    @BindView(R.id.video_player_after_text)
    TextView videoAfterText;
    @BindView(R.id.video_player_before_text)
    TextView videoBeforeText;
    @BindView(R.id.relative_layout_video_player_controller)
    RelativeLayout relativeLayoutController;
    @BindView(R.id.relative_layout_video_player_top)
    RelativeLayout relativeLayoutTop;
    @BindView(R.id.video_player_seek_bar)
    SeekBar videoSeekBar;
    @BindView(R.id.video_player_seek_bar_text)
    TextView videoSeekBarText;
    @BindView(R.id.video_player_chromecast_text)
    VodafoneTVTextView textViewChromecastText;
    /**
     * The player that receives position reads and pause calls: exoPlayer for local playback, or
     * the cast player once switchToCastPlayer has taken over. seekBy and the statistics read their
     * position from it.
     */
    private BasePlayer activePlayer;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Filled in onCreate from the blackout JSON in the intent. When it has entries, setupViews
     * shows the blackout layer and startPlayback builds the player without preparing a source.
     */
    private ArrayList<JSONObject> blackoutList;
    private List<ChannelInfo> channels;
    private VideoPlayerAdapter channelAdapter;
    private StateFlags networkState;
    private MediaSource mediaSource;
    /**
     * Each timer gets a fresh Handler on every start, and its cancel method sets the field to
     * null, so a null handler means that timer is not pending.
     */
    private Handler refreshHandler, hideHandler, seekHandler;
    private Runnable refreshRunnable, hideRunnable, seekRunnable;
    private Handler epgHandler;
    private Runnable epgRunnable;
    private Handler sessionHandler;
    private Runnable sessionRunnable;
    private Handler watchHandler;
    private Runnable watchRunnable;
    private Handler statsHandler;
    private Runnable statsRunnable;
    private BroadcastReceiver networkReceiver;
    /**
     * Baseline for the per-interval reports. Each report takes the kilobytes this app's UID has
     * received since lastRxBytes and the seconds since lastStatsTime, then moves both to the
     * present so intervals do not overlap.
     */
    private Date lastStatsTime;
    private long lastRxBytes;
    private SimpleDateFormat timeFormat;
    /**
     * The moment the seek bar points at. updateSeekBarText recomputes it from the bar, and the
     * program-guide lookups compare programs against it rather than against the wall clock.
     */
    private Date currentTime;
    /**
     * adultAlertShown blocks network alerts while the age prompt is open. controlsHidden is set
     * only when a hide animation ends or the blackout layer is dismissed, and it drives
     * toggleControls and the seek label.
     */
    private boolean isLoading, firstLoad, adultAlertShown, channelChecked, controlsHidden;
    private boolean drmEnabled;
    private boolean recordable;
    /**
     * Set when the player enters the buffering state. It is consumed at the next ready state while
     * playing, which reports the buffered span and clears it.
     */
    private Date bufferStartTime;
    /**
     * Cleared whenever a new source is prepared, so only the first ready state after that starts
     * the seek-bar updater and refreshes the guide texts.
     */
    private boolean playbackStarted;
    /**
     * Last reported video format. onCreate seeds 10 and "10p", and each downstream format change
     * reports the old and new values together before replacing them.
     */
    private long videoBitrate;
    private String videoResolution;
    private CastContext castContext;
    private CastStateListener castSessionListener;
    private CastPlayerManager castManager;
    private boolean fromNotification;
    /**
     * True while the live playlist plays. A range playlist or any seek-bar progress change sets it
     * false, and updateSeekBarText hides the time label whenever it is true.
     */
    public boolean isLive = true;
    /**
     * True while the user drags the seek-bar thumb, so the one-second updater does not move the
     * thumb under the finger.
     */
    public boolean seekTracking = false;
    private MediaItem.Builder mediaItemBuilder;
    /**
     * Static, so the player is shared by every instance of this activity. closeTapped,
     * onBackPressed, onPause and releasePlayer each release it and set it to null, so code that
     * reaches it must check for null first.
     */
    private static SimpleExoPlayer exoPlayer;
    /**
     * Also static. onPause stores the player's play state here and startPlayback applies it, so a
     * stream paused before leaving stays paused on return; closeTapped and changeChannel set it
     * back to true.
     */
    private static boolean playWhenReady = true;
    private List<EpgInfo> epgList;
    /**
     * streamUrl is the channel's own URL last handed to the player; playbackUrl is the rewritten
     * URL actually loaded. fetchStreamInfo compares the channel's URL with streamUrl to tell a
     * changed stream from the one already playing.
     */
    private String streamUrl = "", playbackUrl = "";
    /**
     * touchDownTime and seekSteps serve the press-and-hold seek buttons. timeShiftBase is the
     * timestamp at position zero of the current source, so base plus position in seconds gives the
     * timestamp being watched.
     */
    private long touchDownTime, seekSteps, timeShiftBase;
    /**
     * The live edge is played 14 seconds behind getLiveTimeStamp, and shifts up to that offset
     * still count as live. retryCount counts player failures for the escalation in retryPlayback.
     */
    private int defaultLiveOffset = 14, retryCount;
    /**
     * Timestamp to resume at, where 0 means none. The seek-bar updater refreshes it from the
     * player each second, onPause refreshes it too, and it is written into the intent so a
     * recreated activity resumes there.
     */
    private long resumeTimeStamp = 0;
    private String blackoutMessage;
    /**
     * Seconds per forward or rewind tap. onResume replaces the default of 15 with the app
     * parameter.
     */
    private int skipSeconds = 15;
    /**
     * True when a cast load may start. switchToCastPlayer clears it while a load is in flight, and
     * the cast listener sets it again once the cast player is ready.
     */
    boolean castFirstPlay = true;
    DefaultDrmSessionManager drmSessionManager = null;
    private String drmAuthKey;
    // Set when a time-shifted stream is started, reported once the player is ready
    private boolean timeShiftPending = false;

    /**
     * Final report for an interval, sent when closing, going back or pausing. It cancels the
     * five-minute stats timer first, so periodic reporting stops with it. Example: base 1000 and
     * player position 120 500 ms give a stream position of 1120, and 2 097 152 bytes received
     * since the baseline give 2048 kilobytes.
     */
    private void reportPlaybackStats() {
        cancelStatsTimer();
        // TrafficStats returns a negative value when per-UID counts are unavailable. A negative
        // baseline skips the report, and so does a released player.
        if (lastRxBytes < 0 || exoPlayer == null) {
            return;
        }
        try {
            // The position comes from activePlayer, which may be the cast player, and is truncated
            // to whole seconds.
            long trackedPosition = activePlayer.getCurrentPosition() / 1000;
            long trackedTimeSpent = DateUtils2.secondsSince(lastStatsTime);
            long streamPosition = trackedPosition + timeShiftBase;

            long currentRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            long approximateBytesStreamed = (currentRxBytes - lastRxBytes) / 1024;

            // fix negative values
            if (approximateBytesStreamed < 1) approximateBytesStreamed = 0;

            lastStatsTime = new Date();
            lastRxBytes = currentRxBytes;

            VucosMonitor.getInstance(this).reportWatchDuration(currentChannel, streamPosition, approximateBytesStreamed, trackedTimeSpent, "tr", "tr", videoBitrate, videoResolution);
        } catch (Exception ex) {
            CrashHandler.reportException(ex);
        }
    }

    /**
     * Sent from the player listener when a ready state arrives while paused. It uses the same
     * interval arithmetic as reportPlaybackStats and also cancels the stats timer, so no bandwidth
     * reports follow while the stream is paused.
     */
    private void reportWatchStats() {
        cancelStatsTimer();
        try {
            if (exoPlayer == null) {
                return;
            }
            long trackedPosition = activePlayer.getCurrentPosition() / 1000;
            long trackedTimeSpent = DateUtils2.secondsSince(lastStatsTime);
            long streamPosition = trackedPosition + timeShiftBase;

            long currentRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            long approximateBytesStreamed = (currentRxBytes - lastRxBytes) / 1024;

            // fix negative values
            if (approximateBytesStreamed < 1) approximateBytesStreamed = 0;

            lastStatsTime = new Date();
            lastRxBytes = currentRxBytes;

            VucosMonitor.getInstance(this).reportPlayProgress(currentChannel, "tr", "tr", approximateBytesStreamed, trackedTimeSpent, streamPosition, videoBitrate, videoResolution);
        } catch (Exception ex) {
            CrashHandler.reportException(ex);
        }
    }

    /**
     * Called on each ready state while playing. The stats timer restarts first, even when no
     * player exists. A new traffic and time baseline is then taken, so the first periodic report
     * covers only the time since the start.
     */
    private void reportPlaybackStart() {
        startStatsTimer();
        if (exoPlayer == null) {
            return;
        }
        try {
            lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            lastStatsTime = new Date();
            VucosMonitor.getInstance(this).reportPlaybackStart(currentChannel, "tr", videoBitrate, videoResolution);
        } catch (Exception ex) {
            CrashHandler.reportException(ex);
        }
    }

    /**
     * Periodic body of the stats timer. While paused it returns before touching the baseline, so
     * the first report after playback resumes covers the whole longer interval, pause included.
     */
    private void reportBandwidthUsage() {
        try {
            if (activePlayer == null || !activePlayer.getPlayWhenReady()) {
                return;
            }
            long trackedPosition = activePlayer.getCurrentPosition() / 1000;
            long trackedTimeSpent = DateUtils2.secondsSince(lastStatsTime);
            long streamPosition = trackedPosition + timeShiftBase;

            long currentRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
            long approximateBytesStreamed = (currentRxBytes - lastRxBytes) / 1024;

            // fix negative values
            if (approximateBytesStreamed < 1) approximateBytesStreamed = 0;

            lastStatsTime = new Date();
            lastRxBytes = currentRxBytes;

            VucosMonitor.getInstance(this).reportPlaybackProgress(currentChannel, streamPosition, trackedTimeSpent, approximateBytesStreamed);
        } catch (Exception ex) {
            CrashHandler.reportException(ex);
        }
    }

    /**
     * Reached on a notification launch, on a player error mentioning 403, and when the stream URL
     * lacks "http". The current position is saved first so the channel can resume there once the
     * fresh list arrives; base 1000 and position 45 000 ms give 1045.
     */
    private void loadChannels() {
        showProgressDelayed();
        if (exoPlayer != null && exoPlayer.getCurrentPosition() > 0) {
            resumeTimeStamp = timeShiftBase + exoPlayer.getCurrentPosition() / 1000;
        }
        fetchUserInfo(new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                hideProgress();
                try {
                    JSONObject responseJSONObject = (JSONObject) responseObject;
                    // The Channels value is itself a JSON string inside the response. Gson parses
                    // it into the list stored in the session, where setupViews later reads it.
                    channels = (List<ChannelInfo>) new Gson().fromJson(responseJSONObject.getString("Channels"), new TypeToken<List<ChannelInfo>>() {
                    }.getType());
                    AppSession.getInstance().setChannels(channels);

                    if (currentChannel != null) {
                        // Matched by id because the fresh list holds new objects. The current
                        // channel is replaced with the fresh copy, which carries the newest stream
                        // URL and recording flag.
                        for (ChannelInfo c : channels) {
                            if (c.getChannelId() == currentChannel.getChannelId()) {
                                setCurrentChannel(c);
                                VucosMonitor.getInstance(VideoPlayerActivity.this).reportContentStart(currentChannel);

                                // Keeps the channel extra in the intent current, so a recreated
                                // activity opens the same channel.
                                getIntent().putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(currentChannel));
                                recordable = currentChannel.isRecordable();
                                // A notification launch has no player yet. restartPlayer builds
                                // everything, setupViews included, and the method returns before
                                // the setupViews call below.
                                if (fromNotification) {
                                    restartPlayer();
                                    return;
                                }
                                // Otherwise the running player reopens its stream at the saved
                                // position, or one second back, through the retry ladder.
                                retryPlayback();
                                break;
                            }
                        }
                    }
                    isLoading = false;
                    setupViews();
                } catch (JSONException e) {
                    PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
                    builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    builder.show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
                builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, errorMessage);
                builder.show();
            }
        });
    }

    /**
     * Escalates on repeated failures. Calls 1 to 4 reopen the stream at resumeTimeStamp, or one
     * second behind the current position when none is saved. Call 5 jumps to the live edge:
     * playLiveEdge zeroes the counter, and it is then set to 5, so the next failure makes it 6 and
     * closes the player.
     */
    private void retryPlayback() {
        Log.w("PlayerDebug", "PlayerDebug retryPlaying");
        if (++retryCount > 5) {
            closeTapped();
        } else if (retryCount > 4) {
            playLiveEdge();
            retryCount = 5;
        } else if (resumeTimeStamp > 0) {
            timeShiftTo(resumeTimeStamp);
        } else {
            seekBy(-1);
        }
    }

    /**
     * The first call creates the adapter and its click handling; later calls only refresh the
     * rows. Both paths end by centring the selected channel and wiring the scroll listener that
     * pauses auto-hide.
     */
    private void setupChannelList() {
        if (channelAdapter == null) {
            channelAdapter = new VideoPlayerAdapter(channels);
            channelAdapter.setOnItemClickListener(new ItemSelectListener<ChannelInfo>() {
                @Override
                public void onItemSelect(View itemView, int position, ChannelInfo item) {
                    previousChannel = currentChannel;
                    // Tapping the channel already playing restarts it at the live edge instead of
                    // fetching stream info again.
                    if (previousChannel.getChannelId() == item.getChannelId()) {
                        exoPlayer.setPlayWhenReady(false);
                        setCurrentChannel(item);
                        VucosMonitor.getInstance(VideoPlayerActivity.this).reportContentStart(currentChannel);

                        playLiveEdge();
                    } else {
                        // A different channel: pause the old stream, update the intent extra and
                        // the recording controls, then let fetchStreamInfo choose between
                        // blackout, offer and changeChannel.
                        showProgressDelayed();
                        setCurrentChannel(item);
                        VucosMonitor.getInstance(VideoPlayerActivity.this).reportContentStart(currentChannel);

                        getIntent().putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(currentChannel));
                        recordable = currentChannel.isRecordable();
                        videoSeekBarText.setVisibility(View.GONE);

                        setControlsVisible(recordable);
                        trackAdjustEvent("63whcz");
                        fetchStreamInfo();

                        // Centres the tapped row. With a strip 1080 px wide and a row 200 px wide,
                        // the offset is 540 − 100 = 440 px.
                        int itemPadding = recyclerView.getWidth() / 2 - itemView.getWidth() / 2;
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        manager.scrollToPositionWithOffset(position, itemPadding);
                    }
                }
            });
            recyclerView.setAdapter(channelAdapter);
        } else {
            channelAdapter.notifyDataSetChanged();
        }

        scrollToSelectedChannel();

        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(8);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Dragging the strip cancels auto-hide so the controls stay up while the user
                    // browses. When the strip comes to rest, the six-second timer restarts.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            cancelHideControlsTimer();
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            startHideControlsTimer();
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    /**
     * With zero or one channel there is nothing to scroll. The selected index defaults to 0 when
     * the current channel is not in the list.
     */
    private void scrollToSelectedChannel() {
        if (channels == null || channels.size() <= 1) {
            return;
        }

        int selectedPosition = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (currentChannel != null && currentChannel.getChannelId() == channels.get(i).getChannelId()) {
                selectedPosition = i;
                break;
            }
        }

        // findViewByPosition returns null for rows that are not laid out. The offset is then
        // estimated from the screen width instead of the row's width.
        View firstView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(selectedPosition);
        if (firstView != null) {
            int itemPadding = recyclerView.getWidth() / 2 - firstView.getWidth() / 2;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(selectedPosition, itemPadding);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The density is cast to int before the multiplication: at 1080 px wide and density
            // 2.75, the offset is 540 − 2 × 90 = 360 px.
            int width = displayMetrics.widthPixels / 2 - (int) displayMetrics.density * 90;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(selectedPosition, width);
        }
    }

    /**
     * Jumps to a program boundary, starting from the program that contains currentTime. Forward
     * targets that program's end, or the end of the loaded window while it is still airing.
     * Backward targets its start, or the previous program's start when less than a minute has
     * passed. Entries that fail to parse are reported and skipped, and the entry after the target
     * is stored as next.
     */
    private void seekToEpg(boolean nextProgram) {
        if (currentChannel == null || epgList == null) {
            return;
        }
        int currentIndex = -1;

        for (int i = 0; i < epgList.size(); i++) {
            EpgInfo epgInfo = epgList.get(i);
            try {
                Date startDate = DateUtils2.parseDate(epgInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                Date endDate = DateUtils2.parseDate(epgInfo.getEndDate(), "yyyy-MM-dd HH:mm");
                // Skips programs whose start-to-end span, both ends inclusive, does not contain
                // currentTime.
                if (currentTime.compareTo(startDate) < 0 || currentTime.compareTo(endDate) > 0) {
                    continue;
                }
                long targetTime;
                long currentPosition;
                if (nextProgram) {
                    // This branch already knows currentTime is at or after the start. So the
                    // following program is taken only when currentTime equals the start exactly
                    // and a later entry exists.
                    if (i != epgList.size() - 1 && currentTime.compareTo(startDate) <= 0) {
                        currentIndex = i + 1;
                        epgInfo = epgList.get(currentIndex);
                    } else {
                        currentIndex = i;
                    }

                    endDate = DateUtils2.parseDate(epgInfo.getEndDate(), "yyyy-MM-dd HH:mm");
                    // While the target program is still airing, its end lies in the future, so the
                    // jump goes to the player's duration instead, the live end of the loaded
                    // window. Both values are in milliseconds.
                    if (new Date().compareTo(endDate) < 0) {
                        targetTime = exoPlayer.getDuration();
                        currentPosition = exoPlayer.getCurrentPosition();
                    } else {
                        targetTime = endDate.getTime();
                        currentPosition = currentTime.getTime();
                    }
                } else {
                    // Within the first minute of a program, backward goes to the previous one, so
                    // repeated taps keep stepping back. At 30 s past a 20:00 start the gap is 30
                    // 000 ms, so the previous entry's start becomes the target.
                    if (i != 0 && (currentTime.getTime() - startDate.getTime()) < 60 * 1000 && (currentTime.getTime() - startDate.getTime()) > 0) {
                        currentIndex = i - 1;
                        epgInfo = epgList.get(currentIndex);
                    } else {
                        currentIndex = i;
                    }
                    targetTime = DateUtils2.parseDate(epgInfo.getStartDate(), "yyyy-MM-dd HH:mm").getTime();
                    currentPosition = currentTime.getTime();
                }

                // Only seek when the target is more than a minute away
                long diffMillis = targetTime - currentPosition;
                if (diffMillis > 60 * 1000 || diffMillis < -60 * 1000) {
                    // Example: a target of 19:00 while currentTime is 20:00:30 gives −3 630 000
                    // ms, so seekBy(−3630) reopens the stream 3630 s earlier.
                    seekBy(diffMillis / 1000);
                    currentChannel.setCurrentEpgInfo(epgInfo);
                }
                break;
            } catch (ParseException e) {
                CrashHandler.reportException(e);
            }
        }

        // When no program matched, the index is still −1, so the first guide entry is stored as
        // next.
        if (++currentIndex < epgList.size()) {
            currentChannel.setNextEpgInfo(epgList.get(currentIndex));
        }
    }

    /**
     * Stops and resets the player and shows the translated, joined blackout message over the
     * video. The channel strip stays visible so the user can still switch away, the seek controls
     * are hidden and auto-hide is cancelled.
     */
    private void showBlackout() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop(true);
        }
        cancelHideControlsTimer();
        relativeLayoutBlackout.setVisibility(View.VISIBLE);
        imageViewPlay.setVisibility(View.GONE);
        imageViewAfterPlay.setVisibility(View.GONE);
        imageViewBeforePlay.setVisibility(View.GONE);
        imageViewAfterEpgPlay.setVisibility(View.GONE);
        imageViewBeforeEpgPlay.setVisibility(View.GONE);
        videoSeekBarText.setVisibility(View.GONE);
        videoSeekBar.setVisibility(View.GONE);
        textViewBlackout.setText(Translator.translate(blackoutMessage));
        // A fresh baseline keeps the blackout period out of the byte and time totals of the next
        // report.
        lastStatsTime = new Date();
        TrafficStats.getTotalRxBytes();
        lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        updateChannelInfo();
        relativeLayoutChannelsHolder.setVisibility(View.VISIBLE);
        cancelHideControlsTimer();
    }

    /**
     * Slides the bars in. The views are hidden when the animation starts and made visible when it
     * ends, where controlsHidden is cleared. With forceShow, the end also calls
     * hideControls(false): that returns at once while a cast session is connected, and otherwise
     * slides the controls out again.
     */
    private void showControls(boolean forceShow) {
        videoSeekBarText.setVisibility(View.GONE);
        // The six-second hide timer starts before the animation, so it counts from the moment the
        // controls are requested.
        startHideControlsTimer();
        Animation animDown = AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translate_show_down);
        linearLayoutMenu.startAnimation(animDown);
        relativeLayoutTop.startAnimation(animDown);

        Animation animUp = AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translate_show_up);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewPlay.setVisibility(View.VISIBLE);
                // The cast button appears only once the cast manager reports itself ready.
                if (CastPlayerManager.ready) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                } else {
                    mediaRouteButton.setVisibility(View.GONE);
                }
                // The seek buttons follow the recording flag, so a non-recordable channel shows
                // only the play button.
                setControlsVisible(recordable);
                linearLayoutMenu.setVisibility(View.VISIBLE);
                relativeLayoutTop.setVisibility(View.VISIBLE);
                relativeLayoutChannelsHolder.setVisibility(View.VISIBLE);
                updateSeekBarText();
                controlsHidden = false;
                if (forceShow) {
                    hideControls(false);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                linearLayoutMenu.setVisibility(View.GONE);
                relativeLayoutTop.setVisibility(View.GONE);
                relativeLayoutChannelsHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        relativeLayoutChannelsHolder.startAnimation(animUp);
    }

    /**
     * Showing brings back the seek buttons and bar but not the time label, which updateSeekBarText
     * controls. Hiding also hides the label and leaves the play button as it was.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            imageViewAfterPlay.setVisibility(View.VISIBLE);
            imageViewBeforePlay.setVisibility(View.VISIBLE);
            imageViewAfterEpgPlay.setVisibility(View.VISIBLE);
            imageViewBeforeEpgPlay.setVisibility(View.VISIBLE);
            imageViewPlay.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
        } else {
            imageViewAfterPlay.setVisibility(View.GONE);
            imageViewBeforePlay.setVisibility(View.GONE);
            imageViewAfterEpgPlay.setVisibility(View.GONE);
            imageViewBeforeEpgPlay.setVisibility(View.GONE);
            videoSeekBarText.setVisibility(View.GONE);
            videoSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the retry counter, reopens the stream 14 seconds behind live and asks for stream info
     * again, which also restarts the refresh timer.
     */
    private void playLiveEdge() {
        Log.w("PlayerDebug", "PlayerDebug showSelectedChannel");
        retryCount = 0;
        timeShiftTo(getLiveTimeStamp() - defaultLiveOffset);
        fetchStreamInfo();
    }

    /**
     * After maxContinuousWatchHour hours without a restart, pauses and asks the user to confirm;
     * with a value of 4 the delay is 4 × 3 600 000 = 14 400 000 ms. timeShiftTo restarts this
     * timer, so every seek or channel change begins a new period. The done button resumes playback
     * and re-arms it.
     */
    private void startContinuousWatchTimer() {
        cancelContinuousWatchTimer();
        watchHandler = new Handler();
        watchRunnable = new Runnable() {
            @Override
            public void run() {
                pausePlayback();
                PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
                builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning,
                        "İzlemeye devam etmek için tamam butonuna basın.");
                builder.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playTapped();
                        startContinuousWatchTimer();
                    }
                });
                builder.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeTapped();
                    }
                });
                // No dialog is shown once the activity is finishing, so nothing is attached to a
                // closing window.
                if (!isFinishing()) {
                    builder.show();
                }
            }
        };
        watchHandler.postDelayed(watchRunnable,
                AppSession.getInstance().getAppParameters().maxContinuousWatchHour * (60 * 60 * 1000));
    }

    /**
     * One-shot after 60 s. fetchStreamInfo restarts it on success and on error, so stream info
     * keeps refreshing once a minute.
     */
    private void startRefreshTimer() {
        cancelRefreshTimer();
        refreshHandler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                fetchStreamInfo();
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 60 * 1000);
    }

    /**
     * One-shot after three hours. updateCurrentEpg re-arms it on each run, so the guide reloads
     * every three hours.
     */
    private void startSessionTimer() {
        cancelSessionTimer();
        sessionHandler = new Handler();
        sessionRunnable = new Runnable() {
            @Override
            public void run() {
                updateCurrentEpg();
            }
        };
        sessionHandler.postDelayed(sessionRunnable, 3 * 60 * 60 * 1000);
    }

    /**
     * Hides the controls after six seconds without interaction. Touches and drags cancel or
     * restart it.
     */
    private void startHideControlsTimer() {
        cancelHideControlsTimer();
        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideControls(false);
            }
        };
        hideHandler.postDelayed(hideRunnable, 6 * 1000);
    }

    /**
     * One-shot after 60 s. updateCurrentEpgDetails restarts it at its end, so it loops, and each
     * per-second seek-bar update pushes it back again.
     */
    private void startEpgRefreshTimer() {
        cancelEpgTimer();
        epgHandler = new Handler();
        epgRunnable = new Runnable() {
            @Override
            public void run() {
                updateCurrentEpgDetails();
            }
        };
        epgHandler.postDelayed(epgRunnable, 60 * 1000);
    }

    /**
     * Runs every second once playback is ready. The forward buttons are disabled within the last
     * 1% of the bar: with max 86400, progress 85600 gives 0.9907, so they are off in the final 864
     * seconds before live.
     */
    private void startSeekBarUpdater() {
        cancelSeekBarUpdater();
        seekHandler = new Handler();
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                if ((float) videoSeekBar.getProgress() / videoSeekBar.getMax() > 0.99) {
                    imageViewAfterEpgPlay.setEnabled(false);
                    imageViewAfterPlay.setEnabled(false);
                } else {
                    imageViewAfterEpgPlay.setEnabled(true);
                    imageViewAfterPlay.setEnabled(true);
                }
                if (!seekTracking) {
                    updateSeekBarProgress();
                }
                seekHandler.postDelayed(seekRunnable, 1000);
            }
        };
        seekHandler.postDelayed(seekRunnable, 1000);
    }

    /**
     * Every five minutes, sends a bandwidth report and re-checks stream access. The runnable
     * re-posts itself, and cancelStatsTimer breaks the loop.
     */
    private void startStatsTimer() {
        cancelStatsTimer();
        statsHandler = new Handler();
        statsRunnable = new Runnable() {
            @Override
            public void run() {
                reportBandwidthUsage();
                checkStreamAccess();
                statsHandler.postDelayed(this, 5 * 60 * 1000);
            }
        };
        statsHandler.postDelayed(statsRunnable, 5 * 60 * 1000);
    }

    /**
     * Each cancel method removes only the pending runnable of its own handler and sets the handler
     * to null, so the next start always begins from a clean state.
     */
    private void cancelContinuousWatchTimer() {
        if (watchHandler != null) {
            watchHandler.removeCallbacks(watchRunnable);
        }
        watchHandler = null;
    }

    private void cancelRefreshTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = null;
    }

    private void cancelSessionTimer() {
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionRunnable);
        }
        sessionHandler = null;
    }

    private void cancelHideControlsTimer() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        hideHandler = null;
    }

    private void cancelEpgTimer() {
        if (epgHandler != null) {
            epgHandler.removeCallbacks(epgRunnable);
        }
        epgHandler = null;
    }

    private void cancelSeekBarUpdater() {
        if (seekHandler != null) {
            seekHandler.removeCallbacks(seekRunnable);
        }
        seekHandler = null;
    }

    private void cancelStatsTimer() {
        if (statsHandler != null) {
            statsHandler.removeCallbacks(statsRunnable);
        }
        statsHandler = null;
    }

    /**
     * Swipe navigation. The list entry with the current id is found first, because currentChannel
     * can be a different object, from the intent or a fresh list, and indexOf needs the list's own
     * instance.
     */
    private void switchChannel(boolean previous) {
        ChannelInfo selectedChannel = currentChannel;
        for (ChannelInfo c : channels) {
            if (currentChannel.getChannelId() == c.getChannelId()) {
                selectedChannel = c;
                break;
            }
        }

        int currentIndex = channels.indexOf(selectedChannel);
        // Moves only inside the list. At index 0 a backward swipe, or at the last index a forward
        // swipe, changes nothing but the scroll.
        if ((previous && (currentIndex > 0)) || (!previous && (currentIndex < channels.size() - 1))) {
            showProgressDelayed();
            previousChannel = currentChannel;
            if (previous) {
                setCurrentChannel(channels.get(--currentIndex));
            } else {
                setCurrentChannel(channels.get(++currentIndex));
            }
            VucosMonitor.getInstance(this).reportContentStart(currentChannel);

            getIntent().putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(currentChannel));
            recordable = currentChannel.isRecordable();
            // The seek controls and the play button stay hidden until stream info decides how the
            // new channel starts.
            setControlsVisible(false);
            imageViewPlay.setVisibility(View.GONE);
            fetchStreamInfo();
        }

        scrollToSelectedChannel();
        // The smooth scroll follows the offset scroll, so the new row ends up near the centre.
        recyclerView.smoothScrollToPosition(currentIndex);
    }

    /**
     * Loads the guide asynchronously and stores it before refreshing the texts. The session timer
     * is re-armed at once, whatever the result of the load.
     */
    private void updateCurrentEpg() {
        if (currentChannel == null) {
            return;
        }
        AppHelper.loadChannelEpg(this, currentChannel.getChannelId(), new AppHelper.EpgCallback() {
            @Override
            public void onEpgLoaded(List<EpgInfo> epgInfos) {
                epgList = epgInfos;
                updateCurrentEpgDetails();
            }
        });
        startSessionTimer();
    }

    /**
     * Pauses whichever player is active before swapping, so the old stream stops while stream info
     * for the new one is fetched. It does not rebuild any source.
     */
    private void setCurrentChannel(ChannelInfo channel) {
        if (activePlayer != null) {
            activePlayer.setPlayWhenReady(false);
        }
        currentChannel = channel;
    }

    /**
     * Press and hold: the first step lands 60 ms after the press and each further step 600 ms
     * later. A release within 200 ms seeks one skip; a longer hold seeks skip × steps. Holding 1.4
     * s with a 15 s skip counts steps at 60, 660 and 1260 ms, so it seeks 45 s.
     */
    private void handleForwardTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = Calendar.getInstance().getTimeInMillis();
                mainHandler.postDelayed(forwardRunnable, 60);
                cancelHideControlsTimer();
                break;
            case MotionEvent.ACTION_UP:
                long tapTime = Calendar.getInstance().getTimeInMillis();
                if (tapTime - touchDownTime < 200) {
                    seekBy(skipSeconds);
                } else {
                    seekBy(skipSeconds * seekSteps);
                }
                mainHandler.removeCallbacks(forwardRunnable);
                // The step label stays up for 750 ms after release before forwardEndRunnable hides
                // it.
                mainHandler.postDelayed(forwardEndRunnable, 750);
                startHideControlsTimer();
                updateCurrentEpgDetails();
                seekSteps = 0;
                break;
        }
    }

    /**
     * Turns a relative jump into an absolute one: with base 1000, position 30 s and a change of
     * −15, the stream reopens from 1015. Does nothing when no player is active.
     */
    private void seekBy(long changeInSeconds) {
        if (activePlayer != null) {
            long position = activePlayer.getCurrentPosition() / 1000;
            long timeStamp = timeShiftBase + position;
            timeShiftTo(timeStamp + changeInSeconds);
        }
    }

    /**
     * Same scheme as forward, but steps come every 750 ms and the label hides 600 ms after
     * release. Holding 1 s with a 15 s skip counts steps at 60 and 810 ms, so it seeks back 30 s.
     */
    private void handleRewindTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = Calendar.getInstance().getTimeInMillis();
                mainHandler.postDelayed(rewindRunnable, 60);
                cancelHideControlsTimer();
                break;
            case MotionEvent.ACTION_UP:
                long tapTime = Calendar.getInstance().getTimeInMillis();
                if (tapTime - touchDownTime < 200) {
                    seekBy(-skipSeconds);
                } else {
                    seekBy(-skipSeconds * seekSteps);
                }
                mainHandler.removeCallbacks(rewindRunnable);
                mainHandler.postDelayed(rewindEndRunnable, 600);
                startHideControlsTimer();
                updateCurrentEpgDetails();
                seekSteps = 0;
                break;
        }
    }

    /**
     * Both outcomes restart the 60 s refresh timer. When a Blackouts array has entries, all their
     * messages are concatenated and the blackout layer is shown. An empty array starts a changed
     * stream or shows the offer. Without one, the blackout layer is hidden.
     */
    private void fetchStreamInfo() {
        // The request carries only the channel id, so currentChannel must be set before this call.
        ApiRequester.getInstance(this).requestAuthenticated(ApiEndpoints.STREAM_INFO, new HashMap<String, Object>() {
            {
                put("ChannelId", currentChannel.getChannelId());
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                startRefreshTimer();
                try {
                    JSONObject responseJson = (JSONObject) responseObject;
                    // Cleared for each response, so messages from an earlier blackout do not carry
                    // over.
                    blackoutMessage = "";
                    if (responseJson.has("Blackouts")) {
                        JSONArray blackouts = responseJson.getJSONArray("Blackouts");
                        if (blackouts != null && blackouts.length() > 0) {
                            if (blackouts.length() > 0) for (int i = 0; i < blackouts.length(); ++i) {
                                JSONObject blackOut = blackouts.getJSONObject(i);
                                if (blackOut.has("Message")) {
                                    // Messages are joined without a separator, so "A" and "B" show
                                    // as "AB".
                                    blackoutMessage += blackOut.getString("Message");
                                }
                            }
                            showBlackout();
                        } else {
                            // An empty Blackouts array: a URL different from the one playing
                            // starts the channel, a null URL shows the package offer, and an
                            // unchanged URL leaves playback alone.
                            if (currentChannel.getStreamUrl() != null && !currentChannel.getStreamUrl().equals(streamUrl)) {
                                changeChannel();
                            } else if (currentChannel.getStreamUrl() == null) {
                                showOfferDialog(currentChannel.getMinOfferName());
                            } else if (currentChannel.getStreamUrl() != null && !currentChannel.getStreamUrl().equals(streamUrl)) {
                                changeChannel();
                            } else if (currentChannel.getStreamUrl() == null) {
                                showOfferDialog(currentChannel.getMinOfferName());
                            }
                        }
                    } else {
                        hideBlackout();
                    }
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                    hideBlackout();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideBlackout();
                startRefreshTimer();

                // Error 7000 is handled like an empty Blackouts array. Other errors only hide the
                // blackout.
                if (errorCode == 7000) {
                    if (currentChannel.getStreamUrl() != null && !currentChannel.getStreamUrl().equals(streamUrl)) {
                        changeChannel();
                    } else if (currentChannel.getStreamUrl() == null) {
                        showOfferDialog(currentChannel.getMinOfferName());
                    }
                }
            }
        });
    }

    /**
     * Adult channels need an explicit yes before playLiveEdge, and a no closes the player.
     * adultAlertShown stays set while the prompt is open, so network broadcasts do not stack
     * alerts on top of it.
     */
    private void checkAdultAndPlay() {
        if (currentChannel.isAdult()) {
            adultAlertShown = true;
            PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
            builder.setupWithResources(PopupDialogBuilder.DialogType.Multiple, R.string.warning,
                    R.string.video_player_age_alert);
            builder.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adultAlertShown = false;
                    channelChecked = true;
                    playLiveEdge();
                }
            });
            builder.setNoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adultAlertShown = false;
                    channelChecked = false;
                    closeTapped();
                }
            });
            builder.show();
        } else {
            adultAlertShown = false;
            channelChecked = true;
            playLiveEdge();
        }
    }

    /**
     * Live playback has no label. Otherwise the label sits 60 px right of the thumb, and
     * currentTime becomes now minus the gap between max and progress: progress 82800 of 86400 puts
     * it 3600 s back, shown as HH:mm.
     */
    private void updateSeekBarText() {
        if (isLive) {
            videoSeekBarText.setVisibility(View.GONE);
        } else {
            int textX = videoSeekBar.getThumb().getBounds().left + 60;
            videoSeekBarText.setX(textX);
            if (!controlsHidden) {
                videoSeekBarText.setVisibility(View.VISIBLE);
            }
            currentTime.setTime(new Date().getTime() - (videoSeekBar.getMax() - videoSeekBar.getProgress()) * 1000);
            videoSeekBarText.setText(timeFormat.format(currentTime));
        }
    }

    /**
     * The first flag means a mobile connection and the second Wi-Fi, as set by initNetworkState. A
     * mobile connection on a channel whose is3g is false only warns. Wi-Fi on a channel whose
     * isWifi is false shows a dialog where both buttons close the player. Returns false only when
     * there is no channel.
     */
    private boolean checkNetworkAlerts() {
        if (currentChannel == null) {
            return false;
        }
        if (!currentChannel.is3g() && networkState.getFirst()) {
            PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
            builder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning,
                    R.string.video_player_mobile_alert);
            builder.show();
        }

        if (!currentChannel.isWifi() && networkState.getSecond()) {
            PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
            builder.setupWithResources(PopupDialogBuilder.DialogType.Single, R.string.warning,
                    R.string.video_player_wifi_alert);
            builder.setDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeTapped();
                }
            });
            builder.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeTapped();
                }
            });
            builder.show();
        }
        return true;
    }

    /**
     * The listener is detached around setProgress, because onProgressChanged would clear isLive.
     * Progress is 86400 minus the seconds between now and resumeTimeStamp: 3600 s behind gives
     * 82800, and a result of zero or less leaves the bar unchanged.
     */
    private void updateSeekBarProgress() {
        videoSeekBar.setOnSeekBarChangeListener(null);
        if (activePlayer != null && activePlayer.getCurrentPosition() > 0) {
            resumeTimeStamp = timeShiftBase + activePlayer.getCurrentPosition() / 1000;
        }
        int progress = (int) (86400 - (new Date().getTime() / 1000 - resumeTimeStamp));
        if (progress > 0) {
            videoSeekBar.setProgress(progress);
        }
        updateSeekBarText();
        updateCurrentEpgDetails();
        videoSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Repeats every 750 ms while rewind is held. The label shows steps × skipSeconds, so 3 steps
     * with 15 s read "45" plus the translated unit.
     */
    private Runnable rewindRunnable = new Runnable() {
        @Override
        public void run() {
            seekSteps++;
            mainHandler.postDelayed(rewindRunnable, 750);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoBeforeText.setVisibility(View.VISIBLE);
                    videoBeforeText.setText(seekSteps * skipSeconds + " " + Translator.translate("sn"));
                }
            });
        }
    };
    /**
     * Posted 600 ms after release; clears the step count and the label.
     */
    private Runnable rewindEndRunnable = new Runnable() {
        @Override
        public void run() {
            seekSteps = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoBeforeText.setVisibility(View.GONE);
                }
            });
        }
    };
    private Runnable forwardEndRunnable = new Runnable() {
        @Override
        public void run() {
            seekSteps = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAfterText.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Forward counterpart of rewindRunnable, repeating every 600 ms.
     */
    private Runnable forwardRunnable = new Runnable() {
        @Override
        public void run() {
            seekSteps++;
            mainHandler.postDelayed(forwardRunnable, 600);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAfterText.setVisibility(View.VISIBLE);
                    videoAfterText.setText(seekSteps * skipSeconds + " " + Translator.translate("sn"));
                }
            });
        }
    };
    /**
     * Reports each change of the downloaded format. ExoPlayer marks an unknown bitrate or height
     * with a negative value, so only complete formats are reported, alongside the previous values.
     * A height of 720 with 2 500 000 bps is stored as "720p".
     */
    MediaSourceEventListener mediaSourceListener = new MediaSourceEventListener() {
        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            Log.w("PlayerDebug", "onDownstreamFormatChanged Bitrate" + mediaLoadData.trackFormat.bitrate);
            Log.w("PlayerDebug", "onDownstreamFormatChanged Height" + mediaLoadData.trackFormat.height);
            Format format = mediaLoadData.trackFormat;
            if (format.bitrate >= 0 && format.height >= 0) {
                VucosMonitor.getInstance(VideoPlayerActivity.this).reportBitrateChange(currentChannel, mediaLoadData.trackFormat.bitrate, mediaLoadData.trackFormat.height + "p",
                        videoBitrate, videoResolution);
                videoBitrate = mediaLoadData.trackFormat.bitrate;
                videoResolution = mediaLoadData.trackFormat.height + "p";

                if (mediaLoadData != null & mediaLoadData.trackFormat != null) {
                    Format loadedFormat = mediaLoadData.trackFormat;
                }
            }
        }
    };

    @OnClick(R.id.image_view_video_player_after_epg_play)
    public void afterEpgPlayTapped() {
        seekToEpg(true);
    }

    @OnClick(R.id.image_view_video_player_before_epg_play)
    public void beforeEpgPlayTapped() {
        seekToEpg(false);
    }

    /**
     * Moves playback to the cast device. The load runs only when the playback URL has at least two
     * characters and castFirstPlay is set, so repeated calls during one load are ignored.
     * Data-usage monitoring is paused and started again with base 0.
     */
    void switchToCastPlayer() {
        hideProgress();

        if (castManager != null) {
            if (playbackUrl != null && playbackUrl.length() >= 2 && castFirstPlay) {
                relativeLayoutVideoPlayerShare.setVisibility(View.GONE);
                castFirstPlay = false;
                DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
                DataUsageMonitor.getInstance(getApplicationContext()).startMonitoring(exoPlayer, 0, LandingContentCategoryInfo.ContentType.LIVE_TV, "" + currentChannel.channelId);

                if (castPlayerListener != null) {
                    // The earlier listener is removed, so the state handling below is attached
                    // only once.
                    castManager.castPlayer.removeListener(castPlayerListener);
                }
                castManager.castPlayer.stop();
                activePlayer = castManager.castPlayer;

                // The shared builder gets the current playback URL and is marked as HLS before the
                // item is loaded on the device.
                mediaItemBuilder.setUri(Uri.parse(playbackUrl));
                mediaItemBuilder.setMimeType("application/x-mpegURL");

                castManager.load(mediaItemBuilder.build(), null);
                textViewChromecastText.setVisibility(View.VISIBLE);
                videoSeekBar.setOnSeekBarChangeListener(seekBarListener);
                if (controlsHidden) {
                    showControls(true);
                }
                // Cast state handling: a ready state while playing allows a new load. An idle
                // state after that, with the device still connected, reopens the live edge, which
                // loads again through timeShiftTo.
                castPlayerListener = new Player.EventListener() {

                    @Override
                    public void onPlayerStateChanged(boolean ready, int playbackState) {
                        // 1 = idle, 3 = ready
                        if (playbackState == 1 && castFirstPlay) {
                            if (castManager.isCastConnected()) {
                                playLiveEdge();
                            }
                        } else if (playbackState == 3 && ready) {
                            castFirstPlay = true;
                        }
                    }
                };

                castManager.castPlayer.addListener(castPlayerListener);
            }
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's other handlers still see it.
     */
    @OnTouch(R.id.image_view_video_player_before_play)
    public boolean beforePlayTapped(View view, MotionEvent event) {
        handleRewindTouch(event);
        return false;
    }

    /**
     * Resets the static play flag so the next open starts playing, sends the final report and
     * releases the shared player. A notification launch opens MainActivity before finishing.
     */
    @OnClick(R.id.relative_layout_video_player_close)
    public void closeTapped() {
        playWhenReady = true;
        reportPlaybackStats();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

        if (fromNotification) {
            startActivity(new Intent(VideoPlayerActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * Visible only when there is a cast context, at least one device and a ready manager.
     */
    void updateCastButton() {
        // cast state 1: no devices available
        if (castContext != null && castContext.getCastState() != 1 && CastPlayerManager.ready) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The IsFavorite value in the server's answer sets the new state and the icon. A failed
     * request changes nothing.
     */
    @OnClick(R.id.relative_layout_video_player_favorite)
    public void favoriteTapped() {
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.FAVORITE, new HashMap<String, Object>() {
            {
                put("Msisdn", AppSession.getInstance().getMsisdn());
                put("ChannelId", currentChannel.getChannelId());
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                try {
                    JSONObject responseJSONObject = (JSONObject) responseObject;
                    currentChannel.setFavorite(responseJSONObject.getBoolean("IsFavorite"));
                    imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, currentChannel.isFavorite() ? R.drawable.icon_remove_from_favorite : R.drawable.icon_add_to_favorite));
                } catch (JSONException e) {
                    PopupDialogBuilder builder = new PopupDialogBuilder(VideoPlayerActivity.this, null);
                    builder.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    builder.show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Runs on resume (except for notification launches) and every five minutes. On success it
     * rebuilds the player only when none exists, as after onPause. Errors 24 and 403 pause both
     * players and show the translated message, and 403 also logs out once the dialog is dismissed.
     * Other errors are ignored.
     */
    public void checkStreamAccess() {
        ApiRequester.getInstance(this).requestSession(ApiEndpoints.STREAM_ACCESS, new HashMap<String, Object>() {
            {
                put("StreamType", 1);
                put("StreamId", currentChannel.channelId);
            }
        }, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                if (exoPlayer == null) {
                    restartPlayer();
                }
            }

            @Override
            public void onError(final int errorCode, String errorMessage) {
                if (errorCode != 24 && errorCode != 403) {
                    return;
                }
                // A dialog from an earlier error is dismissed before the new one is built.
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismissAndReport();
                }

                if (activePlayer != null) {
                    activePlayer.setPlayWhenReady(false);
                }

                if (castManager != null && castManager.castPlayer != null) {
                    castManager.castPlayer.setPlayWhenReady(false);
                }

                errorDialog = new PopupDialogBuilder(VideoPlayerActivity.this, null);
                errorDialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, Translator.translate(errorMessage));
                errorDialog.setDoneListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismissAndReport();
                        if (errorCode == 403) {
                            LogoutHelper.logout(VideoPlayerActivity.this);
                        }
                    }
                });
                errorDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismissAndReport();
                        if (errorCode == 403) {
                            LogoutHelper.logout(VideoPlayerActivity.this);
                        }
                    }
                });
                errorDialog.show();
            }
        });
    }

    public void toggleControls() {
        if (controlsHidden) {
            showControls(false);
        } else {
            hideControls(false);
        }
    }

    /**
     * The live timestamp is the shifted timestamp with no manual offset.
     */
    long getLiveTimeStamp() {
        return getShiftedTimeStamp(0);
    }

    /**
     * Epoch seconds minus 10800, plus the default zone's raw offset in seconds, minus
     * manualOffset. At a raw offset of +3 h the two terms cancel and the result is plain epoch
     * seconds; at UTC it is 10800 s less. getRawOffset excludes daylight saving.
     */
    long getShiftedTimeStamp(int manualOffset) {
        int defaultTimeZoneOffset = TimeZone.getDefault().getRawOffset();
        return (System.currentTimeMillis() / 1000) - 10800 + (defaultTimeZoneOffset / 1000) - manualOffset;
    }

    @OnTouch(R.id.image_view_video_player_after_play)
    public boolean nextPlayTapped(View view, MotionEvent event) {
        handleForwardTouch(event);
        return false;
    }

    /**
     * Pages forward by placing the last visible row 20 px from the start. A last position beyond
     * the list size is clamped to the last index.
     */
    @OnClick(R.id.relative_layout_video_player_next)
    public void nextTapped() {
        startHideControlsTimer();
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        manager.findFirstVisibleItemPosition();
        int lastVisiblePosition = manager.findLastVisibleItemPosition();
        int itemPadding = 20;
        if (channels != null) {
            lastVisiblePosition = lastVisiblePosition > channels.size() ? channels.size() - 1 : lastVisiblePosition;
            manager.scrollToPositionWithOffset(lastVisiblePosition, itemPadding);
        }
    }

    /**
     * Same report and release as closeTapped, but it does not reset the static play flag or open
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        reportPlaybackStats();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Only binds views and reads the launch extras. Playback starts later, from the access check
     * in onResume or, for a notification launch, from loadChannels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);
        mediaItemBuilder = new MediaItem.Builder();
        // A failure leaves castContext null, which setupCasting and updateCastButton check.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.requestFocus();
        firstLoad = true;
        videoBitrate = 10;
        videoResolution = "10p";
        currentTime = new Date();
        seekSteps = 0;
        // Both start at the live timestamp, so the first seek report has a defined previous start.
        previousTimeStamp = timeShiftStart = getLiveTimeStamp();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromNotification = extras.getBoolean("tr.ixvoza.appIS_NOTIFICATION", false);
            // A notification launch restores the login session and reloads the channel list before
            // anything plays.
            if (fromNotification) {
                openFromNotification();
            }
            if (extras.get("tr.ixvoza.appSELECTED_CHANNEL_INFO") != null) {
                setCurrentChannel((ChannelInfo) Parcels.unwrap(extras.getParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO")));
                VucosMonitor.getInstance(this).reportContentStart(currentChannel);
            }
            if (extras.get("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP") != null) {
                // onPause writes this extra, so a recreated activity resumes where the last one
                // left off.
                resumeTimeStamp = extras.getLong("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP");
            }
            if (extras.get("tr.ixvoza.appBLACKOUT_LIST") != null) {
                // The callers pass the Blackouts array of their stream response as JSON text.
                try {
                    JSONArray blackouts = new JSONArray(extras.getString("tr.ixvoza.appBLACKOUT_LIST"));
                    blackoutList = new ArrayList<>();
                    for (int i = 0; i < blackouts.length(); i++) {
                        blackoutList.add(blackouts.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    CrashHandler.reportException(e);
                }
            }
        }
        trackAdjustEvent("63whcz");

        // HH:mm in the default zone and locale, used for the seek label.
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * Called from restartPlayer and loadChannels. It re-reads network state, replaces any earlier
     * network receiver so only one is registered, and configures the strip and gestures. It reads
     * channels from the session, shows the blackout layer when the intent carried one, and puts
     * the seek bar at live.
     */
    private void setupViews() {
        initNetworkState();
        checkNetworkAlerts();

        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // IS_WIFI feeds the second flag and IS_3G the first, matching initNetworkState.
                networkState.setSecond(intent.getExtras().getBoolean("IS_WIFI"));
                networkState.setFirst(intent.getExtras().getBoolean("IS_3G"));
                if (!adultAlertShown) {
                    checkNetworkAlerts();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("tr.ixvoza.app.helpers.NetworkChangeReceiver"));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        ViewUtils.applyDefaultFont(textViewChannelTitle, textViewNextProgram, textViewNextProgramTime);

        channels = AppSession.getInstance().getChannels();

        // A pinch above 1 switches to zoom mode; anything else returns to fit. Swipes change
        // channel only while the play button is hidden, that is while the controls are away, and a
        // tap toggles them.
        relativeLayoutController.setOnTouchListener(new GestureTouchListener(this) {

            @Override
            public void onZoom(float factor) {
                // resize mode 4 = zoom, 0 = fit
                if (factor > 1) {
                    if (videoView.getResizeMode() != 4) {
                        videoView.setResizeMode(4);
                    }
                } else {
                    if (videoView.getResizeMode() != 0) {
                        videoView.setResizeMode(0);
                    }
                }
                super.onZoom(factor);
            }

            @Override
            public void onSwipeLeft() {
                if (imageViewPlay.getVisibility() != View.VISIBLE) {
                    switchChannel(false);
                }
            }

            @Override
            public void onSwipeRight() {
                if (imageViewPlay.getVisibility() != View.VISIBLE) {
                    switchChannel(true);
                }
            }

            @Override
            public void onTap() {
                toggleControls();
            }
        });
        setupChannelList();
        updateChannelInfo();
        if (blackoutList != null && blackoutList.size() > 0) {
            showBlackout();
        }
        lastStatsTime = new Date();
        TrafficStats.getTotalRxBytes();
        lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        // One step per second over 24 hours; progress at max means live.
        videoSeekBar.setMax(86400);
        videoSeekBar.setProgress(86400);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSeekBarUpdater();
        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        recyclerView.clearOnScrollListeners();
        activePlayer = null;
    }

    /**
     * Stops what runs while the player is visible: pending requests, timers and the player. The
     * resume point goes into the intent (base 1000 and position 90 500 ms give 1090), and the
     * static flag keeps whether it was playing. A connected cast player's position overrides the
     * local one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApiRequester.getInstance(this).cancelAllRequests();
        reportPlaybackStats();
        cancelRefreshTimer();
        cancelHideControlsTimer();
        cancelEpgTimer();
        cancelSessionTimer();
        cancelStatsTimer();
        cancelContinuousWatchTimer();

        if (exoPlayer != null) {
            if (exoPlayer.getCurrentPosition() > 0) {
                resumeTimeStamp = timeShiftBase + exoPlayer.getCurrentPosition() / 1000;
            }
            getIntent().putExtra("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP", resumeTimeStamp);

            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

        if (castContext != null) {
            castContext.removeCastStateListener(castSessionListener);
        }
        if (castManager != null) {
            CastPlayer castPlayer = castManager.castPlayer;
            if (castPlayer != null && castPlayerListener != null) {
                resumeTimeStamp = timeShiftBase + castPlayer.getCurrentPosition() / 1000;
                castManager.castPlayer.removeListener(castPlayerListener);
            }
        }
        cancelStatsTimer();
        hideProgress();
    }

    /**
     * Reloads the skip length and checks access, which rebuilds the player released in onPause.
     * Notification launches skip the check because loadChannels starts them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        skipSeconds = AppSession.getInstance().getAppParameters().playerBackAndForwardSecond;
        enableImmersiveMode();
        if (!fromNotification) {
            checkStreamAccess();
        }
    }

    /**
     * Toggles play and pause. With a cast session the manager's static flag is flipped. Locally
     * the player is flipped and prepare() is called, so a stopped player can play again. The icon
     * shows pause while playing.
     */
    @OnClick(R.id.image_view_video_player_play)
    public void playTapped() {
        if (exoPlayer == null) {
            initPlayer();
        }
        boolean playing;
        if (castManager != null && castManager.isCastConnected()) {
            playing = !CastPlayerManager.playWhenReady;
            castManager.setPlayWhenReady(playing);
        } else {
            playing = !exoPlayer.getPlayWhenReady();
            exoPlayer.setPlayWhenReady(playing);
            exoPlayer.prepare();
        }
        if (playing) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_pause));
        } else {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_play));
        }
    }

    /**
     * Moves back by one visible page: first × 2 − last visible position. First 10 and last 14 give
     * 6. Negative
     * results clamp to 0.
     */
    @OnClick(R.id.relative_layout_video_player_previous)
    public void previousTapped() {
        startHideControlsTimer();
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = manager.findFirstVisibleItemPosition() * 2 - manager.findLastVisibleItemPosition();
        int itemPadding = 20;
        manager.scrollToPositionWithOffset(firstVisiblePosition >= 0 ? firstVisiblePosition : 0, itemPadding);
    }

    @OnClick(R.id.relative_layout_video_player_share)
    public void shareTapped() {
        Intent intent = new Intent(VideoPlayerActivity.this, ShareActivity.class);
        intent.putExtra("tr.ixvoza.appCHANNEL_ID", currentChannel.getChannelId());
        intent.putExtra("tr.ixvoza.appCONTENT_TEXT", currentChannel.getEpgTitle());
        new BlurAndLaunchTask(VideoPlayerActivity.this, intent, R.id.relative_layout_video_player).execute();
    }

    /**
     * Restores the previous channel, which pauses the player, and tells the user the channel is
     * outside the package. Translated text with {OFFER} gets the offer name, or keeps the
     * untranslated default when the name is empty; text without the placeholder is used as is.
     * Done opens MainActivity with SUBSCRIPTION set.
     */
    protected void showOfferDialog(String offerName) {
        hideProgress();
        setCurrentChannel(previousChannel);
        String errorMessage = "Paketiniz bu içeriği kapsamamaktadır. Lütfen paketinizi yükseltin.";
        String translatedMessage = Translator.translate("Paketiniz bu içeriği kapsamamaktadır. Lütfen paketinizi yükseltin.");
        if (translatedMessage.contains("{OFFER}")) {
            if (offerName != null && !offerName.equals("")) {
                errorMessage = translatedMessage.replace("{OFFER}", offerName);
            }
        } else {
            errorMessage = translatedMessage;
        }
        PopupDialogBuilder popupDialog = new PopupDialogBuilder(VideoPlayerActivity.this, null);
        popupDialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.warning, errorMessage);
        popupDialog.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(VideoPlayerActivity.this, MainActivity.class);
                i.putExtra("SUBSCRIPTION", true);
                VideoPlayerActivity.this.startActivity(i);
            }
        });
        popupDialog.show();
    }

    /**
     * Builds a player with adaptive track selection, the app's BufferPolicy load control and a
     * bandwidth meter, releasing any earlier instance first. It binds the player to the view
     * without the built-in controller and hands over to startPlayback. Reached from restartPlayer,
     * playTapped and timeShiftTo when no player exists.
     */
    private void initPlayer() {
        Object timelineWindowTag = Timeline.Window.SINGLE_WINDOW_UID;
        new Handler();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
        trackSelector.setParameters(parameters);
        if (exoPlayer != null) {
            try {
                AppLogger.verbose("PlayerApp", "Player Active Releasing!");
                exoPlayer.stop();
                exoPlayer.release();
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }
        }
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        builder.setLoadControl(new BufferPolicy());
        exoPlayer = builder.build();
        activePlayer = exoPlayer;

        String userAgent = Util.getUserAgent(this, "mediaPlayerExample");
        dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, null);
        videoView.setPlayer(exoPlayer);
        videoView.setKeepContentOnPlayerReset(true);
        videoView.setUseController(false);
        videoView.setKeepScreenOn(true);
        videoView.setResizeMode(0);
        startPlayback();
    }

    /**
     * Resets per-stream state for a new channel. It reloads the guide, returns the seek bar to
     * live with its listener detached, and starts the adult and network checks that lead to
     * playback.
     */
    private void changeChannel() {
        Log.w("PlayerDebug", "PlayerDebug changeChannel");
        channelChecked = false;
        playWhenReady = true;
        firstLoad = true;
        updateCurrentEpg();
        recordable = currentChannel.isRecordable();
        currentTime = new Date();
        playbackStarted = false;
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setMax(86400);
        videoSeekBar.setProgress(86400);

        // The play button appears only while the controls are showing.
        if (!controlsHidden) {
            imageViewPlay.setVisibility(View.VISIBLE);
        }
        if (channelChecked) {
            if (checkNetworkAlerts()) {
                if (streamUrl != null && !streamUrl.equals("")) {
                    playLiveEdge();
                } else {
                    showOfferDialog(currentChannel.getMinOfferName());
                }
            }
        } else {
            checkAdultAndPlay();
        }
    }

    /**
     * Pauses and re-prepares the local player and switches the icon to play. The continuous-watch
     * prompt relies on it.
     */
    public void pausePlayback() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.prepare();
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_play));
    }

    /**
     * Cast callback onCastSessionAvailable() moves playback to the cast device.
     * onCastSessionUnavailable() resumes locally at resumeTimeStamp and shows the share button
     * again.
     */
    void setupCasting() {
        // The route button is wired even without a cast context. A manager that is already
        // connected is made active, and the button follows every cast state change. If a session
        // already exists, playback moves to it at once and sharing is hidden.
        CastButtonFactory.setUpMediaRouteButton(VideoPlayerActivity.this, mediaRouteButton);
        if (castContext == null) {
            return;
        }
        CastPlayerManager castInstance = CastPlayerManager.instance;
        if (castInstance != null && castInstance.isCastConnected()) {
            CastPlayerManager.instance.setActive();
        }
        castContext.setReceiverApplicationId("CAST_APP_ID");
        castSessionListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int castState) {
                updateCastButton();
            }
        };
        castContext.addCastStateListener(castSessionListener);
        updateCastButton();
        castContext.getSessionManager().getCurrentCastSession();
        castManager = CastPlayerManager.getInstance(this, videoView, castControlView, this, exoPlayer, castContext, false, new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                switchToCastPlayer();
                showControls(true);
            }

            @Override
            public void onCastSessionUnavailable() {
                AppLogger.verbose("Casting", "Cast Unavailable");
                relativeLayoutVideoPlayerShare.setVisibility(View.VISIBLE);
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                    timeShiftTo(resumeTimeStamp);
                    activePlayer = exoPlayer;
                }

                if (textViewChromecastText != null) {
                    textViewChromecastText.setVisibility(View.GONE);
                }
            }
        });
        castManager.onIdle();
        if (castManager != null && castManager.isCastConnected()) {
            switchToCastPlayer();
            relativeLayoutVideoPlayerShare.setVisibility(View.GONE);
        }
    }

    /**
     * Builds playback from scratch in this order: release, recording controls, new player (which
     * starts playback), guide, views, stream info and all timers. Casting is set up next when the
     * manager is ready, and the controls are shown last.
     */
    void restartPlayer() {
        releasePlayer();
        setControlsVisible(recordable = currentChannel.isRecordable());
        initPlayer();
        updateCurrentEpg();
        setupViews();
        fetchStreamInfo();
        startRefreshTimer();
        startHideControlsTimer();
        startEpgRefreshTimer();
        startContinuousWatchTimer();
        startStatsTimer();
        if (CastPlayerManager.ready) {
            setupCasting();
        }
        showControls(false);
    }

    /**
     * Reopens the stream from startTimeStamp. Example: live 100000 and start 96400 give an offset
     * of 3600, so progress is 82800 and, without DRM, "x_dvr.m3u8" becomes
     * "x_dvr_range-96400-now_offset-0.m3u8". Offsets up to 14 s, and any DRM channel, play the
     * live URL instead.
     */
    private void timeShiftTo(long startTimeStamp) {
        previousTimeStamp = timeShiftStart;
        cancelSeekBarUpdater();
        startContinuousWatchTimer();
        timeShiftOffset = (int) (getLiveTimeStamp() - startTimeStamp);
        // More than 24 hours back is refused after the two timer steps above, leaving the stream
        // as it was.
        if (timeShiftOffset > 86400) {
            return;
        }
        timeShiftBase = startTimeStamp;
        timeShiftStart = startTimeStamp;

        showProgressDelayed();
        Log.w("PlayerDebug", "PlayerDebug timeShiftToTimeStamp " + timeShiftBase);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        playbackStarted = false;
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setMax(86400);
        videoSeekBar.setProgress(86400 - timeShiftOffset);
        updateSeekBarText();

        streamUrl = currentChannel.getStreamUrl();
        videoView.requestFocus();
        playbackUrl = "";
        if (currentChannel.getDrm() != null && currentChannel.getDrm().enabled) {
            drmEnabled = true;
            drmAuthKey = currentChannel.getDrm().getAuthKey();
            drmSessionManager = null;
            // The key request carries one header pair: the name customdata and the channel's auth
            // key. If the scheme is unsupported, the failure is reported and the session manager
            // stays null.
            String[] keyRequestPropertiesArray = new String[2];
            keyRequestPropertiesArray[0] = "customdata";
            keyRequestPropertiesArray[1] = drmAuthKey;
            UUID drmSchemeUuid = Util.getDrmUuid("widevine");
            try {
                drmSessionManager = createDrmSessionManager(drmSchemeUuid, "https://wv-keyos.licensekeyserver.com", keyRequestPropertiesArray, false);
            } catch (UnsupportedDrmException e) {
                CrashHandler.reportException(e);
            }
        } else {
            drmEnabled = false;
        }

        if (streamUrl != null) {
            if (timeShiftOffset > defaultLiveOffset && !drmEnabled) {
                // A range playlist from timeShiftBase to now. timeShiftPending makes the next
                // ready state report the seek from previousTimeStamp to timeShiftStart.
                playbackUrl = streamUrl.replace(".m3u8", "_range-" + timeShiftBase + "-now_offset-0.m3u8");
                isLive = false;
                timeShiftPending = true;
            } else {
                if (drmEnabled) {
                    playbackUrl = currentChannel.getDrm().getMpegDashStreamUrl();
                } else {
                    playbackUrl = streamUrl.replace("_dvr.m3u8", ".m3u8");
                }
                isLive = true;
                videoSeekBarText.setVisibility(View.GONE);
            }
        }

        Log.w("PlayerDebug", "PlayerDebug URL " + playbackUrl);
        Uri uri = Uri.parse(playbackUrl);
        // DRM channels get a source chosen by content type from buildMediaSource; others get an
        // HLS source with chunkless preparation.
        if (drmEnabled) {
            mediaSource = buildMediaSource(uri, null);
        } else {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            factory.setAllowChunklessPreparation(true);
            mediaSource = factory.createMediaSource(uri);
        }

        mediaSource.addEventListener(mainHandler, mediaSourceListener);
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_pause));
        // Without a player, initPlayer builds a source again inside startPlayback, from
        // resumeTimeStamp rather than startTimeStamp. Otherwise the existing player is reset and
        // prepared with the new source.
        if (exoPlayer == null) {
            initPlayer();
        } else {
            exoPlayer.stop(true);
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }
        Log.w("PlayerDebug", "PlayerDebug Play");
        // A new traffic baseline, so the next report starts from the new stream.
        lastStatsTime = new Date();
        TrafficStats.getTotalRxBytes();
        lastRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        updateChannelInfo();
        // With a cast session, the new playbackUrl is sent to the device.
        if (castManager != null && castManager.isCastConnected()) {
            switchToCastPlayer();
        }
    }

    /**
     * Acts only while the blackout layer is up. It hides that layer and all controls and marks
     * them hidden, so the next tap brings them back.
     */
    private void hideBlackout() {
        if (relativeLayoutBlackout.getVisibility() == View.VISIBLE) {
            relativeLayoutBlackout.setVisibility(View.GONE);
            linearLayoutMenu.setVisibility(View.GONE);
            relativeLayoutTop.setVisibility(View.GONE);
            relativeLayoutChannelsHolder.setVisibility(View.GONE);
            imageViewPlay.setVisibility(View.GONE);
            controlsHidden = true;
        }
    }

    /**
     * pauseAnimation only swaps the icon to play. Otherwise the controls slide out and are hidden
     * when the animation ends. Nothing happens while a cast session is connected or when the
     * controls are already hidden.
     */
    private void hideControls(boolean pauseAnimation) {
        hideProgress();
        if (castManager != null && castManager.isCastConnected()) {
            return;
        }
        if (pauseAnimation) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_play));
        } else {
            cancelHideControlsTimer();
            if (controlsHidden) {
                return;
            }
            Animation animUp = AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translate_hide_up);
            linearLayoutMenu.startAnimation(animUp);
            relativeLayoutTop.startAnimation(animUp);

            Animation animDown = AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.translate_hide_down);
            animDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    controlsHidden = true;
                    imageViewPlay.setVisibility(View.GONE);
                    mediaRouteButton.setVisibility(View.GONE);
                    videoSeekBarText.setVisibility(View.GONE);
                    setControlsVisible(false);
                    linearLayoutMenu.setVisibility(View.GONE);
                    relativeLayoutTop.setVisibility(View.GONE);
                    relativeLayoutChannelsHolder.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            relativeLayoutChannelsHolder.startAnimation(animDown);
        }
    }

    /**
     * The second flag is Wi-Fi connected or connecting, the first is mobile. With no active
     * network both are false.
     */
    private void initNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        networkState = new StateFlags();
        networkState.setSecond(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        networkState.setFirst(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Restores the login session, then reloads channels; loadChannels calls restartPlayer once it
     * finds the current channel.
     */
    private void openFromNotification() {
        AppHelper.restoreLoginSession(this);
        loadChannels();
    }

    /**
     * Builds and prepares the first source for a new player. A URL without "http" triggers a
     * channel reload, and a null URL a dialog that closes the player. With a saved resume point
     * and no DRM, the base becomes that point: live 100000 and resume 90000 give an offset of
     * 10000 and a range playlist from 90000, while resume 99990 gives 10, under 14, so live.
     */
    private void startPlayback() {
        drmEnabled = false;
        if (currentChannel.getStreamUrl() != null) {
            if (currentChannel.getStreamUrl().contains("http")) {
                streamUrl = currentChannel.getStreamUrl();
                if (currentChannel.getDrm() != null && currentChannel.getDrm().enabled) {
                    drmEnabled = true;
                    drmAuthKey = currentChannel.getDrm().getAuthKey();
                    drmSessionManager = null;

                    String[] keyRequestPropertiesArray = new String[]{"customdata", drmAuthKey};
                    UUID drmSchemeUuid = Util.getDrmUuid("widevine");
                    try {
                        drmSessionManager = createDrmSessionManager(drmSchemeUuid, "https://wv-keyos.licensekeyserver.com", keyRequestPropertiesArray, false);
                    } catch (UnsupportedDrmException e) {
                        CrashHandler.reportException(e);
                    }
                }

                if (streamUrl == null || streamUrl.equals("")) {
                    showOfferDialog(currentChannel.getMinOfferName());
                    return;
                }
                timeShiftBase = getLiveTimeStamp();
                playbackUrl = "";
                if (resumeTimeStamp > 0 && !drmEnabled) {
                    timeShiftOffset = (int) (timeShiftBase - resumeTimeStamp);
                    // timeShiftBase minus the offset equals resumeTimeStamp, so the base and the
                    // start both become the resume point.
                    timeShiftBase = timeShiftStart = timeShiftBase - timeShiftOffset;
                    if (timeShiftOffset > defaultLiveOffset) {
                        playbackUrl = streamUrl.replace(".m3u8", "_range-" + timeShiftBase + "-now_offset-0.m3u8");
                        isLive = false;
                        timeShiftPending = true;
                        playbackStarted = false;
                        videoSeekBar.setOnSeekBarChangeListener(null);
                        videoSeekBar.setMax(86400);
                        videoSeekBar.setProgress(86400 - timeShiftOffset);
                        updateSeekBarText();
                    } else {
                        playbackUrl = streamUrl.replace("_dvr.m3u8", ".m3u8");
                        isLive = true;
                        videoSeekBarText.setVisibility(View.GONE);
                    }
                } else {
                    if (drmEnabled) {
                        playbackUrl = currentChannel.getDrm().getMpegDashStreamUrl();
                    } else {
                        playbackUrl = streamUrl.replace("_dvr.m3u8", ".m3u8");
                    }
                    isLive = true;
                }

                Uri uri = Uri.parse(playbackUrl);
                Handler handler = new Handler();
                if (drmEnabled) {
                    mediaSource = buildMediaSource(uri, null);
                } else {
                    HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                    factory.setAllowChunklessPreparation(true);
                    mediaSource = factory.createMediaSource(uri);
                }
                mediaSource.addEventListener(handler, mediaSourceListener);

                videoSeekBar.setProgress(86400);
                videoView.requestFocus();

                // With blackouts pending the player stays unprepared, and setupViews shows the
                // blackout layer.
                if (blackoutList == null || blackoutList.size() == 0) {
                    exoPlayer.prepare(mediaSource);
                    // Position 0 of a range playlist is timeShiftBase, which keeps base plus
                    // position consistent.
                    exoPlayer.seekTo(0);
                    // Applies the static flag, so a stream paused before onPause comes back
                    // paused.
                    exoPlayer.setPlayWhenReady(playWhenReady);

                    if (playWhenReady) {
                        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_pause));
                    } else {
                        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, R.drawable.icon_play));
                    }
                    exoPlayer.addMetadataOutput(new MetadataOutput() {
                        @Override
                        public void onMetadata(Metadata metadata) {
                            AppLogger.verbose("PlayerDebug", "Meta");
                        }
                    });
                    exoPlayer.addVideoListener(new VideoListener() {
                        @Override
                        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        }
                    });
                    // This listener is attached to each newly built player.
                    exoPlayer.addListener(new Player.EventListener() {
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // 3 = ready, 4 = ended, 2 = buffering
                            if (playbackState == 3) {
                                hideProgress();
                                // Inside this callback playWhenReady is the parameter, which
                                // shadows the static field. A pending time shift reports the seek
                                // first. Playing after a buffering span reports its kilobytes and
                                // duration. A ready state while paused reports watch stats and
                                // pauses data monitoring.
                                if (timeShiftPending) {
                                    timeShiftPending = false;
                                    VucosMonitor.getInstance(VideoPlayerActivity.this).reportSeek(currentChannel,
                                            previousTimeStamp, timeShiftStart, "tr", "tr", videoBitrate, videoResolution);
                                    if (playWhenReady) {
                                        reportPlaybackStart();
                                    }
                                } else if (playWhenReady) {
                                    if (bufferStartTime != null) {
                                        long approximateBytesStreamed = (TrafficStats.getUidRxBytes(getApplicationInfo().uid) - lastRxBytes) / 1024;
                                        VucosMonitor.getInstance(VideoPlayerActivity.this).reportBuffering(currentChannel, approximateBytesStreamed, bufferStartTime, new Date());
                                        bufferStartTime = null;
                                    }
                                    reportPlaybackStart();
                                } else {
                                    reportWatchStats();
                                    DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
                                }
                                if (playWhenReady) {
                                    DataUsageMonitor.getInstance(getApplicationContext()).startMonitoring(exoPlayer, timeShiftBase, LandingContentCategoryInfo.ContentType.LIVE_TV, "" + currentChannel.getChannelId());
                                }
                                // Only the first ready state after a new source starts the
                                // once-a-second seek-bar updater.
                                if (!playbackStarted) {
                                    hideProgress();
                                    playbackStarted = true;
                                    if (firstLoad) {
                                        firstLoad = false;
                                    }
                                    videoSeekBar.setOnSeekBarChangeListener(null);
                                    long totalDuration = exoPlayer.getDuration() / 1000;
                                    startSeekBarUpdater();
                                    updateSeekBarText();
                                    updateCurrentEpgDetails();
                                }
                                // Each ready state restarts the six-second hide timer and
                                // reattaches the seek listener.
                                startHideControlsTimer();
                                videoSeekBar.setOnSeekBarChangeListener(seekBarListener);
                            } else if (playbackState == 4) {
                                playbackStarted = false;
                                DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
                            } else if (playbackState == 2) {
                                // Start of a buffering span, reported once playback is ready
                                // again.
                                bufferStartTime = new Date();
                            } else {
                                DataUsageMonitor.getInstance(getApplicationContext()).pauseMonitoring();
                            }
                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                            if (!timeline.isEmpty()) {
                                long windowStartTime = timeline.getWindow(0, new Timeline.Window()).windowStartTimeMs;
                            }
                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                            Format videoFormat = exoPlayer.getVideoFormat();
                            if (videoFormat != null) {
                                int bitrate = videoFormat.bitrate;
                            }

                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo == null) return;
                            // 2 = video track type
                            mappedTrackInfo.getTrackGroups(2);
                        }

                        // An error whose message contains 403 reloads the channel list for fresh
                        // URLs. Any other error goes through the escalation in retryPlayback.
                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            AppLogger.error("PlayerDebug", "PlayerDebug Message " + error.getMessage());
                            AppLogger.error("PlayerDebug", "PlayerDebug URL " + streamUrl);
                            hideProgress();
                            if (error != null && error.getMessage() != null && error.getMessage().contains("403")) {
                                loadChannels();
                            } else {
                                retryPlayback();
                            }
                        }
                    });
                }
            } else {
                loadChannels();
            }
        } else {
            // Both buttons of the null-URL dialog finish the activity.
            PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(this, null);
            popupDialogBuilder.setupWithResources(PopupDialogBuilder.DialogType.Single
                    , R.string.warning, R.string.video_player_channel_null);
            popupDialogBuilder.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            popupDialogBuilder.setDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            popupDialogBuilder.show();
        }
    }

    /**
     * Prefers the current and next entries taken from the loaded guide, and falls back to the
     * channel's own summary fields. Times are cut from "yyyy-MM-dd HH:mm" to "HH:mm", so a next
     * program from 20:00 to 21:30 reads "20:00 - 21:30". A parse failure is reported.
     */
    private void updateEpgTexts() {
        try {
            if (currentChannel.getCurrentEpgInfo() != null && currentChannel.getNextEpgInfo() != null) {
                textViewChannelTitle.setText(currentChannel.getCurrentEpgInfo().getTitle());
                textViewNextProgram.setText(currentChannel.getNextEpgInfo().getTitle());
                textViewNextProgramTime.setText(String.format("%s - %s",
                        DateUtils2.reformatDate(currentChannel.getNextEpgInfo().getStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"),
                        DateUtils2.reformatDate(currentChannel.getNextEpgInfo().getEndDate(), "yyyy-MM-dd HH:mm", "HH:mm")));
            } else {
                textViewChannelTitle.setText(currentChannel.getEpgTitle());
                textViewNextProgram.setText(currentChannel.getNextEpgTitle());
                textViewNextProgramTime.setText(String.format("%s - %s",
                        DateUtils2.reformatDate(currentChannel.getNextEpgStartDate(), "yyyy-MM-dd HH:mm", "HH:mm"),
                        DateUtils2.reformatDate(currentChannel.getNextEpgEndDate(), "yyyy-MM-dd HH:mm", "HH:mm")));
            }
        } catch (ParseException e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Loads the reverse logo, sets the favorite icon from the channel's flag and refreshes the
     * guide texts.
     */
    private void updateChannelInfo() {
        ImageLoader imageLoader = ImageLoader.forContext(this);
        imageLoader.setUrl(currentChannel.getReverseLogoUrl());
        imageLoader.load(imageViewChannelLogo);
        imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this, currentChannel.isFavorite() ? R.drawable.icon_player_remove_from_favorite : R.drawable.icon_player_add_to_favorite));
        updateEpgTexts();
    }

    /**
     * Releases the shared player and sets it and the track selector to null; initPlayer creates
     * both again.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
        }
    }

    /**
     * Used only for DRM channels. The type comes from the URI, only DASH receives the DRM session
     * manager, and a type outside the four cases throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case 0: // DASH
                DashMediaSource.Factory f = new DashMediaSource.Factory(dataSourceFactory);
                f.setDrmSessionManager(drmSessionManager);
                return f.createMediaSource(uri);
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 3: // other (progressive)
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Marks the program whose span contains currentTime, both ends inclusive, as current and the
     * entry after it as next. With three entries and a match at 1, next is entry 2; a match at the
     * last entry leaves next unchanged, and no match makes entry 0 next. The EPG timer is re-armed
     * even without a channel or guide.
     */
    private void updateCurrentEpgDetails() {
        int currentIndex = -1;
        if (currentChannel != null && epgList != null) {
            for (int i = 0; i < epgList.size(); i++) {
                EpgInfo epgInfo = epgList.get(i);
                try {
                    Date startDate = DateUtils2.parseDate(epgInfo.getStartDate(), "yyyy-MM-dd HH:mm");
                    Date endDate = DateUtils2.parseDate(epgInfo.getEndDate(), "yyyy-MM-dd HH:mm");
                    if (currentTime.compareTo(startDate) >= 0 && currentTime.compareTo(endDate) <= 0) {
                        currentChannel.setCurrentEpgInfo(epgInfo);
                        currentIndex = i;
                        break;
                    }
                } catch (ParseException e) {
                    CrashHandler.reportException(e);
                }
            }
            if (++currentIndex < epgList.size()) {
                currentChannel.setNextEpgInfo(epgList.get(currentIndex));
            }
            updateEpgTexts();
        }
        startEpgRefreshTimer();
    }

    /**
     * Any progress change while this listener is attached clears isLive, which is why code that
     * sets progress detaches it first.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            isLive = false;
            updateSeekBarText();
            updateCurrentEpgDetails();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The updater and the hide timer stop during a drag, so neither moves nor hides the
            // bar under the finger.
            seekTracking = true;
            cancelSeekBarUpdater();
            cancelHideControlsTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress below 60 is raised to 60, so the target is at most 86340 s behind live.
            // Progress 82800 reopens the stream 3600 s before live.
            int timeShiftDuration = seekBar.getProgress();
            if (timeShiftDuration < 60) {
                timeShiftDuration = 60;
            }
            timeShiftTo(getLiveTimeStamp() - 86400 + timeShiftDuration);
            startHideControlsTimer();
            seekTracking = false;
        }
    };

    @OnClick(R.id.image_view_video_player_before_play)
    public void beforePlayTapped() {
    }

    @OnClick(R.id.image_view_video_player_after_play)
    public void nextPlayTapped() {
    }
}
