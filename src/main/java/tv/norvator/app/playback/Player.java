/*
 * Base Android view for a media player that covers live channels, VOD, trailers, replay, catchup
 * and AVOD, while concrete subclasses supply the actual decoder through playUrl, togglePause,
 * stopPlayback and the controls callback. For live channels it reads the channel row from the EPG
 * content provider, checks subscription and blackouts and fetches and redirect-resolves the stream
 * URL on a background task before handing it to playUrl. mPlaybackMode is the shared switch: it
 * picks which overlay layout setupMiniEpg inflates, which item (mProgram, mVodItem or
 * mCatchupItem) the overlay and statistics read, and whether stop markers are used. setMode and
 * the matching item should be set before setupVideoView, because the overlay and loading spinner
 * do not exist until it runs. Playback statistics form a session keyed by a random UUID: a play
 * event on first real start, pause/play events, a "playing" heartbeat every five minutes, and an
 * end event that closes the session.
 */
package tv.norvator.app.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.activities.tablet.WebPageActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Channel;
import app.norvator.tv.online.ds.network.AdActionWebViewClient;
import app.norvator.tv.online.ds.network.RedirectResolver;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.statistics.BannerDictionary;
import tv.norvator.app.statistics.PlayDictionary;
import tv.norvator.app.statistics.PlayerActionDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.statistics.ZapDictionary;
import tv.norvator.app.transactions.AdZoneIdTransaction;
import tv.norvator.app.transactions.BlackoutTransaction;
import tv.norvator.app.transactions.StopMarkerTransaction;
import tv.norvator.app.transactions.StreamUrlTransaction;
import tv.norvator.app.ui.StopMarkerDialog;
import tv.norvator.app.ui.ThemedAlertDialog;
import tv.norvator.app.views.HorizontalListView;
import tv.norvator.app.views.PlayerControls;
import tv.norvator.app.views.SubtitleView;

/**
 * Subclasses obtain video, controls and pause handling through the abstract methods below;
 * everything else (overlay, zapping, statistics, ads, stop markers, subtitles, offer dialogs)
 * lives here.
 */
public abstract class Player extends RelativeLayout {
    /**
     * Intent keys and action names shared with the activities that start the player.
     */
    public static final String INTENT_EXTRA_MODE = "tr.ixvoza.app.playback.INTENT_EXTRA_MODE";
    public static final String INTENT_ACTION_PLAY = "tr.ixvoza.app.playback.INTENT_ACTION_PLAY";
    public static final String STATION_ID = "tr.ixvoza.app.playback.CHANNEL_ID";
    public static final String CATCHUP_STREAM = "tr.ixvoza.app.playback.CATCHUP_STREAM";
    public static final String PROGRAM_LOC_ID = "tr.ixvoza.app.playback.PROGRAM_LOC_ID";
    public static final String REPLAY_STREAM = "tr.ixvoza.app.playback.REPLAY_STREAM";
    public static final String VOD_ID = "tr.ixvoza.app.playback.VOD_ID";
    /**
     * Values for mPlaybackMode; the -1 default matches none of them, so canSendPlayerStats returns
     * false and no overlay layout is chosen until setMode is called.
     */
    public static final int MODE_TV_CHANNEL = 0;
    public static final int MODE_VOD = 1;
    public static final int MODE_TRAILER = 2;
    public static final int MODE_REPLAY = 3;
    public static final int MODE_CATCHUP = 4;
    public static final int MODE_AVOD = 5;
    /**
     * Milliseconds the overlay stays visible after the last touch-up or showNavigation(true)
     * before mHideNav hides it.
     */
    protected static final int NAV_DELAY = 5000;
    /**
     * Fixed view id for the loading spinner, so setupVideoView can find and remove the previous
     * spinner before adding a new one.
     */
    protected static final int PROGRESS_BAR_ID = 1045;
    /**
     * Only PLAYER_DEFAULT is accepted by getPlayer; any other value, including PLAYER_PRIMETIME,
     * makes it throw.
     */
    public static final int PLAYER_DEFAULT = 0;
    public static final int PLAYER_PRIMETIME = 1;

