/*
 * Abstract player view that turns a live channel, VOD, replay or recording request into playback
 * and keeps its overlay, statistics and timers in step. For live TV the chain is playChannel, then
 * checkForBlackouts, then getStreamUrl with redirect resolution, then parseStreamResponse, which
 * shows a blackout or purchase dialog or hands the URL to the subclass's playUrl. Subclasses built
 * by getPlayer supply the engine through the abstract methods and getControlsCallback.
 * mPlaybackMode, set before setupVideoView, picks the overlay layout, the valid statistics and the
 * stop-marker id. One Handler runs the blackout and EPG-refresh timers; onPause clears them.
 */
package app.norvator.tv.online.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.chromecast.ChromecastPlayer;
import app.norvator.tv.online.data.UniversalDataCalls;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.AdActionWebViewClient;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.network.RedirectResolver;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.statistics.BannerDictionary;
import app.norvator.tv.online.ds.statistics.PlayDictionary;
import app.norvator.tv.online.ds.statistics.PlayerActionDictionary;
import app.norvator.tv.online.ds.statistics.StatisticDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.statistics.ZapDictionary;
import app.norvator.tv.online.ds.streaming.DubsAndSubsHandler;
import app.norvator.tv.online.ds.streaming.StreamIndex;
import app.norvator.tv.online.ds.transactions.AdZoneIdTransaction;
import app.norvator.tv.online.ds.transactions.AllProductsTransaction;
import app.norvator.tv.online.ds.transactions.BlackoutTransaction;
import app.norvator.tv.online.ds.transactions.StreamUrlTransaction;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.listeners.ProductAQueryListener;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.playback.playready.MixedLibraryPlayReady;
import app.norvator.tv.online.views.PlayerControls;
import app.norvator.tv.online.views.SubtitleView;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base layout for every player: it inflates player_layout into itself and leaves decoding,
 * pausing, seeking and stream switching to subclasses.
 */
public abstract class Player extends RelativeLayout {
    /**
     * Selectors accepted by getPlayer; any other value makes it throw IllegalArgumentException.
     */
    public static final int PLAYER_DEFAULT = 0;
    public static final int PLAYER_PLAYREADY = 1;
    public static final int PLAYER_CHROMECAST = 2;
    /**
     * Intent action and extra keys for starting and configuring playback; the same text must be
     * used wherever these intents are built and read.
     */
    public static final String EXTRA_FLAGS = "tr.ixvoza.app.playback.FLAGS";
    public static final String EXTRA_IS_MIRROR = "tr.ixvoza.app.playback.IS_MIRROR";
    public static final String INTENT_ACTION_PLAY = "tr.ixvoza.app.playback.INTENT_ACTION_PLAY";
    public static final String INTENT_EXTRA_MODE = "tr.ixvoza.app.playback.INTENT_EXTRA_MODE";
    public static final String PROGRAM_LOC_ID = "tr.ixvoza.app.playback.PROGRAM_LOC_ID";
    public static final String VOD_ID = "tr.ixvoza.app.playback.VOD_ID";
    public static final String STATION_ID = "tr.ixvoza.app.playback.CHANNEL_ID";
    public static final String REPLAY_STREAM = "tr.ixvoza.app.playback.REPLAY_STREAM";
    public static final String RECORDING_MODE = "tr.ixvoza.app.playback.RECORDING_MODE";
    /**
     * Playback modes stored in mPlaybackMode; the initial -1 counts as unset, which
     * canSendPlayerStats rejects and getStatsType logs as unknown.
     */
    public static final int MODE_TRAILER = 2;
    public static final int MODE_TV_CHANNEL = 0;
    public static final int MODE_RECORDING = 6;
    public static final int MODE_AVOD = 5;
    public static final int MODE_REPLAY = 3;
    public static final int MODE_VOD = 1;
    // 5 minutes
    private static final long IS_PLAYING_DELAY = 5 * 60 * 1000;
    /**
     * Milliseconds the navigation stays up after a touch release or showNavigation(true) before
     * mHideNav tries to hide it.
     */
    protected static final int NAV_DELAY = 6000;