    /**
     * Host that owns the surrounding navigation UI; most calls on it are guarded by a null check,
     * so the player works without one but skips EPG refreshes and favourite updates.
     */
    protected NavListener mNavListener;
    /**
     * Station id of the channel now playing; playChannel writes it only after a stream URL has
     * been obtained, so a failed or blocked switch keeps the previous id.
     */
    protected long mChannelId;
    protected int mPlaybackMode = -1;
    protected String mReplayStream = null;
    /**
     * Assigned in setChannelsView from the TV overlay; setChannels dereferences it, so the host
     * must call setChannels only after the channel overlay has been filled.
     */
    protected HorizontalListView mChannelList;
    /**
     * Group of the now/next labels, found only in the TV channel layout by setupChannelEpg;
     * updateMiniEpg relies on it.
     */
    private ViewGroup mNowLabels;
    protected Program mProgram;
    protected CatchupItem mCatchupItem;
    protected VodItem mVodItem;
    /**
     * Overlay view inflated by setupMiniEpg for the current mode; it is null until setupVideoView
     * runs, which is why setProgram and playVod check it first.
     */
    private View mMiniEpg;
    private ProgressBar mMiniEpgProgress;
    /**
     * Posted with NAV_DELAY to auto-hide the overlay; the isNavigationShown check keeps it from
     * running a fade-out when the navigation is already hidden.
     */
    protected final Runnable mHideNav = new Runnable() {
        @Override
        public void run() {
            if (mNavListener != null && mNavListener.isNavigationShown()) {
                showNavigation(false);
            }
        }
    };
    /**
     * Runs right after a channel or replay starts and again at the next program's start time
     * (scheduled by setProgram); it asks the host for fresh EPG data for mChannelId. The zap
     * statistic is sent at most once per user switch because the flag is cleared here. zapChannel
     * sets mShouldSendStats after playChannel returns, but the URL task's onPostExecute runs later
     * on the main thread, so the flag is already true when this runs.
     */
    protected final Runnable mProgramUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNavListener != null) {
                Log.i(getClass().getSimpleName(), "Requesting miniEPG update");
                mNavListener.requestEpgUpdate(mChannelId);

                if (mShouldSendStats) {
                    StatisticsManager.getInstance(getContext()).publishEvent(new ZapDictionary(mProgram.channelName, mProgram.nowTitle));
                    mShouldSendStats = false;
                }
            }
        }
    };
    /**
     * Cached ad zone id; after the first successful fetch, setAd returns it without another
     * network request.
     */
    private String mPlayerZoneId;
    /**
     * Turns taps into overlay toggles and horizontal flings into channel zaps.
     */
    private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Thresholds in pixels (distance, off-axis drift) and pixels per second (velocity) used by
        // onFling.
        public static final int SWIPE_MIN_DISTANCE = 50;
        public static final int SWIPE_MAX_OFF_PATH = 300;
        public static final int SWIPE_THRESHOLD_VELOCITY = 10;

        // Removing and re-adding the overlay makes it the last child, so it is drawn above the
        // video before the toggle.
        @SuppressLint("NewApi")
        public boolean onSingleTapUp(MotionEvent e) {
            if (mNavListener != null) {
                Player.this.removeView(mMiniEpg);
                Player.this.addView(mMiniEpg);

                Player.this.showNavigation(mNavListener.isNavigationShown() == false);

                return true;
            }
            return false;
        }

        // Returning true reports the down event as handled; a view that feeds this detector from
        // onTouchEvent needs that to keep getting the rest of the gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        // A finger moving left zaps to the next higher channel number and moving right zaps lower,
        // whatever the log labels say. Example: start x 400, end x 300, vertical drift 20,
        // velocityX -800: 400 - 300 = 100 > 50 and 800 > 10, so zapChannel(1) runs. A vertical
        // drift above 300 rejects the fling before any horizontal test.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            boolean result = false;

            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i(getClass().getSimpleName(), "Swipe right");
                    Player.this.zapChannel(1);
                    result = true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i(getClass().getSimpleName(), "Swipe left");
                    Player.this.zapChannel(-1);

                    result = true;
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    };
    protected GestureDetector mGestureDetector;
    /**
     * Created in the constructor on the constructing thread's Looper; setProgram posts the EPG
     * refresh on it.
     */
    protected Handler mHandler;

    /**
     * Task managers come from the caller and run the ad, stop-marker read and stop-marker write
     * tasks.
     */
    protected SafeAsyncTaskManager<Void> mTaskManagerVoid;
    protected SafeAsyncTaskManager<String> mTaskManagerString;

    // Random session id for player statistics
    private String mUUIDString = null;
    /**
     * True once the "play" event of the current statistics session has been sent, so
     * onPlaybackReallyStarted sends it only once; sendPlayerEndStatistics resets it.
     */
    private boolean mIsPlayerInitialized = false;

    /**
     * Account-page token and base URL, filled by setUrl from the server response and read by
     * redirectToMyAccountPage to build the page URL.
     */
    private String mToken;
    private String mBaseUrl;
    /**
     * Starts false, so zapping is refused until the first stream reports that it really started.
     */
    private boolean mCanZap = false;
    /**
     * Set after a user-driven switch (swipe or channel-list click) so mProgramUpdateRunnable
     * publishes one zap event.
     */
    private boolean mShouldSendStats = false;
    /**
     * Set before a user-driven switch so the end event of the old session goes out once the new
     * stream URL has been resolved or the user leaves through the offer page.
     */
    protected boolean mSendEndStat = false;

    /**
     * Now/next EPG snapshot for one channel; times are epoch milliseconds, compared with
     * System.currentTimeMillis and formatted through Date. isWebcamOrRadio makes updateMiniEpg
     * show only the channel name.
     */
    public static class Program implements FavouriteManager.Favored {
        public String channelIconUrl;
        public long channelId;
        public long realChannelId;
        public String channelName;
        public String nowTitle;
        public int channelNumber;
        public String nextTitle;
        public long nowStart;
        public long nextStart;
        public long nextEnd;
        public String streamId;
        public String nowLocId;
        public long nowEnd;
        public boolean isFav;
        public String nowThumb;
        public String genre;
        public boolean isWebcamOrRadio;

        @Override
        public String toString() {
            return "Program " + hashCode() + " nowTitle: " + nowTitle + ", nextTitle: " + nextTitle + ", channelID: " + realChannelId + ", channelName: " + channelName;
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
     * VOD or AVOD title; id keys statistics and stop markers, playlistId is used only for AVOD
     * statistics, and url is what playVod hands to playUrl.
     */
    public static class VodItem implements FavouriteManager.Favored {
        public String id;
        public String coverUrl;
        public String title;
        public String description;
        public String actors;
        public long duration;
        public String url;
        public String available;
        public String subsLang;
        public boolean isFav;
        public String playlistId;

        public static final String EXTRA_ID = "tr.ixvoza.app.playback.vod.EXTRA_ID";
        public static final String EXTRA_COVER = "tr.ixvoza.app.playback.vod.EXTRA_COVER";
        public static final String EXTRA_TITLE = "tr.ixvoza.app.playback.vod.EXTRA_TITLE";
        public static final String EXTRA_DESCRIPTION = "tr.ixvoza.app.playback.vod.DESCRIPTION";
        public static final String EXTRA_ACTORS = "tr.ixvoza.app.playback.vod.EXTRA_ACTORS";
        public static final String EXTRA_DURATION = "tr.ixvoza.app.playback.vod.DURATION";
        public static final String EXTRA_AVAILABLE = "tr.ixvoza.app.playback.vod.EXTRA_AVAILABLE";
        public static final String EXTRA_TRAILER_URL = "tr.ixvoza.app.playback.vod.EXTRA_TRAILER_URL";
        public static final String EXTRA_URL = "tr.ixvoza.app.playback.vod.EXTRA_URL";
        public static final String EXTRA_SUBTITLES = "tr.ixvoza.app.playback.vod.SUBTITLES";
        public static final String EXTRA_IS_FAV = "tr.ixvoza.app.playback.vod.IS_FAV";
        public static final String EXTRA_PLAYLIST = "tr.ixvoza.app.playback.vod.PLAYLIST";
        public static String EXTRA_AVOD = "tr.ixvoza.app.playback.vod.AVOD";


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
     * AQuery bound to this view; used for the VOD cover and the overlay fade animations.
     */
    protected AQuery aq = new AQuery(this);
    /**
     * True while IsPlayingCountdownTimer is running, so start and cancel are each called at most
     * once per state change.
     */
    private boolean mIsCounting;

    /**
     * Factory for concrete players; only PLAYER_DEFAULT builds one, any other value throws
     * IllegalArgumentException.
     */
    public static Player getPlayer(
            int playerType,
            Context ctx,
            SafeAsyncTaskManager<Void> taskManagerVoid,
            SafeAsyncTaskManager<String> taskManagerString) {

        switch (playerType) {
            case PLAYER_DEFAULT:
                return new DefaultPlayer(ctx, taskManagerVoid, taskManagerString);
        }
        throw new IllegalArgumentException("Wrong player given in parameter! Use on of the PLAYER_* values.");
    }

    /**
     * Catchup programme shown by updateCatchup; duration is inserted into the R.string.minutes
     * text and id is sent as the statistics id in MODE_CATCHUP.
     */
    public static class CatchupItem implements FavouriteManager.Favored {
        public String title;
        public String id;
        public int duration;
        public String genres;
        public String channelName;
        public boolean isFav;
        public long airdate;

        public static final String EXTRA_ID = "tr.ixvoza.app.playback.catchup.ID";
        public static final String EXTRA_TITLE = "tr.ixvoza.app.playback.catchup.EXTRA_TITLE";
        public static final String EXTRA_DURATION = "tr.ixvoza.app.playback.catchup.DURATION";
        public static final String EXTRA_GENRES = "tr.ixvoza.app.playback.catchup.GENRES";
        public static final String EXTRA_AIRDATE = "tr.ixvoza.app.playback.catchup.AIRDATE";
        public static final String EXTRA_CHANNEL_NAME = "tr.ixvoza.app.playback.catchup.CHANNEL_NAME";
        public static final String EXTRA_FAVOURITE = "nl.streamgroup.m7iptv.playback.catchup.FAVOURITE";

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
     * Inflates the shared player layout into this view. new Handler() binds to the current
     * thread's Looper, so the player has to be built on a thread that has one, normally the main
     * thread.
     */
    public Player(Context context, AttributeSet attrs, int defStyle,
                     SafeAsyncTaskManager<Void> taskManagerVoid,
                     SafeAsyncTaskManager<String> taskManagerString) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.player_layout, this, true);

        mHandler = new Handler();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

        //initialize SafeAsyncTaskManager
        mTaskManagerVoid = taskManagerVoid;
        mTaskManagerString = taskManagerString;
    }

    /**
     * Closes the statistics session first, then saves the playback position as a stop marker;
     * setStopMarker only sends it in VOD or AVOD mode.
     */
    public void onPause() {
        onPlaybackComplete();
        setStopMarker(getControlsCallback().getProgress());
    }

    /**
     * May return null; isPlaying treats null as not playing. Its getProgress value, in
     * milliseconds, drives stop markers and subtitles.
     */
    public abstract PlayerControls.ControlsCallback getControlsCallback();

    /**
     * Starts the subclass's decoder on a resolved stream URL.
     */
    public abstract void playUrl(String url);

    /**
     * Hook called at the end of setProgram, after the overlay has been refreshed and the next EPG
     * update has been scheduled.
     */
    public abstract void onSetProgram(Program program);

    /**
     * Switches to a live channel. It reads the channel row, works out the row's index for the
     * channel-list highlight, and then decides in a background task between blackout, not
     * subscribed, unavailable or a playable URL. Only the last case stops the current stream and
     * starts the new one. If no row matches the station id, or the row has no stream id, no task
     * starts.
     */
    @SuppressLint("NewApi")
    public void playChannel(long stationId) {
        // Zapping stays blocked from here until onPlaybackReallyStarted, a blackout, a missing
        // subscription, or a failed URL fetch sets mCanZap back to true. This stops a second
        // swipe from starting another
        // load while this one is in flight.
        mCanZap = false;
        // Cancels any pending auto-hide so the navigation stays up while the new channel loads.
        removeCallbacks(mHideNav);
        if (mNavListener != null) {
            mNavListener.showNavigation(true);
        }

        Cursor c = getContext().getContentResolver().query(
                EpgDataAccess.CONTENT_CHANNELS_URI,
                new String[]{
                        "stationId",
                        "channelName",
                        "flags",
                        "channelIdForStreamUrl",
                        "playable"
                }, "stationId = ?", new String[]{stationId+""}, null
        );

        if (c.moveToFirst()) {
            // Scans the whole channel table in the provider's order to find the row index of this
            // station. That index, not the station id, is given to the list adapter. Example: the
            // station in the third row gives position 2; if it is absent, position stays 0.
            Cursor cChannels = getContext().getContentResolver().query(
                    EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null
            );

            long position = 0;
            if (cChannels.moveToFirst()) {
                for (int i = 0; i < cChannels.getCount(); i++) {
                    cChannels.moveToPosition(i);
                    if (cChannels.getLong(cChannels.getColumnIndex("stationId")) == stationId) {
                        position = i;
                        break;
                    }
                }
            }
            cChannels.close();
            final long channelPosition = position;

            Log.d("DefaultPlayer", "Channel to be played: " + c.getString(c.getColumnIndex("channelName")));
            final int flags = c.getInt(c.getColumnIndex("flags"));
            final String channelName = c.getString(c.getColumnIndex("channelName"));
            final String streamId =
                    c.getString(c.getColumnIndex("channelIdForStreamUrl"));
            final String[] stationIds = new String[] {c.getString(c.getColumnIndex("stationId"))};

            // Bit 0 of playable marks a subscription: playable 3 gives 3 & 1 = 1 (subscribed),
            // playable 2 gives 0 (offer dialog). zapChannel only picks rows with playable > 2.
            int playable = c.getInt(c.getColumnIndex("playable"));
            boolean userSubscribed = (playable & 1) > 0;

            // When the channel is disabled by its flags, no transaction is built; the task then
            // returns null with no error, which ends in the "channel unavailable" toast.
            boolean canPlay = Channel.shouldEnableChannel(getContext(), flags);
            final StreamUrlTransaction trans = canPlay ?
                    new StreamUrlTransaction(getContext(), streamId, 0L) : null;

            final boolean hasBlackouts = Channel.hasBlacklist(flags);
            final boolean subscribed = userSubscribed;
            if (streamId != null) {
                new AsyncTask<StreamUrlTransaction, Void, String>() {

                    // Written in doInBackground and read in onPostExecute; AsyncTask makes
                    // background writes visible to onPostExecute on the main thread.
                    private String error;
                    private long blackoutEnd;

                    @Override
                    protected String doInBackground(StreamUrlTransaction... params) {
                        try {
                            // Subscription is checked before any network call, so an unsubscribed
                            // channel never triggers a blackout or stream-URL request.
                            if (!subscribed) {
                                error = "tv-norvator-app-NOT_SUBSCRIBED";
                                return null;
                            }
                            if (params[0] != null) {
                                if (hasBlackouts) {
                                    BlackoutTransaction bt = new BlackoutTransaction(stationIds);
                                    // A positive return is the blackout end time in epoch
                                    // milliseconds, later shown in the dialog; 0 or less means the
                                    // channel is not blacked out.
                                    blackoutEnd = BlackoutTransaction.isBlackedOut(bt.execute(), 0);
                                    if (blackoutEnd > 0) {
                                        error = "tv-norvator-app-BLACKOUT";
                                        return null;
                                    }
                                }
                                String s = params[0].execute();
                                try {
                                    // Follows redirects so the decoder gets the final URL; if
                                    // resolving fails, the unresolved URL is played instead.
                                    return RedirectResolver.getRedirectUrl(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return s;
                                }
                            }
                        } catch (NetworkUnavailableException e) {
                            Log.e("DefaultPlayer", "Stream URL fetch failed! NetworkUnavailableException");
                            e.printStackTrace();
                        } catch (NotLoggedInException e) {
                            Log.e("DefaultPlayer", "Stream URL fetch failed! NotLoggedInException");
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // Errors are checked before the result because both error paths return
                        // null, which would otherwise look like a plain fetch failure. On these
                        // two paths the previous stream is not stopped.
                        if ("tv-norvator-app-BLACKOUT".equals(error)) {
                            //blackout
                            showBlackoutDialog(blackoutEnd, channelName);
                            mCanZap = true;
                        } else if ("tv-norvator-app-NOT_SUBSCRIBED".equals(error)) {
                            //not subscribed
                            showBuyOfferDialog(channelName);
                            mCanZap = true;
                        } else if (result != null) {
                            // The old session's end event is sent before stopPlayback, while the
                            // previous program is still current, so it is reported against that
                            // program.
                            if(mSendEndStat) {
                                sendPlayerEndStatistics();
                                mSendEndStat = false;
                            }

                            stopPlayback();
                            mVodItem = null;

                            if (stationId == -1) {
                                Log.e(getClass().getSimpleName(), "Tried to play empty channel");
                            } else {
                                mChannelId = stationId;
                                if (mChannelList != null) {
                                    PlayerChannelsAdapter adapter = (PlayerChannelsAdapter) mChannelList.getAdapter();
                                    if (adapter != null) {
                                        adapter.setSelection(channelPosition);
                                    }
                                }
                                playUrl(result);
                                // Run at once so the host fetches the new channel's EPG and a
                                // pending zap statistic is published.
                                mProgramUpdateRunnable.run();
                            }
                        } else {
                            Log.e("DefaultPlayer", "Stream URL fetch failed! result is NULL");
                            Toast.makeText(getContext(), R.string.channel_unavailable, Toast.LENGTH_SHORT).show();
                            mCanZap = true;
                        }
                    }
                }.execute(trans);
            }
        }
        c.close();
    }

    /**
     * Plays a ready-made replay URL directly: no subscription or blackout checks, and mCanZap is
     * left as it is.
     */
    public void playReplay(String streamUrl) {
        removeCallbacks(mHideNav);
        if (mNavListener != null) {
            mNavListener.showNavigation(true);
        }
        mProgramUpdateRunnable.run();
        playUrl(streamUrl);
    }

    /**
     * Clears the live program so mode-dependent code reads mVodItem. The overlay is refreshed only
     * if it already exists, and a trailer or movie play event is published before playback starts.
     */
    public void playVod(VodItem vod, boolean trailer) {
        mProgram = null;
        mVodItem = vod;
        if (mMiniEpg != null) {
            updateVodInfo();
        }
        if(trailer) {
            StatisticsManager.getInstance(getContext()).
                    publishEvent(new PlayDictionary("playTrailer", vod.id));
        } else {
            StatisticsManager.getInstance(getContext()).
                    publishEvent(new PlayDictionary("movie", vod.id));
        }
        playUrl(vod.url);
    }

    public int getMode() {
        return mPlaybackMode;
    }

    public void setMode(int mode) {
        mPlaybackMode = mode;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long stationId) {
        mChannelId = stationId;
    }

    /**
     * Closes the player only when nothing is playing, so an error while an older stream still runs
     * leaves that stream on screen.
     */
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.playback_error, Toast.LENGTH_SHORT).show();
        showLoading(false);
        if (!isPlaying()) {
            quitPlayer();
        }
    }

    public void setReplayStream(String stream) {
        mReplayStream = stream;
    }

    public String getReplayStream() {
        return mReplayStream;
    }

    public abstract boolean togglePause();

    /**
     * Pausing publishes "pause" and stops the heartbeat; resuming publishes "play" and restarts
     * it, so the next "playing" event comes a full five minutes after the resume. Nothing happens
     * while the mode's item is missing.
     */
    public void onPlaybackPaused(boolean pauseOn) {
        if (canSendPlayerStats()) {
            if (pauseOn) {
                StatisticsManager.getPlayerInstance(this.getContext()).publishEvent(getPlayerActionForStats("pause", mUUIDString));
                if(mIsCounting) {
                    IsPlayingCountdownTimer.cancel();
                    mIsCounting = false;
                }

            } else {
                StatisticsManager.getPlayerInstance(this.getContext()).publishEvent(getPlayerActionForStats("play", mUUIDString));
                if(!mIsCounting) {
                    IsPlayingCountdownTimer.start();
                    mIsCounting = true;
                }
            }
        }
    }

    public abstract void stopPlayback();

    /**
     * Called by the subclass once frames actually play; it unblocks zapping, opens a session id if
     * none exists, sends "play" only for the first start of the session and starts the heartbeat.
     */
    public void onPlaybackReallyStarted() {
        mCanZap = true;
        if (canSendPlayerStats()) {
            if (mUUIDString == null) {
                generateUUIDString();
            }

            if (!mIsPlayerInitialized) {
                StatisticsManager.getPlayerInstance(this.getContext()).publishEvent(getPlayerActionForStats("play", mUUIDString));
                mIsPlayerInitialized = true;
            }

            if (!mIsCounting) {
                IsPlayingCountdownTimer.start();
                mIsCounting = true;
            }
        }
    }

    /**
     * Exceptions are logged and swallowed so lifecycle callers such as onPause still go on to save
     * the stop marker.
     */
    public void onPlaybackComplete() {
        try {
            if(canSendPlayerStats()) {
                sendPlayerEndStatistics();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an open session. Otherwise it sends "end", clears the session id and
     * play flag (so the next real start opens a new session with a new UUID) and stops the
     * heartbeat.
     */
    private void sendPlayerEndStatistics() {
        if (mUUIDString != null) {
            StatisticsManager.getPlayerInstance(this.getContext()).
                    publishEvent(getPlayerActionForStats("end", mUUIDString));
            mIsPlayerInitialized = false;
            mUUIDString = null;

            if (mIsCounting) {
                IsPlayingCountdownTimer.cancel();
                mIsCounting = false;
            }
        }
    }

    /**
     * 1000 * 60 * 5 = 300000 ms between heartbeat events.
     */
    private static final long IS_PLAYING_DELAY = 1000 * 60 * 5; // 5 min

    /**
     * Heartbeat timer with one-second ticks that do nothing. When it finishes while playing, it
     * publishes "playing" and restarts itself. When playback has stopped, it only clears
     * mIsCounting, so the next play or real start restarts it.
     */
    final CountDownTimer IsPlayingCountdownTimer = new CountDownTimer(IS_PLAYING_DELAY, 1000) {

        public void onTick(long millisUntilFinished) {
            // do nothing to cut off the overhead.
        }

        public void onFinish() {
            if (isPlaying()) {
                StatisticsManager.getPlayerInstance(getContext()).
                        publishEvent(getPlayerActionForStats("playing", mUUIDString));
                IsPlayingCountdownTimer.start();
            } else {
                if(mIsCounting) {
                    mIsCounting = false;
                }
            }
        }
    };

    /**
     * True only when the object that getPlayerActionForStats will read for the current mode
     * exists: mProgram for live and replay, mCatchupItem for catchup, mVodItem for VOD, trailer
     * and AVOD. Any other mode, including the default -1, returns false.
     */
    private boolean canSendPlayerStats() {
        boolean canSend = true;
        switch (mPlaybackMode) {
            case Player.MODE_TV_CHANNEL:
            case Player.MODE_REPLAY:
                if(mProgram == null) {
                    Log.w(getClass().getSimpleName(), "Tried to send playerstats with null program");
                }
                canSend = mProgram != null;
                break;
            case Player.MODE_CATCHUP:
                canSend = mCatchupItem != null;
                break;
            case Player.MODE_VOD:
            case Player.MODE_TRAILER:
            case MODE_AVOD:
                canSend = mVodItem != null;
                break;
            default:
                canSend = false;
        }

        return canSend;
    }

    /**
     * Maps the mode to a one-letter content type and its id: live uses streamId, replay nowLocId,
     * catchup the item id, VOD and trailer the VOD id, and AVOD the playlist id plus the VOD id as
     * mid. A mode outside the switch leaves type and id null.
     */
    private PlayerActionDictionary getPlayerActionForStats(String action, String UUIDString) {
        String type = null;
        String id = null;
        String session_id = UUIDString;

        switch (mPlaybackMode) {
            case Player.MODE_TV_CHANNEL: {
                type = "s";
                id = mProgram.streamId;
                break;
            }
            case Player.MODE_CATCHUP: {
                type = "c";
                id = mCatchupItem.id;
                break;
            }
            case Player.MODE_REPLAY: {
                type = "r";
                id = mProgram.nowLocId;
                break;
            }
            case Player.MODE_VOD:
            case Player.MODE_TRAILER: {
                type = "m";
                id = mVodItem.id;
                break;
            }
            case MODE_AVOD: {
                type = "p";
                id = mVodItem.playlistId;
                break;
            }
        }
        PlayerActionDictionary dict = new PlayerActionDictionary(type, action, id, session_id);
        if(mPlaybackMode == MODE_AVOD) {
            dict.setMid(mVodItem.id);
        }
        return dict;
    }

    public void setNavListener(NavListener listener) {
        mNavListener = listener;
    }

    /**
     * Asks the subclass's controls; a null callback counts as not playing.
     */
    public boolean isPlaying() {
        return getControlsCallback() == null ? false : getControlsCallback().isPlaying();
    }

    /**
     * Empty hook for subclasses that need to react to rotation or action-bar height.
     */
    public void onOrientationChange(int orientation, int actionBarHeight) {
    }

    /**
     * Stores the program, refreshes the overlay for the current mode and reschedules the EPG
     * refresh for when the next program starts. program must not be null, because nextStart is
     * read unconditionally.
     */
    public final void setProgram(Program program) {
        mProgram = program;
        if (mMiniEpg != null) {
            switch (mPlaybackMode) {
                case MODE_TV_CHANNEL:
                    updateMiniEpg();
                    break;
                case MODE_REPLAY:
                    updateReplay();
                    break;
                case MODE_VOD:
                case MODE_TRAILER:
                case MODE_AVOD:
                    updateVodInfo();
                    break;
                case MODE_CATCHUP:
                    updateCatchup();
            }
        }
        // Removing first keeps at most one refresh pending, since setProgram runs again each time
        // new EPG data arrives.
        mHandler.removeCallbacks(mProgramUpdateRunnable);
        // Handler.postAtTime takes a time on the uptime clock, so the epoch start time goes
        // through Utils.uptime. If the next program has already started, no refresh is scheduled.
        if (mProgram.nextStart > System.currentTimeMillis()) {
            mHandler.postAtTime(mProgramUpdateRunnable, Utils.uptime(mProgram.nextStart));
        }
        onSetProgram(program);
    }

    public final VodItem getVodItem() {
        return mVodItem;
    }

    public final void setVodItem(VodItem vodItem) {
        mVodItem = vodItem;
    }

    public void setCatchupItem(CatchupItem item) {
        mCatchupItem = item;
    }

    public CatchupItem getCatchupItem() {
        return mCatchupItem;
    }

    public Program getProgram() {
        return mProgram;
    }

    /**
     * Fills the live-channel overlay; it relies on mNowLabels, which only the TV channel layout
     * provides. It also makes sure the channel strip and its adapter exist.
     */
    protected void updateMiniEpg() {
        if (mProgram != null) {
            setChannelsView();

            TextView title = (TextView) mMiniEpg.findViewById(R.id.playerChannel);
            ImageView cover = (ImageView) mMiniEpg.findViewById(R.id.miniepg_img);

            {
                //handle streamnow/now

                View labelNow = mMiniEpg.findViewById(R.id.labelNow);
                View labelNext = mMiniEpg.findViewById(R.id.labelNext);
                View streamNext = mMiniEpg.findViewById(R.id.streamNext);

                // Webcams and radio have no schedule, so only the channel name is shown and all
                // now/next labels are hidden.
                if (mProgram.isWebcamOrRadio) {
                    ((TextView) mMiniEpg.findViewById(R.id.playerChannel)).setText(mProgram.channelName);
                    mNowLabels.setVisibility(View.INVISIBLE);
                    ((TextView) mNowLabels.findViewById(R.id.streamGenre)).setVisibility(View.GONE);
                    labelNow.setVisibility(View.INVISIBLE);
                    labelNext.setVisibility(View.INVISIBLE);
                    streamNext.setVisibility(View.INVISIBLE);
                }
                else {
                    labelNow.setVisibility(View.VISIBLE);
                    labelNext.setVisibility(View.VISIBLE);
                    streamNext.setVisibility(View.VISIBLE);
                    mNowLabels.setVisibility(View.VISIBLE);

                    // Title is the channel number and name, e.g. 7 and "News" give "7. News".
                    title.setText(mProgram.channelNumber + ". " + mProgram.channelName);
                    ((TextView) mNowLabels.findViewById(R.id.streamNowProgramTitle)).setText(mProgram.nowTitle);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d, HH:mm");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    // A nowStart of 0 means no schedule time, so the time row is hidden. The text
                    // below is still set, from epoch 0.
                    if (mProgram.nowStart == 0 && findViewById(R.id.streamNow) != null) {
                        ((TextView) findViewById(R.id.streamTime)).setVisibility(View.GONE);
                    } else {
                        ((TextView) findViewById(R.id.streamTime)).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.streamNow) != null) {
                        ((TextView) findViewById(R.id.streamTime)).setText(dateFormat.format(new Date(mProgram.nowStart)) + " - " + timeFormat.format(new Date(mProgram.nextStart)));
                        ((TextView) mNowLabels.findViewById(R.id.streamGenre)).setVisibility(View.GONE);
                        ((TextView) mMiniEpg.findViewById(R.id.streamNext)).setText(mProgram.nextTitle);
                    }
                }
            }
            // Channel logo URL is derived from the channel name, with a default image while
            // loading or on failure.
            new AQuery(getContext()).id(cover).image(Utils.getUrlToImageForChannel(mProgram.channelName),
                    true, true, 120, R.drawable.def_channel_img);
            if (mNavListener != null) {
                mNavListener.setFav(mProgram.isFav);
            }
        }
    }

    /**
     * Replay overlay: the same channel header as live, but the time range ends at nowEnd and the
     * genre is shown.
     */
    private void updateReplay() {
        if (mProgram != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d, HH:mm");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            ((TextView) mMiniEpg.findViewById(R.id.playerChannel)).setText(mProgram.channelNumber + ". " + mProgram.channelName);

            ImageView cover = (ImageView) mMiniEpg.findViewById(R.id.miniepg_img);
            new AQuery(getContext()).id(cover).image(Utils.getUrlToImageForChannel(mProgram.channelName),
                    true, true, 120, R.drawable.def_channel_img);
            ((TextView) findViewById(R.id.streamNowProgramTitle)).setText(mProgram.nowTitle);
            ((TextView) findViewById(R.id.streamTime)).setText(dateFormat.format(new Date(mProgram.nowStart)) + " - " + timeFormat.format(new Date(mProgram.nowEnd)));
            ((TextView) findViewById(R.id.streamGenre)).setText(mProgram.genre);

            if (mNavListener != null) {
                mNavListener.setFav(mProgram.isFav);
            }
        }
    }

    /**
     * Requires both the overlay and mVodItem. The actors line is shown only when the text is
     * longer than one character; otherwise it is hidden.
     */
    protected void updateVodInfo() {
        ImageView cover = (ImageView) mMiniEpg.findViewById(R.id.miniepg_img);
        TextView title = (TextView) mMiniEpg.findViewById(R.id.vodTitle);
        TextView actors = (TextView) mMiniEpg.findViewById(R.id.vodMovieActors);
        TextView desc = (TextView) mMiniEpg.findViewById(R.id.vodMovieDescription);

        aq.id(cover).image(mVodItem.coverUrl, true, true, 80,
                R.drawable.default_multimedia_img60x80, null, -2);

        title.setText(mVodItem.title);
        if (mVodItem.actors != null && mVodItem.actors.length() > 1) {
            actors.setText(mVodItem.actors);
        } else {
            actors.setVisibility(View.GONE);
        }
        desc.setText(mVodItem.description);

        if (mNavListener != null) {
            mNavListener.setFav(mVodItem.isFav);
        }
    }

    /**
     * Catchup overlay: channel name and logo, title, duration in the minutes string, and genres
     * made visible.
     */
    private void updateCatchup() {
        ((TextView) mMiniEpg.findViewById(R.id.playerChannel)).setText(mCatchupItem.channelName);
        ImageView cover = (ImageView) mMiniEpg.findViewById(R.id.miniepg_img);
        new AQuery(getContext()).id(cover).image(Utils.getUrlToImageForChannel(mCatchupItem.channelName),
                true, true, 120, R.drawable.def_channel_img);
        ((TextView) findViewById(R.id.streamNowProgramTitle)).setText(mCatchupItem.title);
        ((TextView) findViewById(R.id.streamTime)).setText(String.format(getContext().getString(R.string.minutes), "" + mCatchupItem.duration));
        ((TextView) findViewById(R.id.streamGenre)).setText(mCatchupItem.genres);
        ((TextView) findViewById(R.id.streamGenre)).setVisibility(View.VISIBLE);
    }

    /**
     * On first use it attaches an adapter with no cursor and asks the host for channels, which
     * arrive later through setChannels. A list click switches channels only while something is
     * playing and, unlike zapChannel, does not check mCanZap.
     */
    private void setChannelsView() {
        mChannelList = (HorizontalListView) mMiniEpg.findViewById(R.id.player_channels);
        mChannelList.setVisibility(View.VISIBLE);
        if (mChannelList.getAdapter() == null) {
            mChannelList.setAdapter(new PlayerChannelsAdapter(getContext(), null, 0));
            if (mNavListener != null) {
                mNavListener.getChannels();
            }
        }
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Player.this.isPlaying()) {
                    mSendEndStat = true;
                    Player.this.playChannel(id);
                    mShouldSendStats = true;
                }
            }
        });
    }

    /**
     * Watches touches without consuming them: a press cancels the auto-hide and a release re-arms
     * it for NAV_DELAY, so the overlay stays up while the user interacts with it.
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
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only the first cursor is taken; while the adapter already has one, later cursors are
     * ignored.
     */
    public void setChannels(Cursor c) {
        PlayerChannelsAdapter adapter = (PlayerChannelsAdapter) mChannelList.getAdapter();
        if (adapter.getCursor() == null) {
            adapter.swapCursor(c);
            adapter.setSelection(mChannelId);
        }
    }

    /**
     * Only finishes the activity when the player is hosted in FullScreenPlayer; in any other host
     * this is a no-op.
     */
    protected void quitPlayer() {
        if (getContext() instanceof FullScreenPlayer) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Prepares the player for display: system-UI layout flags, the overlay for the current mode
     * with its content, and a fresh loading spinner. SDK_INT > 13 means API 14 and up. The layout
     * flags let the video lay out behind the status and navigation bars.
     */
    @SuppressLint("NewApi")
    protected void setupVideoView() {
        if (Build.VERSION.SDK_INT > 13) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT > 13) {
            setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Reacts only to real changes: when the navigation bar comes back (hide flag
                    // cleared), the overlay is shown too, so the user's touch that revealed the
                    // system bars also reveals the controls.
                    if (visibility != mVisibilityStatus) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            showNavigation(true);
                        }
                    }
                    mVisibilityStatus = visibility;
                }
            });
        }

        setupMiniEpg();

        switch (mPlaybackMode) {
            case MODE_TV_CHANNEL:
                updateMiniEpg();
                break;
            case MODE_REPLAY:
                updateReplay();
                break;
            case MODE_VOD:
            case MODE_TRAILER:
            case MODE_AVOD:
                updateVodInfo();
                break;
            case MODE_CATCHUP:
                updateCatchup();
        }

        // Removes the spinner from an earlier call so repeated setups do not stack spinners.
        View v = findViewById(PROGRESS_BAR_ID);
        if (v != null) {
            removeView(v);
        }
        mLoading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        mLoading.setBackgroundResource(R.xml.progress);
        mLoading.setId(PROGRESS_BAR_ID);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoading, params);
    }

    /**
     * Last system-UI visibility flags seen, used to ignore repeated notifications with the same
     * value.
     */
    private int mVisibilityStatus;

    /**
     * Tells the host, fades the overlay in or out and sets its final visibility when the animation
     * ends. Hiding also dims and hides the system bars; showing re-arms the auto-hide.
     */
    @SuppressLint("NewApi")
    protected void showNavigation(final boolean show) {
        if (mNavListener != null) {
            mNavListener.showNavigation(show);
        }

        aq.id(mMiniEpg).animate(show ? android.R.anim.fade_in : android.R.anim.fade_out, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only at animation end, so the overlay stays on screen for the
                // whole fade-out.
                mMiniEpg.setVisibility(show ? View.VISIBLE : View.GONE);
                mMiniEpg.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (Build.VERSION.SDK_INT > 13) {
            int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!show) {
                newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;

            }
            setSystemUiVisibility(newVis);
        }
        if (show) {
            hideNavDelay();
        }
    }

    /**
     * Cancelling first keeps a single pending hide, so each call restarts the full NAV_DELAY
     * countdown.
     */
    public void hideNavDelay() {
        removeCallbacks(mHideNav);
        postDelayed(mHideNav, NAV_DELAY);
    }

    /**
     * Both values are cast to int before being set on the progress bar.
     */
    protected void setProgramProgress(long progress, long max) {
        if (mMiniEpgProgress != null) {
            mMiniEpgProgress.setMax((int) max);
            mMiniEpgProgress.setProgress((int) progress);
        }
    }

    /**
     * Loads the player banner: the zone id is fetched (or taken from cache) in the background,
     * then on the main thread the banner is hidden for a null id or filled with ad HTML for that
     * zone and a banner statistic is published.
     */
    protected void setAd() {
        mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, String>(getClass()) {

            @Override
            protected String doSafeInBackground(Void... params) {
                try {
                    if (mPlayerZoneId == null) {
                        mPlayerZoneId = new AdZoneIdTransaction(SystemHelper.isTablet(
                                Player.this.getContext()), 1).execute();
                    }
                    return mPlayerZoneId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSafePreExecute() {}

            @Override
            protected void onSafePostExecute(String result) {
                final WebView banner = (WebView) mMiniEpg.findViewById(R.id.streamAdView);
                if (banner != null) {
                    if (result == null) {
                        Log.e(getClass().getSimpleName(), "Null ZoneID for player banner");
                        banner.setVisibility(View.GONE);
                    } else {
                        banner.setVisibility(View.VISIBLE);
                        // The zone id must be numeric; it is parsed and turned back into a string
                        // for Utils.getAdBody.
                        int i = Integer.parseInt(result);
                        if (banner != null) {
                            banner.getSettings().setJavaScriptEnabled(true);

                            AdActionWebViewClient.AdActionListener listener = new AdActionWebViewClient.AdActionListener() {

                                @Override
                                public void browseToChannel(String id) {

                                }

                                @Override
                                public void browseToChannel(int channelIndex) {
                                }

                                @Override
                                public void openWebpage(String url) {
                                    Player.this.getContext().startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }

                                @Override
                                public void openVod(String id) {

                                }
                            };
                            // Returning false from shouldOverrideUrlLoading lets the banner
                            // WebView load followed links itself; only openWebpage from the
                            // listener opens a browser.
                            banner.setWebViewClient(
                                    new AdActionWebViewClient(listener) {
                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            banner.setInitialScale(101);
                                        }

                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                                String url) {
                                            return false;
                                        }
                                    });
                            banner.getSettings().setUseWideViewPort(true);
                            banner.getSettings().setLoadWithOverviewMode(true);
                            // Exposed to the ad page as "widthResolver" so it can report its size.
                            // WebView calls such methods off the main thread, so the resize is
                            // posted to the banner.
                            banner.addJavascriptInterface(new Object() {
                                public final void setWidth(final int width, final int height) {
                                    Log.i(getClass().getSimpleName(), "Banner resize: " + width + "x" + height);
                                    banner.post(new Runnable() {
                                        @SuppressLint("InlinedApi")
                                        @Override
                                        public void run() {
                                            banner.getLayoutParams().width = width;
                                            banner.getLayoutParams().height = height;
                                            banner.requestLayout();
                                        }
                                    });
                                }
                            }, "widthResolver");
                            String s = Utils.getAdBody(Integer.toString(i));
                            // The HTML is loaded from a string; the base URL only gives the page
                            // an origin.
                            banner.loadDataWithBaseURL("file:///not_used/anyway",
                                    s, "text/html", "UTF-8", null);
                            StatisticsManager.getInstance(Player.this.getContext()).
                                    publishEvent(new BannerDictionary("player_ad"));
                        }
                    }
                }
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {}

        }, new Void[0]);
    }

    /**
     * Moves to the nearest playable channel by channel number; only the sign of offset counts, and
     * 0 counts as downward. Example: current number 7, playable numbers 5, 8 and 12: offset 1
     * queries "> 7" ascending and plays 8, offset -1 queries "< 7" descending and plays 5. At
     * either end no row matches and nothing changes; there is no wraparound.
     */
    public void zapChannel(int offset) {
        // Refused while a channel is loading; mCanZap is false from playChannel until the start,
        // blackout, offer or failure path re-enables it.
        if (!mCanZap) {
            Log.w(getClass().getSimpleName(), "Cannot zap while loading a channel");
            return;
        }

        // Set even when no neighbouring channel is found or the mode is not live TV.
        mSendEndStat = true;
        if (mPlaybackMode == MODE_TV_CHANNEL && mProgram != null) {
            boolean plus = offset > 0;
            String whereClause = "channelNumber" + (plus ? " > " : " < ") + "? AND " + "playable" + " > 2";
            Cursor c = getContext().getContentResolver().query(
                    EpgDataAccess.CONTENT_CHANNELS_URI,
                    new String[]{"channelNumber", "stationId",
                            "channelName"
                    }, whereClause, new String[]{Integer.toString(mProgram.channelNumber)}, "channelNumber" + (plus ? " ASC" : " DESC")
            );

            if (c.moveToFirst()) {
                long stationId = c.getLong(c.getColumnIndex("stationId"));
                playChannel(stationId);
                mShouldSendStats = true;
            }
            c.close();
        }
    }

    /**
     * Callbacks to the host: navigation visibility, channel and EPG loading, subtitle and
     * favourite indicators, duration and closing the player.
     */
    public interface NavListener {
        boolean isNavigationShown();

        void showNavigation(boolean show);

        void getChannels();

        void requestEpgUpdate(long channelId);

        void setSubs(boolean on);

        void setFav(boolean isFav);

        void durationAvailable(long duration);

        void closePlayer();
    }

    /** Set the position of the mini EPG **/
    public void setInfoMargins(int rightMargin, int bottomMargin) {
        // Only stored here; the margins take effect the next time setupMiniEpg applies the layout
        // params.
        mInfoBoxMarginRight = rightMargin;
        mInfoBoxMarginBottom = bottomMargin;
    }

    /**
     * Lets checkStopMarker hand the resume decision back to the subclass.
     */
    interface StopMarkerCallback {
        void seekTo(long position);

        void play();
    }

    /**
     * Asks the server for a saved position in VOD and AVOD mode and offers to resume. The server
     * value is in seconds and becomes milliseconds, e.g. 90 becomes 90000. Any other mode, or a
     * failed or non-numeric reply, gives 0 and playback starts at once. The resume button seeks
     * and then plays; the other button plays from the start.
     */
    protected void checkStopMarker(final StopMarkerCallback callback) {
        mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Long>(getClass()) {
            @Override
            protected void onSafePreExecute() {
            }

            @Override
            protected Long doSafeInBackground(Void... params) {
                if (mPlaybackMode == MODE_VOD || mPlaybackMode == MODE_AVOD) {
                    try {
                        long marker = Long.parseLong(new StopMarkerTransaction(mVodItem.id).execute());
                        return marker * 1000; //to milliseconds

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    }
                }
                return 0L;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {
            }

            @Override
            protected void onSafePostExecute(final Long result) {
                if (result > 0) {
                    new StopMarkerDialog(Player.this.getContext(), result.intValue(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.seekTo(result);
                                    callback.play();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.play();
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    callback.play();
                }
            }
        }, new Void[0]);
    }

    /**
     * Sends the position in whole seconds, e.g. 125400 ms becomes 125, for VOD and AVOD only;
     * failures are logged and ignored.
     */
    private void setStopMarker(final long currentPosition) {
        mTaskManagerVoid.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {
            @Override
            protected void onSafePreExecute() {
            }

            @Override
            protected Void doSafeInBackground(Void... params) {
                if (mPlaybackMode == MODE_VOD || mPlaybackMode == MODE_AVOD) {
                    try {
                        StopMarkerTransaction trans = new StopMarkerTransaction(
                                mVodItem.id, (int) (currentPosition / 1000));

                        trans.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {
            }

            @Override
            protected void onSafePostExecute(Void result) {
            }
        }, new Void[0]);
    }

    /**
     * Saves the current controls position; getControlsCallback must not return null here.
     */
    protected void setStopMarker() {
        setStopMarker(getControlsCallback().getProgress());
    }

    /**
     * Also true for MODE_REPLAY, but checkStopMarker only queries the server in VOD and AVOD mode,
     * so for replay it goes straight to play.
     */
    protected boolean shouldCheckStopMarker() {
        return mPlaybackMode == MODE_VOD
                || mPlaybackMode == MODE_REPLAY
                || mPlaybackMode == MODE_AVOD;
    }

    /**
     * Spinner created by setupVideoView; showLoading needs it to exist.
     */
    private ProgressBar mLoading;
    private int mInfoBoxMarginRight;
    private int mInfoBoxMarginBottom;
    private SubtitleView mSubtitles;

    /**
     * Inflates the mode's overlay when none exists or it has been detached. Otherwise it reapplies
     * margins and raises the existing one. Inflating without attaching lets the layout params be
     * set before addView.
     */
    private void setupMiniEpg() {
        if (mMiniEpg == null || mMiniEpg.getParent() == null) {
            switch (mPlaybackMode) {
                case MODE_VOD:
                case MODE_TRAILER:
                case MODE_AVOD:
                    mMiniEpg = LayoutInflater.
                        from(getContext()).inflate(R.layout.player_vod_layout, this, false);
                    break;
                case MODE_REPLAY:
                case MODE_CATCHUP:
                    mMiniEpg = LayoutInflater.
                        from(getContext()).inflate(R.layout.player_replay_layout, this, false);
                    break;
                case MODE_TV_CHANNEL:
                    mMiniEpg = LayoutInflater.
                        from(getContext()).inflate(R.layout.player_channel_layout, this, false);
                    setupChannelEpg();
                    break;
            }
            setMiniEpgMargin();

            addView(mMiniEpg);
        } else {
            setMiniEpgMargin();
            mMiniEpg.bringToFront();
        }
    }

    /**
     * Full width, aligned to the parent bottom; new params start with zero margins, so += just
     * applies the values from setInfoMargins.
     */
    private void setMiniEpgMargin() {
        RelativeLayout.LayoutParams epgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        epgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        epgParams.rightMargin += mInfoBoxMarginRight;
        epgParams.bottomMargin += mInfoBoxMarginBottom;
        Log.d(getClass().getSimpleName(), "Margins: " + mInfoBoxMarginRight + ", " + mInfoBoxMarginBottom);
        mMiniEpg.setLayoutParams(epgParams);
    }

    private void setupChannelEpg() {
        mNowLabels = (ViewGroup) mMiniEpg.findViewById(R.id.streamNow);
    }

    /**
     * Showing raises the spinner above the video and the overlay.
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

    protected void adjustMiniEpg() {
        if (mMiniEpg != null) {
            mMiniEpg.bringToFront();
        }
    }

    /**
     * Updates the host's subtitle indicator. The first call creates a full-size SubtitleView timed
     * by the controls' progress and starts loading subtitles for the current VOD item; later calls
     * only show or hide that view. A load failure tells the host subtitles are off.
     */
    public void toggleDownloadSubs(boolean on) {
        if (mNavListener != null) {
            mNavListener.setSubs(on);
        }

        if (mSubtitles != null) {
            getSubtitlesView().setVisibility(on ? View.VISIBLE : View.GONE);
        } else {
            SubtitleView subsView = new SubtitleView(getContext());
            subsView.setTimerCallback(new SubtitleView.SubtitleUpdateTimer() {
                @Override
                public long getCurrentTime() {
                    return getControlsCallback().getProgress();
                }
            });

            setSubtitles(subsView);

            final RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                    );

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            addView(subsView, params);


            //Get subtitles
            new SubtitleHandler(getVodItem(), new SubtitleHandler.SubtitleCallback() {

                @Override
                public void onSubsLoaded(File subtitles) {
                    try {
                        // Parsing the downloaded file; a missing file is routed to onSubsError so
                        // the host indicator is reset.
                        Subtitles subs = new Subtitles(subtitles);

                        Log.i("Subtitles", "Subtitles load OK");

                        getSubtitlesView().setSubtitles(subs);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        onSubsError(e.getMessage());
                    }
                }

                @Override
                public void onSubsError(String message) {
                    if (mNavListener != null) {
                        mNavListener.setSubs(false);
                    }
                }

                @Override
                public long getCurrentPosition() {
                    return getControlsCallback().getProgress();
                }
            }).getSubtitles(getContext());
        }
    }

    public SubtitleView getSubtitlesView() {
        return mSubtitles;
    }

    public void setSubtitles(SubtitleView subtitles) {
        this.mSubtitles = subtitles;
    }

    public Runnable getHideNavRunnable() {
        return mHideNav;
    }

    /**
     * Keeps an existing session id, so only sendPlayerEndStatistics clearing it leads to a new
     * one.
     */
    public void generateUUIDString() {
        if (mUUIDString==null){
            UUID uuid = UUID.randomUUID();
                mUUIDString = uuid.toString();
        }
    }

    /**
     * Shows the channel logo, name and the blackout end in medium date and time format. OK closes
     * the player only when nothing plays; a zap into a blacked-out channel leaves the previous
     * stream running, because stopPlayback is not called on that path.
     */
    public void showBlackoutDialog(long blackoutEnd, String channelName) {
        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM);
        String channelIcon = Utils.getUrlToImageForChannel(channelName);
        View title = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_title, null);
        AQuery aq = new AQuery(title);
        aq.id(R.id.channel_icon).image(channelIcon, true, true, 120, R.drawable.def_channel_img);
        aq.id(title.findViewById(R.id.channel_name)).text(channelName);
        String blackoutMsg = getContext().getString(R.string.blackout_message, df.format(new Date(blackoutEnd)));
        aq.id(title.findViewById(R.id.availabilityInfo)).text(blackoutMsg);

        ThemedAlertDialog dialog = new ThemedAlertDialog(getContext());

        dialog.setView(title);
        dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (mNavListener != null && !Player.this.isPlaying()) {
                    mNavListener.closePlayer();
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers the website for an unsubscribed channel. Going to the website sends a pending end
     * event, opens the account page and closes the player. Cancel closes the player only when
     * nothing is playing.
     */
    public void showBuyOfferDialog(String channelName) {
        String channelIcon = Utils.getUrlToImageForChannel(channelName);
        View title = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_title, null);
        AQuery aq = new AQuery(title);
        aq.id(R.id.channel_icon).image(channelIcon, true, true, 120, R.drawable.def_channel_img);
        aq.id(title.findViewById(R.id.channel_name)).text(channelName);

        ThemedAlertDialog dialog = new ThemedAlertDialog(getContext());

        dialog.setView(title);
        dialog.setPositiveButton(R.string.go_to_website, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(mSendEndStat) {
                    sendPlayerEndStatistics();
                    mSendEndStat = false;
                }
                dialog.dismiss();
                showOfferWebView();
                if (mNavListener != null) {
                    mNavListener.closePlayer();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (mNavListener != null && !Player.this.isPlaying()) {
                    mNavListener.closePlayer();
                }
            }
        });

        dialog.show();
    }

    /**
     * Picks the tablet or phone web-page activity; the page URL is added later by
     * redirectToMyAccountPage.
     */
    protected void showOfferWebView() {
        Intent intent;
        if(SystemHelper.isTablet(getContext())) {
            intent = new Intent(getContext(),  WebPageActivity.class);
        } else {
            intent = new Intent(getContext(), tv.norvator.app.activities.
                    smartphone.WebPageActivity.class);
        }
        redirectToMyAccountPage(getContext(), intent);
    }

    /**
     * Requests an integration token with this device's id in the background, stores the parsed
     * token and base URL through setUrl, then opens the web page with the URL built from them.
     * Login or network failures set mFailed and no page is opened.
     */
    private void redirectToMyAccountPage(final Context ctx, final Intent intent) {
        new AsyncTask<Void, Void, Void>() {
            private boolean mFailed;

            @Override
            protected Void doInBackground(Void... params) {
                WebServiceRequest request = new WebServiceRequest("capi.aspx", ctx);
                request.addParameter("z", "lcmintegrationtoken");
                request.addParameter("u", SystemHelper.getDeviceId(ctx));
                request.addParameter("a", "vft");

                try {
                    String response = request.execute();
                    setUrl(response);
                } catch (NotLoggedInException e) {
                    mFailed = true;
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    mFailed = true;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mFailed)
                    return;
                // Built from whatever token and base URL setUrl stored. If the request failed, no
                // page is opened; if parsing failed, the fields keep their previous values.
                String url = mBaseUrl + "Subscription/Index?token=" + mToken;
                intent.putExtra("webPageUrl", url);
                ctx.startActivity(intent);
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Both "token" and "lcmBaseUrl" are read from the JSON reply. If the reply is not JSON, both
     * fields keep their old values; if only "lcmBaseUrl" is missing, the token is updated but the
     * base URL stays as before.
     */
    protected void setUrl(String resp) {
        try {
            JSONObject data = new JSONObject(resp);
            mToken = data.getString("token");
            mBaseUrl = data.getString("lcmBaseUrl");
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }
}