    /**
     * Heartbeat timer: it ticks every second but acts only on finish, so each 300000 ms of
     * continuous playback sends one "playing" action and restarts the timer; if playback has
     * stopped it only clears mIsCounting.
     */
    final CountDownTimer IsPlayingCountdownTimer = new CountDownTimer(IS_PLAYING_DELAY, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isPlaying()) {
                sendPlayerActionStatistic("playing", mUUIDString);
                // Restarting from onFinish makes the heartbeat repeat until a pause or end
                // statistic cancels it or playback is found stopped.
                IsPlayingCountdownTimer.start();
            } else if (mIsCounting) {
                mIsCounting = false;
            }
        }

    };
    /**
     * Live stream last handed to playUrl; set by parseStreamResponse just before playback starts.
     */
    public MediaUrl mPlayingStream = null;
    protected Context mAppContext;
    /**
     * Station id of the live channel shown; drives EPG refresh requests and channel-strip
     * selection, and can also be set through setChannelId.
     */
    protected long mChannelId;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the view;
     * carries the blackout and EPG-refresh timers that onPause removes.
     */
    protected Handler mHandler;
    /**
     * Horizontal channel strip inside the live-TV overlay; null until setChannelsView looks it up.
     */
    protected RecyclerView mChannelList;
    /**
     * Stores resume positions; created in the constructor and written from onPause through
     * setStopMarker.
     */
    protected StopMarker mStopMarker;
    protected NavListener mNavListener;
    protected ImageLoadHelper mImageLoadHelper;
    /**
     * Now/next data for the current channel or replay; cleared when VOD or recording playback
     * starts, which affects canSendPlayerStats, zapChannel and watchOnTv.
     */
    protected Program mProgram;
    protected VODMovie mVodItem;
    protected RecordingItem mRecordingItem;
    protected SafeAsyncTaskManager mTaskManager;
    protected GestureDetector mGestureDetector;
    /**
     * Auto-hide task: hides navigation only while it is shown and the player is not mirroring, so
     * a mirrored session keeps its controls visible.
     */
    protected final Runnable mHideNav = new Runnable() {
        @Override
        public void run() {
            if (mNavListener != null && mNavListener.isNavigationShown() && !mirror) {
                showNavigation(false);
            }
        }
    };
    /**
     * Runs when the current program ends (scheduled by setProgram) and right after a new stream
     * starts: asks the listener for fresh EPG data and, once a zap has set mShouldSendStats, sends
     * a zap statistic for the program currently held.
     */
    protected final Runnable mProgramUpdateRunnable = new Runnable() {
        public void run() {
            if (mNavListener != null) {
                Log.i(getClass().getSimpleName(), "Requesting miniEPG update for " + mChannelId);
                mNavListener.requestEpgUpdate(mChannelId);
                if (mShouldSendStats && mProgram != null)
                    sendStatistics(new ZapDictionary(mProgram.channelName, mProgram.nowTitle));
            }

        }
    };
    /**
     * Flag toggled by lockPlayback and unLockPlayback; zapChannel clears it before switching
     * channel.
     */
    protected boolean mPlayBackLock;
    private final Context mContext;
    /**
     * Now-playing label group of the channel layout, set by setupChannelEpg and read by
     * updateMiniEpg.
     */
    private ViewGroup mNowLabels;
    /**
     * Extra right and bottom overlay margins, set by setInfoMargins and applied whenever
     * setMiniEpgMargin runs.
     */
    private int mInfoBoxMarginRight;
    private int mInfoBoxMarginBottom;
    /**
     * Last system UI visibility seen by the listener in setupVideoView, so only real changes can
     * bring the navigation back.
     */
    private int mVisibilityStatus;
    // Stops playback and informs the user when the nearest blackout begins
    private final Runnable mBlackoutRunnable = new Runnable() {
        @Override
        public void run() {
            // mNearestBlackout[0] is the start used to schedule this runnable and [1] the end
            // shown in the dialog; the null check guards against playChannel having cleared the
            // array.
            if (mNearestBlackout != null) {
                stopPlayback();
                showBlackoutDialog(mNearestBlackout[1], mCurrentChannelName);
            }
        }
    };
    /**
     * Duration read from the controls the first time onPause runs; once non-zero it is not read
     * again.
     */
    private long mStreamDuration = 0;
    /**
     * Gesture recognition for single tap, swipe left/right etc.
     */
    private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Distances are in pixels and the velocity in pixels per second, as MotionEvent and
        // onFling report them.
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 50;
        private static final int SWIPE_THRESHOLD_VELOCITY = 10;

        @SuppressLint("NewApi")
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean show = false;
            if (mNavListener != null) {
                // Removing and re-adding mMiniEpg moves it to the end of the child order so it
                // draws above the video; in mirror mode a tap always shows navigation, otherwise
                // it toggles it.
                removeView(mMiniEpg);
                addView(mMiniEpg);
                if (mirror)
                    show = mirror;
                else show = !mNavListener.isNavigationShown();
                showNavigation(show);
                return true;
            }
            return show;
        }

        // Returning true reports the press as consumed through the detector's result, so the rest
        // of the gesture (tap or fling) can follow.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Double taps are left unhandled.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Vertical travel is tested first: any fling moving more than 50 px up or down
                // triggers watchOnTv, whatever its horizontal part or speed. Example: start y 100,
                // end y 180 gives 80 > 50, so watchOnTv runs.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE) {
                    Log.i(getClass().getSimpleName(), "Swipe up");
                    watchOnTv();
                    return true;
                } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i(getClass().getSimpleName(), "Swipe right");
                    zapChannel(1);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i(getClass().getSimpleName(), "Swipe left");
                    zapChannel(-1);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };
    /**
     * Bottom info overlay; its layout depends on the mode (channel strip, VOD, replay or
     * recording) and setChannelsView or setupMiniEpg may replace it.
     */
    public View mMiniEpg;
    /**
     * Channel list handed to the channel-strip adapter; setChannels refills this same list in
     * place instead of swapping it.
     */
    private List<Channel> mChannelsModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private SubtitleView mSubtitles;
    private String mCurrentChannelName;
    /**
     * Upcoming blackout as {start, end} in ms from BlackoutTransaction, or null when there is
     * none; reset by every playChannel.
     */
    private long[] mNearestBlackout;
    private boolean mHasBlackouts;
    /**
     * Whether a "play" action was already sent in the current statistics session; reset by
     * sendPlayerEndStatistics.
     */
    private boolean mIsPlayerInitialized = false;
    /**
     * Session id sent with every player action statistic; created on the first real start and
     * cleared when "end" is sent, so each session gets a fresh UUID.
     */
    private String mUUIDString = null;
    /**
     * Set by a channel switch so the previous session's end statistic is sent once the next stream
     * is ready or the user leaves through the buy offer.
     */
    private boolean mSendEndStat = false;
    /**
     * Ad zone id for the player banner, fetched by setAd; a "-1" reply is stored as null.
     */
    private String mPlayerZoneId;
    /**
     * Copy of the channel model sorted by channel number and filtered to playable channels; built
     * by setChannels and walked by zapChannel.
     */
    List<Channel> tempChannelsForZapping;
    /**
     * Station to play once channels arrive when playChannel had no channel data; also updated when
     * a channel is found by stream id.
     */
    public long mSavedStationId = 0;
    public boolean mDisablePGCheck = false;
    private JSONObject mChromecastCustomData;
    boolean mShouldDelayedShowNetworkError;
    /**
     * Large centered spinner; recreated by each setupVideoView and toggled by showLoading, which
     * expects it to exist.
     */
    private ProgressBar mLoading;
    private boolean mUserHaveTvEverywhere = false;
    /**
     * Tracks whether IsPlayingCountdownTimer is running so pause, resume and end handling start or
     * cancel it once.
     */
    private boolean mIsCounting;
    /**
     * Set when pausing did not succeed; playback is stopped as soon as it really starts
     */
    private boolean mNoWiFiStopPlayback = false;
    /**
     * Mirror mode: a tap always shows navigation, auto-hide is skipped, channels flagged as not
     * castable are refused and the flag is passed to the stream URL request.
     */
    private boolean mirror = false;
    /**
     * Channel id (Channel.getId) of the last channel matched by playChannel.
     */
    public String mChannelStationId=null;
    /**
     * False when playback was started from channel navigation (by stream id), true when started by
     * station id.
     */
    public boolean sendMetadata=true;
    /**
     * Location id of the replay being played; required for replay statistics and sent as their id.
     */
    public String mReplayLocId=null;
    protected MediaUrl mReplayStream=null;
    /**
     * Called when Channel.shouldEnableChannel rejects a subscribed channel; when null nothing
     * happens in that case.
     */
    private WrongConnectionTypeCallback mWrongConnectionTypeCallback = null;
    /**
     * True from a channel-strip click until a stream starts; lets the blackout dialog keep the
     * player open while the previous stream is still playing.
     */
    private boolean mZappedChannel = false;
    /**
     * Formats for the recording range in updateRecordingInfo: day, month name and time for the
     * start, time only for the end.
     */
    private SimpleDateFormat mRecordingDateStart = new SimpleDateFormat("dd MMMM, HH:mm");
    private SimpleDateFormat mRecordingDateEnd = new SimpleDateFormat("HH:mm");

    /**
     * Inflates player_layout into this view and builds the helpers; the Handler and gesture
     * detector bind to the constructing thread and the view's context, and taskManager later runs
     * the redirect lookups.
     */
    public Player(final Context context, AttributeSet attributeSet, int defStyle, SafeAsyncTaskManager taskManager) {
        super(context, attributeSet, defStyle);
        mAppContext = context.getApplicationContext();
        mContext = context;
        mImageLoadHelper = new ImageLoadHelper();
        LayoutInflater.from(context).inflate(R.layout.player_layout, this, true);
        mHandler = new Handler();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mTaskManager = taskManager;
        mStopMarker = new StopMarker(getContext());
    }

    /**
     * Factory for the concrete player; PLAYER_PLAYREADY picks PlayreadyPlayer2 or PlayreadyPlayer
     * depending on MixedLibraryPlayReady.isItNewVersion, and any unknown value throws.
     */
    public static Player getPlayer(int player, Context ctx, SafeAsyncTaskManager taskManager) {
        Player p;
        switch (player) {
            case PLAYER_DEFAULT:
                p = new DefaultPlayer(ctx, taskManager);
                break;
            case PLAYER_CHROMECAST:
                p = new ChromecastPlayer(ctx, taskManager);
                break;
            case PLAYER_PLAYREADY:
                p = MixedLibraryPlayReady.isItNewVersion() ? new PlayreadyPlayer2(ctx,taskManager):new PlayreadyPlayer(ctx, taskManager);
                break;
            default:
                throw new IllegalArgumentException("Wrong player given in parameter! Use on of the PLAYER_* values.");
        }
        return p;
    }
    /**
     * Sets the replay location id used as the statistics id in MODE_REPLAY.
     */
    public void setReplayLocId(String mProgramLocId)
    {
        this.mReplayLocId=mProgramLocId;
    }
    public NavListener getNavListener()
    {
        return this.mNavListener;
    }
    public List<Channel> getChannelsModel()
    {
        return this.mChannelsModel;
    }
    /**
     * Replaces the list reference; setChannels, by contrast, refills the existing list in place.
     */
    public void setChannelsModel(List<Channel> value)
    {
        this.mChannelsModel=value;
    }
    /**
     * Ends the session for a lifecycle pause: remembers the duration if still unknown, cancels an
     * open resume dialog, sends the end statistic, stores the resume position and drops every
     * pending Handler task.
     */
    public void onPause() {
        // getControlsCallback must return a callback here; the duration is captured only while
        // mStreamDuration is still 0.
        if (this.mStreamDuration == 0) mStreamDuration = getControlsCallback().getDuration();
        if (mStopMarker!=null) {
            if (mStopMarker.getmStopMarkerDialog() != null)
                mStopMarker.getmStopMarkerDialog().cancel();
        }

        onPlaybackComplete();
        setStopMarker();
        // Passing null removes every queued callback and message on mHandler, including the
        // blackout and EPG timers; mHideNav posts go through the view itself and are not affected.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Plays the channel with the given stationId
     *
     * @param stationId ID of the station to play
     * @param mStreamId ID of the service to be played in case of using Channel.id from CAS
     */
    public void playChannel(long stationId, String mStreamId) {
        // Reset per request: the previous blackout schedule is dropped, zapping is allowed again
        // and navigation is forced visible with its auto-hide cancelled.
        mNearestBlackout = null;
        long playStationId = 0;
        mHandler.removeCallbacks(mBlackoutRunnable);
        mCanZap = true;
        Channel channel = null;
        removeCallbacks(mHideNav);
        if (mNavListener != null)
            mNavListener.showNavigation(true);


        // With a station id and no stream id the channel is matched by station id, otherwise by
        // Channel.getId against mStreamId; neither loop breaks, so with duplicate matches the last
        // one wins.
        if (stationId != -1 && mStreamId == null) {
            // playing from program navigation
            if (mChannelsModel != null) {
                for (Channel ch : mChannelsModel) {
                    if (ch.getStationId() == (stationId)) {
                        channel = ch;
                        sendMetadata = true;
                    }
                }
            }
        } else {
            // playing from channel navigation
            if (mChannelsModel != null) {
                for (Channel ch : mChannelsModel) {
                    // A stream-id match also records its station id as the current and saved
                    // station, since the caller may have passed -1.
                    if (ch.getId().equals(mStreamId)) {
                        channel = ch;
                        sendMetadata = false;
                        mSavedStationId = channel.getStationId();
                        mChannelId = channel.getStationId();
                        playStationId = channel.getStationId();

                    }
                }
            }
        }
        // No match: with an empty or missing model the channel list is requested and the station
        // kept in mSavedStationId; with a non-empty model that lacks the channel, nothing is
        // played.
        if (channel == null) {
            // if we don't have channels data, load them and remember the station to play
            if (mChannelsModel == null || mChannelsModel.size() == 0) {
                getNavListener().getChannels();
                mSavedStationId = stationId;
            }

        } else {
            mChannelStationId=channel.getId();
            Log.d("DefaultPlayer", "Channel to be played: " + channel.getName());
            int flags = (int) channel.getFlags();
            mCurrentChannelName = channel.getName();
            String streamId = channel.getId();
            // A getSubscribeLive value above 0 counts as subscribed; non-subscribers go straight
            // to the buy-offer path through the NOT_SUBSCRIBED error text.
            boolean subscriber = channel.getSubscribeLive() > 0;
            boolean enableChannel = Channel.shouldEnableChannel(getContext(), flags,false);
            boolean hasBlackouts = Channel.hasBlacklist(flags);
            boolean isAdult = Channel.isChannelAdult((int) channel.getFlags());
            // An explicit station id wins over the one found by stream id. Example:
            // playChannel(-1, "abc") uses the station of channel abc, while playChannel(12, null)
            // keeps 12.
            if (stationId != -1) playStationId = stationId;
            if (streamId != null) {
                if (!subscriber) {
                    parseStreamResponse("tv-norvator-dmlite-NOT_SUBSCRIBED", 0, null, playStationId);
                } else if (enableChannel) {

                    // In mirror mode a channel flagged as not castable only gets the dialog; both
                    // other branches fetch the stream through checkForBlackouts.
                    if(mirror && Channel.canNotBeCasted(flags)){
                        Utils.showCantBeCastedDialog(getContext());
                    }

                    else if (isAdult)
                        checkForBlackouts(playStationId, flags, streamId, hasBlackouts);
                    else {
                        checkForBlackouts(playStationId, flags, streamId, hasBlackouts);
                    }


                } else {
                    // A subscribed channel rejected by shouldEnableChannel is reported to the
                    // callback, if one was set.
                    if (mWrongConnectionTypeCallback != null) {
                        mWrongConnectionTypeCallback.call();
                    }
                }
            }


        }


    }

    /**
     * Only channels whose flags carry a blacklist ask the server for blackout times; others fetch
     * the stream at once with an empty error and blackoutEnd 0.
     */
    private void checkForBlackouts(long stationId, final int flags, final String streamId, boolean hasBlackouts) {
        if (hasBlackouts) {
            final long finalMStationId = stationId;
            BlackoutTransaction.getBlackout(getContext(), "" + stationId, new AQueryOnCompleteListener<long[]>() {
                @Override
                public void onCompleted(List<long[]> results) {

                }

                @Override
                public void onCompleted(Object results) {
                    // The reply is read as two values. Example: {t, -1} with t > 0 means a
                    // blackout is on until t, so the dialog is shown and no URL fetched; {s, e}
                    // means one from s to e, stored and scheduled once playback starts; res[0] ==
                    // -1 leaves mNearestBlackout null.
                    long[] res = (long[]) results;
                    long blackoutEnd = res[0];
                    String error = "";
                    if (blackoutEnd > 0 && res[1] == -1) {
                        error = "tv-norvator-dmlite-BLACKOUT";
                        parseStreamResponse(error, blackoutEnd, null, finalMStationId);
                    } else {
                        long[] ls = null;
                        mNearestBlackout = res[0] != -1 ? res : ls;
                        // execute normal task the blackout actually starts in future, later the runnable will stop playback at the right moment
                        streamUrlTransaction(streamId, error, blackoutEnd, finalMStationId,flags);
                    }

                }
            });
        } else {
            // no blackouts - just fetch the url
            streamUrlTransaction(streamId, "", 0, stationId,flags);
        }
    }

    /**
     * Closes the player through the listener only when nothing is playing, so the location
     * dialogs' exit actions leave an active stream running.
     */
    protected void exitPlayer() {
        if (mNavListener != null && !isPlaying()) {
            mNavListener.closePlayer();
        }
    }

    /**
     * Both blackout paths end here; the arguments go on unchanged to getStreamUrl.
     */
    public void streamUrlTransaction(String streamId, final String error, final long blackoutEnd, final long stationId,final int flags) {
        if(Channel.hasInHome(flags)){
        }
        getStreamUrl(streamId,error,blackoutEnd,stationId,flags);
    }
    /**
     * Requests the stream URL for the channel id (with the mirror flag), resolves redirects off
     * the UI thread and passes the final URL to parseStreamResponse together with the blackout
     * data captured earlier.
     */
    public void getStreamUrl(String streamId,final String error, final long blackoutEnd, final long stationId,final int flags)
    {
        StreamUrlTransaction.getStreamUrl(getContext(), streamId, 0, mirror, new OnCompleteListener<MediaUrl>() {
            @Override
            public void onCompleted(final MediaUrl results) {
                if (results != null && results.mUrl != null) {
                    // The state reported by hasBlackouts is updated only once a usable URL has
                    // come back.
                    mHasBlackouts = Channel.hasBlacklist(flags);



                        // Check if the URL is redirected and resolve to actual URL
                        mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<String, Void, String>(getClass()) {

                            @Override
                            protected String doSafeInBackground(String... params) {
                                // If resolving throws, the exception is printed and the URL as
                                // received is kept.
                                String ret = params[0];
                                try {
                                    ret = RedirectResolver.getRedirectUrl(params[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return ret;
                            }

                            @Override
                            protected void onSafePostExecute(String resolvedUrl) {
                                parseStreamResponse(error, blackoutEnd, results.withUrl(resolvedUrl), stationId);
                            }
                        }, results.mUrl);

                } else {
                    // No URL: show the generic error toast and finish the activity if it is the
                    // full-screen player.
                    Toast.makeText(getContext(), getContext().getString(R.string.recording_error_message_unknown), Toast.LENGTH_LONG).show();
                    quitPlayer();
                }
            }
        });
    }

    /**
     * Final decision for a live request, checked in order: the blackout error text shows the
     * blackout dialog, the not-subscribed text shows the buy offer, a URL replaces the current
     * stream, and no URL shows the buy offer plus an "unavailable" toast. The blackout and failure
     * paths re-enable zapping.
     */
    public void parseStreamResponse(String error, long blackoutEnd, MediaUrl url, long stationId) {
        if ("tv-norvator-dmlite-BLACKOUT".equals(error)) {
            showBlackoutDialog(blackoutEnd, mCurrentChannelName);
            mCanZap = true;
        } else if ("tv-norvator-dmlite-NOT_SUBSCRIBED".equals(error)) {
            showBuyOfferDialog(mCurrentChannelName, String.valueOf(stationId));
        } else if (url != null) {
            // A pending end statistic from a channel switch is sent before stopping, so the old
            // session is closed before the new stream opens another.
            if (mSendEndStat) {
                sendPlayerEndStatistics();
                mSendEndStat = false;
            }
            // The old stream stops before the new URL plays, and mVodItem is cleared because live
            // TV is now the content.
            stopPlayback();

            mVodItem = null;
            // -1 means no station; it is only logged and nothing plays.
            if (stationId == -1) {
                Log.e(getClass().getSimpleName(), "Tried to play empty channel");
            } else {
                // Display program information
                mChannelId = stationId;
                // Keeps the channel strip scrolled to and highlighting the station now playing.
                if (mChannelList != null) {
                    PlayerChannelsAdapter adapter=(PlayerChannelsAdapter) mChannelList.getAdapter();
                    if(adapter!=null) {
                        mChannelList.scrollToPosition(adapter.getPositionOfStation(stationId));
                        adapter.setSelection(stationId);
                    }
                }
                // start blackout delay, if there is any nearest blackout
                if (mNearestBlackout != null) {
                    // postAtTime takes a time on the uptimeMillis clock, so the blackout start
                    // goes through Utils.uptime; when it fires, mBlackoutRunnable stops playback
                    // and shows the dialog.
                    mHandler.postAtTime(mBlackoutRunnable, Utils.uptime(mNearestBlackout[0]));
                }
                // A fresh stream clears the zap marker, so a later blackout dialog for this
                // channel closes the player when dismissed.
                mZappedChannel = false;
                mPlayingStream = url;

                playUrl(url);

                // Update program for given channel, and display info
                mProgramUpdateRunnable.run();
            }
        } else {
            showBuyOfferDialog(mCurrentChannelName, String.valueOf(stationId));
            Log.e("DefaultPlayer", "Stream URL fetch failed! result is NULL");
            Toast.makeText(getContext(), R.string.channel_unavailable, Toast.LENGTH_SHORT).show();
            mCanZap = true;
        }
    }

    /**
     * Completes a stop that pauseOrDelayedStop could not perform: once playback really starts, the
     * pending flag stops it if playing and is cleared either way.
     */
    private void checkDelayedStop() {
        if (mNoWiFiStopPlayback) {
            if (isPlaying()) stopPlayback();
            mNoWiFiStopPlayback = false;
        }
    }

    public abstract void setStream(StreamIndex stream);

    /**
     * Starts the given URL in the concrete engine; every play path in this class ends here.
     */
    public abstract void playUrl(MediaUrl url);

    /**
     * Returns whether the pause toggle took effect; pauseOrDelayedStop treats false as a request
     * to stop later.
     */
    public abstract boolean togglePause();

    /**
     * Seeks to a position; playVod passes the VOD marker position as it is.
     */
    public abstract void seekTo(int sec);

    /**
     * Replay start: navigation is shown with no auto-hide pending, the EPG update is requested
     * before playback, then the URL plays.
     */
    public void playReplay(MediaUrl url) {
        removeCallbacks(mHideNav);
        if (mNavListener != null)
            mNavListener.showNavigation(true);
        mProgramUpdateRunnable.run();
        playUrl(url);
    }

    /**
     * VOD or trailer start: clears the program so live-TV logic sees no channel, refreshes the VOD
     * overlay if it exists, sends a "playTrailer" or "movie" statistic with the VOD id, plays, and
     * resumes at the saved marker when it is non-zero.
     */
    public void playVod(MediaUrl url, VODMovie vod, boolean isTrailer) {
        mProgram = null;
        mVodItem = vod;
        if (mMiniEpg != null) updateVodInfo();
        if (isTrailer) sendStatistics(new PlayDictionary("playTrailer", vod.getId()));
        else sendStatistics(new PlayDictionary("movie", vod.getId()));
        playUrl(url);
        if (vod.getmMarkerPosition() != 0) {
            seekTo(vod.getmMarkerPosition());
        }
    }

    /**
     * Hides the spinner and leaves the full-screen activity only when nothing is playing.
     */
    public void showGenericError() {
        showLoading(false);
        if (!isPlaying()) quitPlayer();
    }

    /**
     * All statistics go through the player instance of StatisticsManager.
     */
    protected void sendStatistics(StatisticDictionary dictionary) {
        StatisticsManager.getPlayerInstance(getContext()).publishEvent(dictionary);
    }

    /**
     * Called when frames actually play: re-enables zapping and, if the mode has the data
     * statistics need, opens a session (one UUID, one "play" action) and starts the heartbeat;
     * then applies any pending delayed stop.
     */
    public void onPlaybackReallyStarted() {
        mCanZap = true;
        if (canSendPlayerStats()) {
            if (mUUIDString == null) generateUUIDString();
            if (!mIsPlayerInitialized) {
                sendPlayerActionStatistic("play", mUUIDString);
                mIsPlayerInitialized = true;
            }
            if (!mIsCounting) {
                IsPlayingCountdownTimer.start();
                mIsCounting = true;
            }
        }
        checkDelayedStop();
    }

    /**
     * A pause sends "pause" and stops the heartbeat, a resume sends "play" and restarts it;
     * nothing is sent when canSendPlayerStats is false.
     */
    public void onPlaybackPaused(boolean isPaused) {
        if (canSendPlayerStats()) {
            if (isPaused) {
                sendPlayerActionStatistic("pause", mUUIDString);
                if (mIsCounting) {
                    IsPlayingCountdownTimer.cancel();
                    mIsCounting = false;
                }
            } else {
                sendPlayerActionStatistic("play", mUUIDString);
                if (!mIsCounting) {
                    IsPlayingCountdownTimer.start();
                    mIsCounting = true;
                }
            }
        }
    }

    /**
     * Sends the end statistic when the mode's data is valid; exceptions are printed so a
     * statistics failure does not break onPause.
     */
    public void onPlaybackComplete() {
        try {
            if (canSendPlayerStats()) {
                sendPlayerEndStatistics();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing without an open session; otherwise sends "end", clears the session so the next
     * real start creates a new UUID and "play", and stops the heartbeat.
     */
    private void sendPlayerEndStatistics() {
        if (mUUIDString != null) {
            sendPlayerActionStatistic("end", mUUIDString);
            mIsPlayerInitialized = false;
            mUUIDString = null;
            if (mIsCounting) {
                IsPlayingCountdownTimer.cancel();
                mIsCounting = false;
            }
        }
    }

    /**
     * True between the first "play" statistic of a session and its "end".
     */
    protected boolean getPlayerState() {
        return mIsPlayerInitialized;
    }

    /**
     * Checks that the data sendPlayerActionStatistic reads for the mode exists: a program with a
     * non-zero channel id for TV, a VOD item for VOD, trailer and AVOD, a loc id for replay and a
     * recording item for recordings; unset or unknown modes give false.
     */
    private boolean canSendPlayerStats() {
        boolean validStats;
        switch (mPlaybackMode) {
            case MODE_TV_CHANNEL:
                if (mProgram == null) {
                    Log.w(getClass().getSimpleName(), "Tried to send playerstats with null program");
                    validStats = false;
                } else if (mProgram.channelId == 0L) {
                    Log.w(getClass().getSimpleName(), "Tried to send playerstats with channelId == 0");
                    validStats = false;
                } else validStats = (mProgram != null && mProgram.channelId != 0L);
                break;
            case MODE_VOD:
            case MODE_TRAILER:
            case MODE_AVOD:
                validStats = (mVodItem != null);
                break;
            case MODE_REPLAY:
                if (mReplayLocId == null) {
                    Log.w(getClass().getSimpleName(), "Tried to send playerstats with null loc id");
                    validStats = false;
                } else validStats = mReplayLocId != null;
                break;
            case MODE_RECORDING:
                validStats = (mRecordingItem != null);
                break;
            default:
                validStats = false;
                break;
        }
        return validStats;
    }

    /**
     * Maps the mode to a statistics type code: TV "s", recording "v", replay "r", VOD "c" for
     * catch-up items or "m" otherwise, AVOD "p"; trailers and unknown modes give null.
     */
    String getStatsType() {
        String type = null;
        switch (mPlaybackMode) {
            case MODE_TV_CHANNEL:
                type = "s";
                break;
            case MODE_RECORDING:
                type = "v";
                break;
            case MODE_REPLAY:
                type = "r";
                break;
            case MODE_VOD:
                if (mVodItem == null) {
                    Log.w("Player", "getStatsType: MODE_VOD but mVodItem is null");
                } else {
                    type = mVodItem.isCatchup() ? "c" : "m";
                }
                break;
            case MODE_AVOD:
                type = "p";
                break;
            case MODE_TRAILER:
                break;
            default:
                Log.w("Player", "getStatsType: unknown playback mode " + mPlaybackMode);
        }
        return type;
    }

    /**
     * Builds a player action statistic for the mode: TV sends the station id derived from the
     * program's channel id, recordings their station id, replay the loc id, VOD the VOD id and
     * AVOD the playlist id; trailers send a null id. The UUID is the session id.
     */
    private void sendPlayerActionStatistic(String action, String UUIDString) {
        String type = UUIDString;
        String id = null;
        String session_id = null;
        type = getStatsType();
        session_id = UUIDString;

        switch (mPlaybackMode) {
            case MODE_TV_CHANNEL:
                id = String.valueOf(Utils.stationIdFromLangStationId(mProgram.channelId));
                break;
            case MODE_RECORDING:
                id = String.valueOf(mRecordingItem.mStationId);
                break;
            case MODE_REPLAY:
                id = mReplayLocId;
                break;
            case MODE_VOD:
                id = mVodItem.getId();
                break;
            case MODE_AVOD:
                id = mVodItem.getPlaylistId();
                break;
        }
        sendStats(type, action, id, session_id);
    }

    /**
     * For AVOD the VOD id is added as the mid field next to the playlist id.
     */
    private void sendStats(String type, String action, String id, String session_id) {
        PlayerActionDictionary dict = new PlayerActionDictionary(type, action, id, session_id);
        if (mPlaybackMode == MODE_AVOD) {
            dict.setMid(mVodItem.getId());
        }
        sendStatistics(dict);
    }

    /**
     * Creates the session UUID only if none exists, so repeated calls within one session keep the
     * same id.
     */
    public void generateUUIDString() {
        if (mUUIDString == null) {
            UUID uuid = UUID.randomUUID();
            mUUIDString = uuid.toString();
        }
    }

    /**
     * Stores the program, refreshes the overlay for the mode if it exists, and schedules the EPG
     * refresh for when the next program starts; if nextStart is not in the future, no refresh is
     * scheduled. Subclasses react in onSetProgram.
     */
    public final void setProgram(Program p) {
        mProgram = p;
        if (mMiniEpg != null) {
            switch (mPlaybackMode) {
                case MODE_TV_CHANNEL:
                    updateMiniEpg();
                    break;
                case MODE_VOD:
                case MODE_AVOD:
                    updateVodInfo();
                    break;
                case MODE_REPLAY:
                    updateReplay();
                    break;
                case MODE_RECORDING:
                    updateRecordingInfo();
                    break;
            }
        }
        // The previous schedule is removed first so at most one refresh is pending; p must not be
        // null because nextStart is read.
        mHandler.removeCallbacks(mProgramUpdateRunnable);
        if (mProgram.nextStart > System.currentTimeMillis()) {
            mHandler.postAtTime(mProgramUpdateRunnable, Utils.uptime(mProgram.nextStart));
        }
        onSetProgram(p);
    }

    /**
     * Hook run at the end of setProgram, after the overlay and refresh timer are updated.
     */
    public abstract void onSetProgram(Program p);

    /**
     * Fills the live-TV overlay: makes sure the channel-strip layout exists (which may replace
     * mMiniEpg), shows channel name and logo, now and next titles, the time range with duration,
     * and the favourite state.
     */
    protected void updateMiniEpg() {
        if (mProgram != null) {
            setChannelsView();
            TextView channelName = (TextView) mMiniEpg.findViewById(R.id.playerChannel);
            channelName.setText(mProgram.channelName);
            CookieNetworkImageView channelImage = (CookieNetworkImageView) mMiniEpg.findViewById(R.id.miniepg_img);
            int defaultResId = ImageArtHelper.resIdChannel();
            int errorResId = defaultResId;
            // The logo is requested only when a URL exists for the channel name; otherwise the
            // image view is left as it was.
            String url = Utils.getUrlToImageForChannel(mAppContext, mProgram.channelName);
            if (url != null) {
                mImageLoadHelper.image(channelImage).url(url).defaultResId(defaultResId).errorResId(errorResId).load(mAppContext);

            }


            TextView programTitleNow = (TextView) mNowLabels.findViewById(R.id.streamNowProgramTitle);
            programTitleNow.setText(mProgram.nowTitle);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            // Whole minutes between this start and the next. Example: nowStart 20:00 and nextStart
            // 21:30 give 5400000 / 60000 = 90, shown as "20:00 - 21:30  (90 min)".
            long duration = (mProgram.nextStart - mProgram.nowStart) / 60000;

            // Time and next title are written only when the now group is in the layout; a nowStart
            // of 0 or less blanks the time text.
            if (findViewById(R.id.streamNow) != null) {
                if (mProgram.nowStart > 0)
                    ((TextView) findViewById(R.id.streamTime)).setText(
                            dateFormat.format(new Date(mProgram.nowStart)) + " - " + dateFormat.format(new Date(mProgram.nextStart))
                                    + "  (" + duration + " min)");
                else ((TextView) findViewById(R.id.streamTime)).setText("");
                ((TextView) mNowLabels.findViewById(R.id.streamGenre)).setVisibility(View.GONE);
                ((TextView) mMiniEpg.findViewById(R.id.streamNext)).setText(mProgram.nextTitle);
            }
            if (mNavListener != null)
                mNavListener.setFav(mProgram.isFav);
        }
    }

    /**
     * Fills the replay overlay: "number. name" (channel 7 named News gives "7. News"), the title,
     * a range from weekday, date and time to the end time, and the genre; an empty channel model
     * is created if none exists. mNavListener must be set, as the favourite state is pushed
     * without a check.
     */
    private void updateReplay() {
        if (mProgram != null) {
            if (mChannelsModel == null) {
                mChannelsModel = new ArrayList<Channel>();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d, HH:mm");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
            TextView channelName = (TextView) mMiniEpg.findViewById(R.id.playerChannel);
            channelName.setText(mProgram.channelNumber + ". " + mProgram.channelName);

            CookieNetworkImageView channelIcon = (CookieNetworkImageView) mMiniEpg.findViewById(R.id.miniepg_img);
            int defaultResId = ImageArtHelper.resIdChannel();
            int errorResId = defaultResId;
            ((TextView) findViewById(R.id.streamNowProgramTitle)).setText(mProgram.nowTitle);
            ((TextView) findViewById(R.id.streamTime)).setText(dateFormat.format(new Date(mProgram.nowStart))
                    + " - " + dateFormat2.format(new Date(mProgram.nowEnd)));
            ((TextView) findViewById(R.id.streamGenre)).setText(mProgram.genre);

            mNavListener.setFav(mProgram.isFav);
        }
    }

    /**
     * Fills the VOD overlay from mVodItem, which must be set; the actors line is hidden when its
     * text is null or at most one character long.
     */
    protected void updateVodInfo() {
        CookieNetworkImageView imgInfoBanner = (CookieNetworkImageView) mMiniEpg.findViewById(R.id.miniepg_img);
        TextView vodMovieTitle = (TextView) mMiniEpg.findViewById(R.id.vodTitle);
        TextView vodMovieActors = (TextView) mMiniEpg.findViewById(R.id.vodMovieActors);
        TextView vodMovieDescription = (TextView) mMiniEpg.findViewById(R.id.vodMovieDescription);
        int defaultResId = ImageArtHelper.resIdMultimedia(false);

        vodMovieTitle.setText(mVodItem.getTitle());
        if (mVodItem.getActorsString() != null && mVodItem.getActorsString().length() > 1)
            vodMovieActors.setText(mVodItem.getActorsString());
        else
            vodMovieActors.setVisibility(View.GONE);
        vodMovieDescription.setText(mVodItem.getDescription());
        mNavListener.setFav(mVodItem.isFav());
    }

    /**
     * Fills the recording overlay: title, channel logo, start-to-end text, days left from
     * getNumDaysAvailable, and hides the bookmark and favourite icons.
     */
    public void updateRecordingInfo() {
        ((TextView) mMiniEpg.findViewById(R.id.programTitle)).setText(mRecordingItem.mTitle);
        CookieNetworkImageView channelImage = (CookieNetworkImageView) mMiniEpg.findViewById(R.id.channel_img);

        int defaultResId = ImageArtHelper.resIdChannel();
        int errorResId = defaultResId;
        String url = Utils.getUrlToImageForChannel(mAppContext, mRecordingItem.mChannelName);
        mImageLoadHelper.image(channelImage).url(url).defaultResId(defaultResId).errorResId(errorResId).load(mAppContext);
        String d = mRecordingDateStart.format(new Date(mRecordingItem.mStartTime)) + " - " + mRecordingDateEnd.format(new Date(mRecordingItem.mEndTime));

        ((TextView) findViewById(R.id.dataText)).setText(d);
        ((TextView) findViewById(R.id.availableText)).setText(String.format(getContext().getString(R.string.rec_days_available),"" + getNumDaysAvailable(mRecordingItem)));
        if (mNavListener != null)
            mNavListener.hideBookmarkAndFavIcon();
    }

    /**
     * Counts started days until expiry: expired or expiring now gives 0, otherwise whole days plus
     * one. Example: 36 hours left gives 129600000 / 86400000 = 1, so 2; one hour left gives 0 + 1
     * = 1.
     */
    private int getNumDaysAvailable(RecordingItem mRecordingItem) {
        Long timeNow = System.currentTimeMillis();
        Long timeEnd = mRecordingItem.mExpiryTime;

        Long diff = timeNow - timeEnd;

        if (diff >= 0) {
            return 0;
        }
        // Started days count, so anything left of the current day counts as one
        Long daysDiff = (timeEnd - timeNow) / (1000 * 60 * 60 * 24);
        return daysDiff.intValue() + 1;
    }

    /**
     * Ensures the channel-strip layout: if the overlay has no player_channels view, the online
     * channel layout is inflated, given margins and added; the list, a horizontal layout manager
     * and the adapter are then created once. Creating the adapter also asks the listener for
     * channels, which arrive through setChannels.
     */
    private void setChannelsView() {
        if (mMiniEpg == null || mMiniEpg.findViewById(R.id.player_channels) == null) {
            mMiniEpg = LayoutInflater.from(getContext()).inflate(R.layout.player_channel_layout_online, this, false);
            setupChannelEpg();
            setMiniEpgMargin();
            addView(mMiniEpg);
            mMiniEpg.findViewById(R.id.player_channels).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.player_solid_color)));
            mMiniEpg.findViewById(R.id.miniepg_data).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.player_solid_color)));

        }
        if (mChannelsModel == null) {
            mChannelsModel = new ArrayList<Channel>();
        }
        if (mChannelList == null) {
            mChannelList = (RecyclerView) mMiniEpg.findViewById(R.id.player_channels);
        }
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        if (mChannelList.getLayoutManager() == null) {
            mChannelList.setLayoutManager(mLayoutManager);
        }

        if (mChannelList.getAdapter() == null) {
            // The adapter receives mChannelsModel itself; a click marks a zap, queues the old
            // session's end statistic, plays by station id and enables the zap statistic.
            mChannelList.setAdapter(new PlayerChannelsAdapter(getContext(), mChannelsModel, new PlayerChannelsAdapter.OnChannelClickedListener() {
                @Override
                public void onChannelClicked(long stationId) {

                    mZappedChannel = true;
                    mSendEndStat = true;
                    playChannel(stationId, null);
                    mShouldSendStats = true;
                }
            }));
            if (mNavListener != null) {
                mNavListener.getChannels();
            }
        }
    }

    /**
     * Sees touches before the children: a press cancels the pending auto-hide and a release
     * schedules it NAV_DELAY (6000 ms) later; the event is still dispatched as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mHideNav);
                break;
            case MotionEvent.ACTION_UP:
                postDelayed(mHideNav, NAV_DELAY);
                break;
            case MotionEvent.ACTION_MOVE:

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Installs a new channel list: builds the strip if needed, refills the shared model in place,
     * scrolls to and highlights mChannelId, and rebuilds the zapping list sorted by channel number
     * and filtered to playable channels. channels must not be null.
     */
    public void setChannels(List<Channel> channels) {
        if (mChannelList == null || mChannelList.getAdapter() == null)
            setChannelsView();
        PlayerChannelsAdapter adapter=(PlayerChannelsAdapter) mChannelList.getAdapter();
        mChannelsModel.clear();
        mChannelsModel.addAll(channels);
        mChannelList.scrollToPosition(adapter.getPositionOfStation(mChannelId));
        adapter.setSelection(mChannelId);
        tempChannelsForZapping=new ArrayList<Channel>();
        tempChannelsForZapping.addAll(mChannelsModel);
        Collections.sort(tempChannelsForZapping,Channel.numberCompare);
        tempChannelsForZapping=Channel.onlyPlayable(tempChannelsForZapping);
    }

    public int getMode() {
        return mPlaybackMode;
    }

    /**
     * Set before setupVideoView, setProgram and statistics, since each of them branches on the
     * mode.
     */
    public void setMode(int mode) {
        mPlaybackMode = mode;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long id) {
        mChannelId = id;
    }

    public void setReplayStream(MediaUrl url) {
        mReplayStream = url;
    }

    public MediaUrl getReplayStream() {
        return mReplayStream;
    }

    public void setNavListener(NavListener l) {
        mNavListener = l;
    }

    /**
     * Tries to pause; when togglePause reports failure, mNoWiFiStopPlayback makes the next
     * onPlaybackReallyStarted stop playback instead. A successful pause clears any flag left from
     * an earlier failure.
     */
    public boolean pauseOrDelayedStop() {
        boolean pausePlayback = togglePause();
        mNoWiFiStopPlayback = !pausePlayback;
        return pausePlayback;
    }

    /**
     * False while the subclass has no controls callback.
     */
    public boolean isPlaying() {
        return getControlsCallback() == null ? false : getControlsCallback().isPlaying();
    }

    /**
     * Zap requests are ignored while this is false; playChannel, onPlaybackReallyStarted and the
     * blackout and failure results set it to true.
     */
    private boolean mCanZap = true;
    protected int mPlaybackMode = -1;
    /**
     * Set after a zap so the next EPG refresh also sends a zap statistic.
     */
    private boolean mShouldSendStats = false;

    // ZAPPING
    public void zapChannel(int dir) {
        // Moves one step through tempChannelsForZapping from the channel in mProgram (dir > 0 up,
        // otherwise down), only in live TV with a program, stopping at both ends instead of
        // wrapping. Example: 5 channels, current at index 4, dir 1 gives index 5, out of range, so
        // nothing plays; a current channel missing from the list is ignored too.
        if (!mCanZap) {
            Log.w(getClass().getSimpleName(), "Cannot zap while loading a channel");
            return;
        }
        // The end statistic is queued before any checks, so it goes out with whichever stream next
        // reaches parseStreamResponse or the buy-offer website button.
        mSendEndStat = true;
        if (mPlaybackMode == MODE_TV_CHANNEL && mProgram != null) {
            unLockPlayback();
            boolean dirUp = (dir > 0);
            int newIndex;
            int channelIndex = -1;
            // Find channel to be played by moving through the list according to dir (1 or -1)
            for (int i = 0; i < tempChannelsForZapping.size(); i++) {
                if (tempChannelsForZapping.get(i).getStationId() == mProgram.channelId) {
                    channelIndex = i;
                    break;
                }
            }

            if (channelIndex != -1) {
                if (dirUp) {
                    newIndex = channelIndex + 1;
                } else {
                    newIndex = channelIndex - 1;
                }
                // First check that we are inside list range
                if (newIndex >= 0 && newIndex < tempChannelsForZapping.size()) {
                    Channel ch = tempChannelsForZapping.get(newIndex);
                    playChannel(ch.getStationId(), null);
                    mShouldSendStats = true;
                }
            }
        }
    }

    /**
     * Rotation hook; this class does nothing with it.
     */
    public void onOrientationChange(int rotation, int MARGIN) {
    }

    public final VODMovie getVodItem() {
        return mVodItem;
    }

    public final void setVodItem(VODMovie vodItem) {
        this.mVodItem = vodItem;
    }

    public void setRecordingItem(RecordingItem item) {
        mRecordingItem = item;
    }

    public RecordingItem getRecordingItem() {
        return mRecordingItem;
    }

    /**
     * Engine controls for progress, duration and playing state; isPlaying tolerates null, while
     * the other callers here expect it to be set.
     */
    public abstract PlayerControls.ControlsCallback getControlsCallback();

    public Program getProgram() {
        return mProgram;
    }

    /**
     * Shows the channel logo and name with the time the blackout ends (hour, minute, day, month,
     * year). Dismissing closes the player unless a stream is playing and the request came from a
     * strip zap; e.g. zapping from a playing channel into a blackout keeps the old channel running
     * and the player open.
     */
    public void showBlackoutDialog(long nextEndTimeInMillis, String currentChannelName) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm, d LLL yyyy");
        String textUrl = Utils.getUrlToImageForChannel(mAppContext, currentChannelName);
        View menu = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_title, null);
        TextView stationText = (TextView) menu.findViewById(R.id.channel_name);
        TextView availabilityInfo = (TextView) menu.findViewById(R.id.availabilityInfo);
        CookieNetworkImageView icon = (CookieNetworkImageView) menu.findViewById(R.id.channel_icon);
        int defaultResId = ImageArtHelper.resIdChannel();
        int errorResId = defaultResId;
        ImageLoadHelper helper = new ImageLoadHelper();
        helper.image(icon).url(textUrl).defaultResId(defaultResId).errorResId(errorResId).load(mAppContext);
        stationText.setText(currentChannelName);
        String blackoutInfo = getContext().getString(R.string.blackout_message, timeFormat.format(new Date(nextEndTimeInMillis)));
        availabilityInfo.setText(blackoutInfo);
        ThemedAlertDialog blackoutDialog = new ThemedAlertDialog(getContext());
        blackoutDialog.setView(menu);
        blackoutDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        blackoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mNavListener != null) {
                    if (!isPlaying() || !mZappedChannel) {
                        mNavListener.closePlayer();
                    }
                }
            }
        });
        blackoutDialog.show();
    }

    /**
     * Asks the server for a live-TV product with this station that the user lacks, then shows its
     * name with the website address or, if set, the call centre number. Outside touches do not
     * dismiss it; both buttons close the player, and the website button first sends a pending end
     * statistic. stationId must be numeric text.
     */
    public void showBuyOfferDialog(final String channelName, String stationId) {

        AllProductsTransaction.getNotUserProducts(getContext(), Long.parseLong(stationId), AllProductsTransaction.FLAG_LIVE_TV, new ProductAQueryListener<Product>() {
            @Override
            public void onCompleted(List<Product> results) {

            }

            @Override
            public void onCompleted(final Product results) {
                String textUrl = Utils.getUrlToImageForChannel(mAppContext, channelName);
                View menu = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_title, null);
                TextView stationText = (TextView) menu.findViewById(R.id.channel_name);
                TextView availabilityInfo = (TextView) menu.findViewById(R.id.availabilityInfo);
                CookieNetworkImageView icon = (CookieNetworkImageView) menu.findViewById(R.id.channel_icon);
                int defaultResId = ImageArtHelper.resIdChannel();
                int errorResId = defaultResId;
                ImageLoadHelper helper = new ImageLoadHelper();
                helper.image(icon).url(textUrl).defaultResId(defaultResId).errorResId(errorResId).load(mAppContext);

                stationText.setText(channelName);
                if (ServerParams.checkCallCenterParameter(getContext()) == null)
                    availabilityInfo.setText(String.format(getContext().getString(R.string.alertdialog_please_upgrade_product_livetv_with_website_address),
                            results.getName(), getContext().getResources().getString(R.string.share_default_url)));
                else
                    availabilityInfo.setText(String.format(getContext().getString(R.string.alertdialog_please_upgrade_product_livetv_with_callcenter_number), results.getName(), ServerParams.checkCallCenterParameter(getContext())));
                ThemedAlertDialog buyOfferDialog = new ThemedAlertDialog(getContext());
                buyOfferDialog.setView(menu);
                buyOfferDialog.setCanceledOnTouchOutside(false);

                String switchText = getContext().getString(R.string.go_to_website, getContext().getString(R.string.brand_name));
                buyOfferDialog.setPositiveButton(switchText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mSendEndStat) {
                                    sendPlayerEndStatistics();
                                    mSendEndStat = false;
                                }
                                UniversalDataCalls.goToLcm(getContext());
                                if (mNavListener != null) {
                                    mNavListener.closePlayer();
                                }
                                dialog.dismiss();
                            }

                        });

                buyOfferDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mNavListener != null)
                            mNavListener.closePlayer();
                    }
                });
                buyOfferDialog.show();
            }

        });
    }

    // Closes the full-screen player activity
    protected void quitPlayer() {
        // The player closes only when hosted by FullScreenPlayer; in any other host nothing
        // happens.
        if (getContext() instanceof FullScreenPlayer) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Prepares the view once the mode is known: edge-to-edge system UI flags on API 14 and later,
     * a listener that brings navigation back when the system bars reappear, the mode's overlay and
     * content, the banner ad and a fresh centered spinner.
     */
    @SuppressLint("NewApi")
    protected void setupVideoView() {
        // Lay the content out as if system bars were hidden
        if (Build.VERSION.SDK_INT > 13)
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT > 13) // Show nav when system bars come back
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Reacts only to a changed value with hide-navigation cleared and nothing but
                    // the layout flags or no flags left, meaning the bars came back;
                    // mVisibilityStatus then records it so the same state does not fire again.
                    if (visibility != mVisibilityStatus && (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                            && (visibility == (SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) || visibility == 0)) {
                        showNavigation(true);
                    }
                    mVisibilityStatus = visibility;
                }
            });
        setupMiniEpg();
        // Recording mode has no case here; playRecording fills that overlay once the recording
        // settings arrive.
        switch (mPlaybackMode) {
            case MODE_TV_CHANNEL:
                updateMiniEpg();
                break;
            case MODE_VOD:
            case MODE_TRAILER:
            case MODE_AVOD:
                updateVodInfo();
                break;
            case MODE_REPLAY:
                updateReplay();
                break;
        }
        setAd();
        // Any earlier spinner is removed first so repeated calls leave only one.
        if (mLoading != null) {
            removeView(mLoading);
            mLoading = null;
        }
        mLoading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        mLoading.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(mLoading, loadingParams);
    }

    /**
     * Shows or hides navigation and overlay together; hiding also requests low-profile, hidden
     * navigation and fullscreen on API 14 and later, showing keeps only the layout flags and
     * restarts the 6000 ms auto-hide. mNavListener and mMiniEpg must be set.
     */
    @SuppressLint("NewApi")
    protected void showNavigation(boolean visible) {
        mNavListener.showNavigation(visible);

        mMiniEpg.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (Build.VERSION.SDK_INT > 13) {
            int vis = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!visible)
                vis |= SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN;

            setSystemUiVisibility(vis);
        }
        if (visible) hideNavDelay();
    }

    /**
     * Restarts the auto-hide countdown; removing first keeps at most one hide pending.
     */
    public void hideNavDelay() {
        removeCallbacks(mHideNav);
        postDelayed(mHideNav, NAV_DELAY);
    }

    /**
     * Cancels the countdown and runs the hide check now, still subject to its shown and mirror
     * conditions.
     */
    public void hideNavImmediately() {
        removeCallbacks(mHideNav);
        mHideNav.run();
    }

    // Loads the player banner ad into the mini EPG
    protected void setAd() {
        // The zone id is fetched only while none is stored; since a "-1" reply is stored as null,
        // the next call asks again.
        if (mPlayerZoneId == null) {
            AdZoneIdTransaction.getAdZoneId(getContext(), UIHelper.isTablet(getContext()),
                    AdZoneIdTransaction.AdType.PLAYER,
                    new AQueryOnCompleteListener<String>() {

                        @Override
                        public void onCompleted(List<String> results) {

                        }

                        @Override
                        public void onCompleted(Object results) {
                            mPlayerZoneId = (String) results;
                            // The reply must be non-null text here; "-1" means no zone and leads
                            // to the banner being hidden.
                            if (mPlayerZoneId.equals("-1")) {
                                mPlayerZoneId = null;
                            }
                            final WebView banner = (WebView) mMiniEpg.findViewById(R.id.streamAdView);
                            if (banner != null) {
                                if (mPlayerZoneId == null) {
                                    Log.e(getClass().getSimpleName(), "Null ZoneID for player banner");
                                    banner.setVisibility(View.GONE);
                                } else {
                                    banner.setVisibility(View.VISIBLE);
                                    // The zone id must be numeric text; Integer.parseInt throws
                                    // otherwise.
                                    final int id = Integer.parseInt(mPlayerZoneId);
                                    if (banner != null) {
                                        // JavaScript is enabled so the page can run and call the
                                        // widthResolver bridge below.
                                        banner.getSettings().setJavaScriptEnabled(true);
                                        // Only openWebpage acts: it opens the URL with an
                                        // ACTION_VIEW intent; the channel and VOD actions do
                                        // nothing.
                                        AdActionWebViewClient.AdActionListener listener = new AdActionWebViewClient.AdActionListener() {

                                            @Override
                                            public void browseToChannel(String id) {

                                            }

                                            @Override
                                            public void openWebpage(String url) {
                                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            }

                                            @Override
                                            public void openVod(String id) {

                                            }

                                            @Override
                                            public void browseToChannel(int name) {

                                            }
                                        };
                                        banner.setWebViewClient(new AdActionWebViewClient(listener) {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                super.onPageFinished(view, url);
                                                // Applied after each page load so the banner starts
                                                // at an initial scale of 101 percent.
                                                banner.setInitialScale(101);
                                            }

                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                // Returning false lets the WebView load navigations
                                                // itself instead of handing them to another app.
                                                return false;
                                            }
                                        });
                                        banner.getSettings().setUseWideViewPort(true);
                                        banner.getSettings().setLoadWithOverviewMode(true);
                                        // Bridge exposed to the page as widthResolver;
                                        // JavascriptInterface methods run off the UI thread, so
                                        // the resize is posted to the banner.
                                        banner.addJavascriptInterface(new Object() {
                                            @JavascriptInterface
                                            public final void setWidth(final int width, final int height) {
                                                Log.i(getClass().getSimpleName(), "Banner resize: " + width + "x" + height);
                                                banner.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        banner.getLayoutParams().width = width;
                                                        banner.getLayoutParams().height = height;
                                                        banner.requestLayout();
                                                    }
                                                });

                                            }
                                        }, "widthResolver");
                                        String content = Utils.getAdBody(Integer.toString(id));
                                        // Loads the ad HTML built for this zone id directly as
                                        // data, then records a banner statistic.
                                        banner.loadDataWithBaseURL("file:///not_used/anyway", content, "text/html", "UTF-8", null);
                                        sendStatistics(new BannerDictionary("player_ad"));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stops the engine; called before a new live stream starts and by the blackout timer.
     */
    public abstract void stopPlayback();

    /**
     * Saves the resume position from the controls' progress and duration under getIdForStopMarker;
     * the V5 manager also receives the playback mode. Modes without an id pass null.
     */
    protected void setStopMarker() {
        if(mStopMarker!=null){
            if (mStopMarker instanceof StopMarkerV5Manager) {
                ((StopMarkerV5Manager) mStopMarker).setStopMarker(mPlaybackMode,getControlsCallback().getProgress(), getControlsCallback().getDuration(), getIdForStopMarker());
            } else {
                mStopMarker.setStopMarker(getControlsCallback().getProgress(), getControlsCallback().getDuration(), getIdForStopMarker());
            }
        }

    }

    /**
     * Resume markers are checked only for VOD and AVOD.
     */
    protected boolean shouldCheckStopMarker() {
        return mPlaybackMode == MODE_VOD || mPlaybackMode == MODE_AVOD;
    }

    /**
     * Creates the mode's overlay when none is attached: VOD, trailer and AVOD share one layout
     * with a scrolling description, replay and recording have their own, and the live channel
     * strip comes from setChannelsView. An attached overlay only gets fresh margins and is brought
     * to the front.
     */
    private void setupMiniEpg() {
        if (mMiniEpg == null || mMiniEpg.getParent() == null) {
            switch (mPlaybackMode) {
                case MODE_TRAILER:
                case MODE_VOD:
                case MODE_AVOD:
                    mMiniEpg = LayoutInflater.from(getContext()).inflate(R.layout.player_vod_layout, this, false);
                    setDescriptionScrolling();
                    break;
                case MODE_REPLAY:
                    mMiniEpg = LayoutInflater.from(getContext()).inflate(R.layout.player_replay_layout, this, false);
                    break;
                case MODE_RECORDING:
                    mMiniEpg = LayoutInflater.from(getContext()).inflate(R.layout.player_recording_layout, this, false);
                    break;
            }
            setMiniEpgMargin();
            addView(mMiniEpg);
        } else {
            setMiniEpgMargin();
            mMiniEpg.bringToFront();
        }
    }

    private void setDescriptionScrolling() {
        TextView description = (TextView) mMiniEpg.findViewById(R.id.vodMovieDescription);
        if (description != null)
            description.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Full width, anchored to the bottom, with margins from setInfoMargins. Example:
     * setInfoMargins(40, 20) gives right margin 40 and bottom margin 20 on the next call.
     */
    private void setMiniEpgMargin() {
        LayoutParams miniEpgParameters = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        miniEpgParameters.addRule(ALIGN_PARENT_BOTTOM);
        miniEpgParameters.rightMargin += mInfoBoxMarginRight;
        miniEpgParameters.bottomMargin += mInfoBoxMarginBottom;
        Log.d(getClass().getSimpleName(), "Margins: " + mInfoBoxMarginRight + ", " + mInfoBoxMarginBottom);
        mMiniEpg.setLayoutParams(miniEpgParameters);
    }

    private void setupChannelEpg() {
        mNowLabels = (ViewGroup) mMiniEpg.findViewById(R.id.streamNow);
    }

    /**
     * mLoading must exist, so setupVideoView has to run first; showing also brings the spinner in
     * front of the video and overlay.
     */
    protected void showLoading(boolean show) {
        Log.i(getClass().getSimpleName(), "Loading " + (show ? "shown" : "hidden") + "!");
        if (show) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.bringToFront();
            mLoading.requestLayout();
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks into the hosting screen: navigation visibility, EPG and channel requests, closing,
     * and the favourite, subtitle, bookmark and recording icons.
     */
    public interface NavListener {
        public void durationAvailable(long mStreamDuration2);

        public boolean isNavigationShown();

        void showNavigation(boolean mirror);

        public void requestEpgUpdate(long mChannelId);

        public void closePlayer();

        public void getChannels();

        public void setFav(boolean isFav);

        public void setSubs(boolean b);

        public void showDelayedNetworkMessage();

        public void setEnableSubs(boolean enableSubs);

        public void hideBookmarkAndFavIcon();

        void setRecIcon(boolean b);
    }

    /**
     * Only stored; takes effect the next time setMiniEpgMargin runs.
     */
    public void setInfoMargins(int right, int bottom) {
        this.mInfoBoxMarginRight = right;
        this.mInfoBoxMarginBottom = bottom;
    }

    protected void adjustMiniEpg() {
        if (mMiniEpg != null) {
            mMiniEpg.bringToFront();
        }
    }

    /**
     * The first call creates the subtitle view, adds it over the player and starts loading
     * subtitles for the VOD item; later calls only show or hide that view. Both the view and the
     * loader take their time from the engine's progress. A successful load enables subtitles and
     * applies the requested visibility; an error disables them.
     */
    public void toggleDownloadSubs(final boolean visible) {
        mNavListener.setSubs(visible);
        if (mSubtitles != null) {
            getSubtitlesView().setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        } else {
            SubtitleView subs = new SubtitleView(getContext());
            subs.setTimerCallback(new SubtitleView.SubtitleUpdateTimer() {

                @Override
                public long getCurrentTime() {
                    return getControlsCallback().getProgress();

                }
            });
            setSubtitles(subs);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            addView(subs, layoutParams);
            SubtitleHandler sub = new SubtitleHandler(getVodItem(),
                    new SubtitleHandler.SubtitleCallback() {
                        @Override
                        public void onSubsLoaded(String file) {

                            Subtitles subs = new Subtitles(file);
                            Log.i("Subtitles", "Subtitles load OK");
                            getSubtitlesView().setSubtitles(subs);
                            mNavListener.setEnableSubs(true);
                            mNavListener.setSubs(visible);
                        }


                        @Override
                        public void onSubsError(String error) {
                            mNavListener.setSubs(false);
                            mNavListener.setEnableSubs(false);
                        }

                        @Override
                        public long getCurrentPosition() {
                            return getControlsCallback().getProgress();
                        }
                    }

            );
            sub.getSubtitles(getContext());
        }
    }

    /**
     * Clears program and VOD data, stores the recording and plays only after the recording
     * settings arrive: missing overlaps default to 0 and trick play to true. The overlay is
     * refreshed if it exists.
     */
    public void playRecording(MediaUrl url, RecordingItem item) {
        removeCallbacks(mHideNav);
        mProgram = null;
        mVodItem = null;
        mRecordingItem = item;
        RecordingsManager.getRecordingSettings(getContext(), new AQueryOnCompleteListener<Integer>() {
            @Override
            public void onCompleted(Object results) {
                JSONObject res = (JSONObject) results;
                mRecordingItem.mStartOverlap = res.optInt("startOverlap");
                mRecordingItem.mEndOverlap = res.optInt("endOverlap");
                mRecordingItem.mTrickPlay = res.optBoolean("trickPlay", true);
                playUrl(url);
                if (mMiniEpg != null) {
                    updateRecordingInfo();
                }
            }

            @Override
            public void onCompleted(List<Integer> results) {

            }
        });

    }

    public static boolean guessIfWebPlayer(String url) {
        return url == null ? false : !(url.endsWith(".wmv") || url.endsWith(".avi") || url.endsWith(".mp4")
                || url.contains(".mp4?") || url.endsWith(".ts") || url.contains(".m3u8") || url.contains("/manifest")
                || url.startsWith("rtsp://"));

    }

    public SubtitleView getSubtitlesView() {
        return mSubtitles;
    }

    public void setSubtitles(SubtitleView subtitles) {
        this.mSubtitles = subtitles;
    }

    /**
     * Stores only whether a network error should be shown later.
     */
    public void setNetworkState(boolean connected) {
        mShouldDelayedShowNetworkError = !connected;
    }

    /**
     * Key for resume positions: the VOD id for VOD and AVOD, "stationId&&startTime" for recordings
     * (station 42 starting at 1000 gives "42&&1000"), null for other modes or missing items.
     */
    protected String getIdForStopMarker() {
        String id = null;
        switch (mPlaybackMode) {
            case MODE_AVOD:
            case MODE_VOD:
                if (mVodItem != null)
                    id = mVodItem.getId();
                break;
            case MODE_RECORDING:
                if (mRecordingItem != null)
                    id = mRecordingItem.mStationId + "&&" + mRecordingItem.mStartTime;
                break;
        }
        return id;
    }

    /**
     * Hands the current content to a TV device, also triggered by a vertical swipe: VOD types send
     * id, first deal name if any, duration and progress; replay sends channel and start; live
     * sends the channel; recordings send station, start, duration and progress.
     */
    public void watchOnTv() {
        String deal = null;
        switch (mPlaybackMode) {
            case MODE_VOD:
            case MODE_TRAILER:
            case MODE_AVOD:
                if (mVodItem != null) {
                    boolean tvOnly = mVodItem.getDeals().size() > 0;
                    deal = tvOnly ? mVodItem.getDeals().get(0).getName() : null;
                    // The VOD duration is treated as minutes: 90 gives 90 * 60 * 1000 = 5400000
                    // ms.
                    long duration = Long.valueOf(mVodItem.getDuration()) * 60 * 1000;
                    DevicesManagement.WatchOnTvVOD(getContext(), mVodItem.getId(), deal, duration, false, String.valueOf(getControlsCallback().getProgress()));
                }
                break;
            case MODE_REPLAY:
                if (mProgram != null) {
                    DevicesManagement.WatchOnTvReplay(getContext(), mProgram.channelId, mProgram.nowStart);
                }
                break;
            case MODE_TV_CHANNEL:
                if (mProgram != null) {
                    DevicesManagement.WatchOnTvStationId(getContext(), mProgram.channelId);
                }
                break;
            case MODE_RECORDING:
                if (mRecordingItem != null) {
                    DevicesManagement.WatchOnTvRecording(getContext(), mRecordingItem.mStationId, mRecordingItem.mStartTime, mRecordingItem.mDuration, false, getControlsCallback().getProgress());
                }
                break;
        }
    }

    public boolean isLockPlayback() {
        return mPlayBackLock;
    }

    public void lockPlayback() {
        mPlayBackLock = true;
    }

    public void unLockPlayback() {
        mPlayBackLock = false;
    }

    /**
     * Changes tap, auto-hide, castability and URL request behaviour; set it before playChannel.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    protected boolean hasBlackouts() {
        return mHasBlackouts;
    }

    public Runnable getHideNavRunnable() {
        return mHideNav;
    }

    public abstract ArrayList<StreamIndex> getAvailableStreams();

    /**
     * Opens the stream choice dialog only while playing, listing getAvailableStreams with this
     * player passed in.
     */
    public void toggleSettings() {
        if (isPlaying()) {
            AlertDialog dialog = DubsAndSubsHandler.createDialog(getContext(), getAvailableStreams(), this);
            dialog.show();
        }
    }

    /**
     * Now/next EPG entry for one channel, with times in epoch milliseconds as passed to Date;
     * isFav is the flag that the Favored methods read and flip.
     */
    public static class Program implements FavouriteManager.Favored {
        public long channelId;
        public String channelName;
        public int channelNumber;

        public String nowTitle;
        public long nowStart;
        public long nowEnd;
        public String nowLocId;
        public String nowThumb;
        public String nextTitle;
        /**
         * Start of the next program; setProgram schedules the EPG refresh at this time and
         * updateMiniEpg uses it as the end of the current one.
         */
        public long nextStart;
        public long nextEnd;
        public boolean isFav;
        public String genre;
        public int minAge;


        public String toString() {
            return "Program " + hashCode() + " nowTitle: " + nowTitle + ", nextTitle: " + nextTitle + ", channelName: " + channelName;
        }


        @Override
        public boolean isFavored() {
            return isFav;
        }

        @Override
        public void negateFavored() {
            isFav = !isFav;
        }
    }

    /**
     * Recording metadata for playRecording; the overlap and trick-play fields are filled from the
     * server settings before play.
     */
    public static class RecordingItem {
        /**
         * Key for the start time of the recording (in ms.)
         */
        public static final String EXTRA_START_TIME = "tr.ixvoza.app.playback.recording.EXTRA_START_TIME";
        /**
         * Key for the end time of the recording (in ms.)
         */
        public static final String EXTRA_END_TIME = "tr.ixvoza.app.playback.recording.EXTRA_END_TIME";
        /**
         * Key for the minimum age of the recording
         */
        public static final String EXTRA_MIN_AGE = "tr.ixvoza.app.playback.recording.EXTRA_MIN_AGE";
        /**
         * Key for the expiry time of the recording (in ms.)
         */
        public static final String EXTRA_EXPIRY = "tr.ixvoza.app.playback.recording.EXTRA_AVAILABLE";
        /**
         * Key for the duration of the recording
         */
        public static final String EXTRA_DURATION = "tr.ixvoza.app.playback.recording.EXTRA_DURATION";

        /**
         * Key for the channel name
         */
        public static final String EXTRA_CHANNEL_NAME = "tr.ixvoza.app.playback.recording.EXTRA_CHANNEL_NAME";

        /**
         * Key for the title of the program
         */
        public static final String EXTRA_TITLE = "tr.ixvoza.app.playback.recording.EXTRA_TITLE";

        /**
         * Key for the ID of the station that is recording
         */
        public static final String EXTRA_STATION_ID = "tr.ixvoza.app.playback.recording.EXTRA_STATION_ID";

        /**
         * Key for the URL of the recording
         */
        public static final String EXTRA_URL = "tr.ixvoza.app.playback.recording.EXTRA_URL";

        /**
         * Duration of the recording
         */
        public long mDuration;
        /**
         * Start of the recording in ms; also part of the stop-marker id.
         */
        public long mStartTime;
        public long mEndTime;
        /**
         * Expiry time in ms; getNumDaysAvailable counts days up to it.
         */
        public long mExpiryTime;
        public int mMinAge;
        public boolean mTrickPlay;
        public long mStartOverlap;
        public long mEndOverlap;
        public String mChannelName;
        public String mTitle;
        public long mStationId;
    }

    /**
     * Invoked by playChannel when a subscribed channel fails Channel.shouldEnableChannel.
     */
    public interface WrongConnectionTypeCallback {
        public void call();
    }

    public void setWrongConnectionTypeCallback(WrongConnectionTypeCallback wrongConnectionTypeCallback) {
        this.mWrongConnectionTypeCallback = wrongConnectionTypeCallback;
    }

    public boolean ismUserHaveTvEverywhere() {
        return mUserHaveTvEverywhere;
    }

    public void setmUserHaveTvEverywhere(boolean mUserHaveTvEverywhere) {
        this.mUserHaveTvEverywhere = mUserHaveTvEverywhere;
    }

    /**
     * Sends a GET to the URI; on an error response it shows a dialog whose text depends on the
     * HTTP status (403, 404 or any other) and whose OK button closes the player. A successful
     * response is ignored.
     */
    public void checkForRequestHttpStatus(String mUri)
    {
       ServerRequestHelper.ListenerResponseError errorResponse =new ServerRequestHelper.ListenerResponseError()
        {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error)
            {
                String textmsg="";

                final ThemedAlertDialog dialog = new ThemedAlertDialog(getContext());
                dialog.setCanceledOnTouchOutside(false);
                String brandName = getContext().getString(R.string.brand_name);
                dialog.setTitle(brandName);
                switch (error.getStatusCode())
                {
                    case 403:
                        textmsg = getContext().getString(R.string.error_goeblicking);
                        break;
                    case 404:
                        textmsg = getContext().getString(R.string.error_not_found);
                        break;
                    default:
                        textmsg = getContext().getString(R.string.error_to_play);
                        break;

                }
                dialog.setMessage(textmsg);

                dialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                if (mNavListener != null) {
                                    mNavListener.closePlayer();
                                }
                            }
                        });
                dialog.show();
            }

        };

       ServerRequestHelper.ListenerResponseSuccess<String> success=new ServerRequestHelper.ListenerResponseSuccess<String>()
       {

           @Override
           public void onResponse(String response)
           {


           }
       };


        ServerRequestHelper.requestGetForString(getContext(), mUri, true, success, errorResponse);
    }


}
