/*
 * Full-screen landscape activity that plays one item chosen by the integer mode in its launching
 * intent: a live channel (0), a VOD movie (1, 2, 5), a replay (3) or a recording (6). onCreate
 * builds the Player, wires its NavListener and the action-bar controls, and creates the dialogs,
 * but playback only starts on the first window focus gain. Asynchronous loaders for channels,
 * now/next EPG, favourites and recordings report back through listener fields, which update the
 * Player's Program and the menu icons. onResume registers observers for offers, connectivity,
 * favourites and recordings, and onPause unregisters them and writes the current channel and
 * program back into the intent. An offer change downloads data again and locks or unlocks
 * playback.
 */
package app.norvator.tv.online.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import app.norvator.tv.online.R;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.chromecast.ChromecastPlayer;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.DmUrlManager;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import tv.norvator.app.receivers.NetworkReceiver;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.ds.services.handlers.DataChangeHandler;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.listeners.PGConfirmationCallback;
import app.norvator.tv.online.listeners.ShareMenuListener;
import app.norvator.tv.online.misc.CheckOfferHelper;
import app.norvator.tv.online.misc.CustomShareActionProvider;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.parentalcontrol.ParentalControlManager;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.playback.Player;
import app.norvator.tv.online.playback.PlayerAudioManager;
import app.norvator.tv.online.ui.NetworkDialogHelper;
import app.norvator.tv.online.ui.WifiDialogHelper;
import app.norvator.tv.online.views.PlayerControls;
import app.norvator.tv.online.vod.VodUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlayer extends SafeFragmentActivity implements ChromecastManager.InstantCastingCallback, ShareMenuListener {

    /**
     * Player type passed to Player.getPlayer when not casting; onCreate sets it to 0 before the
     * player is created.
     */
    public static int PLAYER_MODE = 0;

    private PlayerControls mControls;
    /**
     * Flags read from the intent in mode 0, with -1 when the extra is absent. They are written to
     * saved state and the intent, and passed to the in-home location offer check.
     */
    private Long mFlags;
    /**
     * Program location id from the intent. In mode 3 an EPG request fetches this single program
     * instead of the station's now/next pair.
     */
    private String mProgramLodId;
    /**
     * Set from the intent in modes 0 and 3 and by requestEpgUpdate. While it is null, the offer
     * observer does not download channels again.
     */
    private Long mStationId;
    private Player mPlayer;
    /**
     * Starts at 99 and is replaced in onCreate by the intent extra, or by -1 when the extra is
     * missing. It selects the branch in startPlayback, the menu setup and both instant-casting
     * callbacks.
     */
    private int mMode = 99;
    private MenuItem mFavItem;
    private MenuItem mRecItem;
    /**
     * Once set, downloadChannels sends no further requests unless mOfferChanged is true.
     */
    private boolean mChannelsAlreadyDownloading = false;

    private VODMovie mMovie;
    private MenuItem mSubsItem;
    private CustomShareActionProvider mShareActionProvider;
    private boolean mDisableShare;
    /**
     * When true, onCreate builds player type 2 in mirror mode and the VOD branch plays without
     * checking the URL. onCreate sets it to false.
     */
    private boolean mCastToTv;
    private Boolean mSubsOn;
    private ChromecastManager mChromecastManager;
    private MenuItem mSettingsItem;
    private NetworkDialogHelper mNetworkDialogHelper;
    private WifiDialogHelper mWifiDialogHelper;
    private MediaInfo mMediaInfo;
    private List<String> mFavChannels;
    private List<Recording> mRecordingsList;
    /**
     * Raised by the offer observer. It lets downloadChannels bypass its once-only guard and makes
     * mChannelsLoadedListener check the live offer again. Only that listener clears it, and only
     * in mode 0.
     */
    private boolean mOfferChanged = false;

    private Dialog mMirrorVolumeDialog = null;
    /**
     * Guards startPlayback so that it runs on the first focus gain only. onSaveInstanceState
     * resets it, so the next focus gain starts playback again.
     */
    private boolean mAlreadyStarted = false;
    /**
     * Created with the activity, so offer-change callbacks from mOffersObserver arrive on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Locking first makes startPlayback skip its whole body while the offer check keeps the player
     * disabled.
     */
    protected void disablePlayer() {
        mPlayer.lockPlayback();
        mPlayer.onPause();
    }

    /**
     * togglePause is used only as a resume here: it is called only when the player reports it is
     * not playing, so an already running stream keeps going.
     */
    protected void enablePlayer() {
        mPlayer.unLockPlayback();
        if (!mPlayer.isPlaying()) {
            mPlayer.togglePause();
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set. The overlay lets the action
        // bar float over the video instead of shrinking it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // Hide status bar for full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep the screen on during playback
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set Screen Orientation for backward compatibility
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // On API levels above FROYO the sensor variant allows both landscape directions; older
            // levels get fixed landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent i = getIntent();
        // A missing mode extra gives -1, which reaches the default branch of startPlayback and is
        // only logged.
        mMode = i.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1);
        if (mMode != 1 && mMode != 2) {
            PLAYER_MODE = 0;
        } else {
            PLAYER_MODE = 0;
        }
        mCastToTv = false;

        // Live mode requests the channel list at once. mChannelsLoadedListener later hands only
        // the playable channels to the player.
        if (mMode == 0) {
            downloadChannels();
        }
        // Mode 5 hides the share item in onPrepareOptionsMenu.
        if (mMode == 5) {
            mDisableShare = true;
        }

        // Create Player instance
        if (mCastToTv) {
            // The cast branch attaches the ChromecastManager when the factory returns a
            // ChromecastPlayer, and turns on mirror mode.
            mPlayer = Player.getPlayer(2, this, mTaskManager);
            if (mPlayer instanceof ChromecastPlayer) {
                ((ChromecastPlayer) mPlayer).setManager(mChromecastManager);
            }
            mPlayer.setMirror(true);
        } else {
            mPlayer = Player.getPlayer(PLAYER_MODE, this, mTaskManager);
        }

        // The replay stream is stored on the player here; mode 3 in startPlayback reads it back
        // with getReplayStream.
        if (i.hasExtra("tr.ixvoza.app.playback.REPLAY_STREAM")) {
            mPlayer.setReplayStream((MediaUrl) i.getParcelableExtra("tr.ixvoza.app.playback.REPLAY_STREAM"));
        }

        // Raised by the player on an unsuitable connection type. The Wi-Fi dialog's button cancels
        // it and finishes the activity.
        mPlayer.setWrongConnectionTypeCallback(new Player.WrongConnectionTypeCallback() {
            @Override
            public void call() {
                mWifiDialogHelper.showDialog(false);
            }
        });

        // Channel the player uses to call back into the activity: action-bar visibility, EPG and
        // channel requests, closing, duration, and the favourite and record icons.
        mPlayer.setNavListener(new Player.NavListener() {

            @Override
            public void showNavigation(boolean show) {
                if (show) {
                    getSupportActionBar().show();
                } else {
                    getSupportActionBar().hide();
                }
            }

            @Override
            public boolean isNavigationShown() {
                return getSupportActionBar().isShowing();
            }

            @Override
            public void requestEpgUpdate(long stationId) {
                // The requested station is kept. Mode 3 fetches the single replay program by
                // location id (onProgramDownloaded); every other mode fetches now/next for the
                // station, which flows through onNowNextDownloaded into setPlayerData.
                mStationId = stationId;
                if (mMode != 3) {
                    downloadPrograms(mStationId);
                } else {
                    downloadPrograms(mProgramLodId);
                }
            }

            @Override
            public void closePlayer() {
                FullScreenPlayer.this.finish();
            }

            @Override
            public void durationAvailable(long duration) {
                // The duration goes to the PlayerControls shown in the action bar.
                FullScreenPlayer.this.mControls.setDuration(duration);
            }

            @Override
            public void getChannels() {
                FullScreenPlayer.this.downloadChannels();
            }

            @Override
            public void setFav(boolean isFav) {
                // mFavItem stays null until onCreateOptionsMenu runs, so icon updates arriving
                // earlier are dropped.
                if (mFavItem != null) {
                    if (isFav) {
                        mFavItem.setIcon(R.drawable.ic_action_favorite_on);
                    } else {
                        mFavItem.setIcon(R.drawable.ic_action_favorite_off_player);
                    }
                }
            }

            @Override
            public void setSubs(boolean subs) {
                if (mSubsItem != null) {
                }
            }

            @Override
            public void setEnableSubs(boolean enabled) {
                setEnableSubButton(enabled);
            }

            @Override
            public void showDelayedNetworkMessage() {
                mNetworkDialogHelper.showDialog(false);
            }

            // Only the favourite item is hidden; nothing else in the menu changes here.
            @Override
            public void hideBookmarkAndFavIcon() {
                if (mFavItem != null) {
                    mFavItem.setVisible(false);
                }
            }

            @Override
            public void setRecIcon(boolean isRec) {
                // As with favourites, this does nothing before the menu exists. recListener and
                // the record menu action both go through here.
                if (mRecItem != null) {
                    if (isRec) {
                        mRecItem.setIcon(R.drawable.ic_action_record_on);
                    } else {
                        mRecItem.setIcon(R.drawable.ic_action_record_off_player);
                    }
                }
            }
        });

        // Restore saved state
        restoreSavedStateFromBundle(savedInstanceState);

        // setupActionBar uses mPlayer for the controls callback, so it must follow player
        // creation.
        setupActionBar();

        // Setup layout
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayer.setLayoutParams(params);
        rl.setBackgroundColor(getResources().getColor(R.color.secondary_background));
        rl.addView(mPlayer);
        // computeInfoMargin passes the margins to mPlayer, so the player must already exist.
        computeInfoMargin();
        setContentView(rl);

        // Each helper is created once. The button of each dialog cancels it and finishes the
        // activity.
        if (mNetworkDialogHelper == null) {
            mNetworkDialogHelper = new NetworkDialogHelper(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    FullScreenPlayer.this.finish();
                }
            });
        }
        if (mWifiDialogHelper == null) {
            mWifiDialogHelper = new WifiDialogHelper(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    FullScreenPlayer.this.finish();
                }
            });
        }
        // The recording list must exist before downloadRecordings returns, because recListener
        // clears and refills it in place.
        mFavChannels = new ArrayList<String>();
        mRecordingsList = new ArrayList<Recording>();

        downloadRecordings();
    }


    /**
     * The result goes to recListener, which refreshes the record icon from the new list.
     */
    private void downloadRecordings() {
        RecordingsManager.getRecording(getApplicationContext(), recListener);
    }

    private void downloadPrograms(long stationId) {
        // The now/next result arrives in onNowNextDownloaded as a Channel carrying its programs.
        EpgAqDataAccess.getProgramNowNext(this, stationId, onNowNextDownloaded);
    }

    private void downloadPrograms(String mProgramLodId) {
        // The single program arrives in onProgramDownloaded, which then fetches channels to fill
        // in the channel details.
        EpgAqDataAccess.getProgram(this, mProgramLodId, onProgramDownloaded);
    }

    /**
     * Matches a recording on both station id and start time against the player's current program.
     * It returns false when there is no player, no program or an empty list. Example: a program on
     * channel 42 starting at 1000 matches a recording for station 42 starting at 1000, but not one
     * starting at 999.
     */
    private boolean isProgramRecording() {
        boolean found = false;
        if (mPlayer != null && mPlayer.getProgram() != null) {
            if (mRecordingsList != null && !mRecordingsList.isEmpty()) {
                for (Recording rec : mRecordingsList) {
                    if (rec.getStationId() == mPlayer.getProgram().channelId) {
                        if (rec.getStartTime() == mPlayer.getProgram().nowStart) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Bundle.getLong returns a primitive 0 for a missing key, so the boxed channelId is never
     * null. Only a missing program id, read as null by getString, stops the copy into the intent.
     */
    private void restoreSavedStateFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Long channelId = savedInstanceState.getLong("tr.ixvoza.app.playback.CHANNEL_ID");
            String nowLocId = savedInstanceState.getString("tr.ixvoza.app.playback.PROGRAM_LOC_ID");
            Long flags = savedInstanceState.getLong("tr.ixvoza.app.playback.FLAGS");

            if (channelId != null && nowLocId != null) {
                saveActivityStateToIntent(channelId, nowLocId, flags);
            }
        }
    }

    /**
     * Only live mode writes back. The extras written here are the ones startPlayback reads after
     * recreation, so the activity resumes on the last watched channel and program rather than the
     * one it was launched with.
     */
    protected void saveActivityStateToIntent(Long channelId, String nowLocId, Long flags) {
        if (mMode == 0) {
            Intent i = getIntent();
            if (i != null) {
                i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", channelId);
                i.putExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID", nowLocId);
                i.putExtra("tr.ixvoza.app.playback.FLAGS", flags);
                this.setIntent(i);
            }
        }
    }

    /**
     * Order is kept and only channels with getPlayable() above 0 survive. Example: playable values
     * 1, 0, 2 keep the first and third channel. A null list throws at channels.size().
     */
    protected static List<Channel> createPlayableChannels(List<Channel> channels) {
        List<Channel> playableChannels = new ArrayList<Channel>(channels.size());
        for (Channel ch : channels) {
            boolean playableFlag = ch.getPlayable() > 0 ? true : false;
            if (playableFlag) {
                playableChannels.add(ch);
            }
        }
        return playableChannels;
    }

    /**
     * Start playback for the mode given in the intent
     */
    private void startPlayback() {

        // Mode
        if (!mPlayer.isLockPlayback()) {
            // The whole body is skipped while playback is locked, for example after disablePlayer
            // from a failed offer check.
            mPlayer.setMode(mMode);

            Intent i = getIntent();

            switch (mMode) {
                case 0:

                    // Play channel
                    mStationId = getIntent().getLongExtra("tr.ixvoza.app.playback.CHANNEL_ID", -1);
                    mProgramLodId = getIntent().getStringExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID");
                    mFlags = getIntent().getLongExtra("tr.ixvoza.app.playback.FLAGS", -1);
                    // A missing channel extra gives -1. mStreamId is passed as well; that field is
                    // declared among the listeners with an initial value of null.
                    mPlayer.setChannelId(mStationId);
                    mPlayer.playChannel(mStationId, mStreamId);
                    break;

                case 1:
                case 2:
                case 5:
                    // A movie that is already being cast is joined instead of restarted: either no
                    // id was given but a cast id exists, or the given id equals the cast id.
                    String Movieid = i.getStringExtra("tr.ixvoza.app.playback.VOD_ID");
                    // Attach to the cast session when the movie is already being cast
                    if (Movieid == null) {
                        if (mCastMovieId != null) {
                            attachToVodCasting(mCastMovieId);
                            break;
                        }
                    } else if (mCastMovieId != null && Movieid.equals(mCastMovieId)) {
                        attachToVodCasting(mCastMovieId);
                        break;
                    }

                    // Movie
                    mMovie = new VODMovie();
                    // The movie is built entirely from intent extras. Missing extras leave null
                    // strings, 0 numbers or false flags.
                    mMovie.setId(Movieid);
                    mMovie.setDescription(i.getStringExtra("app.norvator.tv.online.playback.vod.DESCRIPTION"));

                    // Stream url
                    MediaUrl url = (MediaUrl) i.getParcelableExtra("app.norvator.tv.online.playback.vod.EXTRA_URL");

                    mMovie.setPoster(i.getStringExtra("app.norvator.tv.online.playback.vod.EXTRA_COVER"));
                    mMovie.setTitle(i.getStringExtra("app.norvator.tv.online.playback.vod.EXTRA_TITLE"));
                    mMovie.setAvailableTill(i.getLongExtra("app.norvator.tv.online.playback.vod.EXTRA_AVAILABLE", 0));
                    mMovie.setActors(i.getStringArrayExtra("app.norvator.tv.online.playback.vod.EXTRA_ACTORS"));
                    mMovie.setFav(i.getBooleanExtra("app.norvator.tv.online.playback.vod.IS_FAV", false));
                    mMovie.setDuration(i.getLongExtra("app.norvator.tv.online.playback.vod.DURATION", 0));
                    mMovie.setPlaylistId(i.getStringExtra("app.norvator.tv.online.playback.vod.PLAYLIST"));
                    mMovie.setSubtitles(i.getStringExtra("app.norvator.tv.online.playback.vod.SUBTITLES"));
                    // The deals extra is cast to a raw ArrayList, so the element type is not
                    // checked here.
                    mMovie.setDeals((ArrayList) i.getSerializableExtra(VODMovie.EXTRA_DEALS));
                    mMovie.setIsCatchup(i.getBooleanExtra("app.norvator.tv.online.playback.vod.CATCHUP", false));
                    mMovie.setFlags((int) i.getLongExtra("app.norvator.tv.online.playback.vod.OWNER_FLAG", 0));
                    mMovie.setmMarkerPosition(i.getIntExtra(VODMovie.EXTRA_STOPMARKER_POSITION, 0));

                    if (mCastToTv) {
                        mPlayer.sendMetadata = true;
                        // In the cast branch the URL is passed on without the JSON or validity
                        // checks below.
                        mPlayer.playVod(url, mMovie, mMode == 2);
                    } else {

                        // A JSON url gets its id field stripped before playing
                        boolean isJsonUrl = false;
                        // A missing URL is handled like the JSON case, so playVod is still called,
                        // with a null URL.
                        if (url == null) {
                            isJsonUrl = true;
                        } else {
                            try {
                                // If the URL text parses as a JSON object, its id field is removed
                                // and the URL is rebuilt from the re-serialised JSON; for example
                                // {"id":"a","u":"b"} becomes {"u":"b"}. If parsing throws, the URL
                                // is unchanged and must pass URLUtil.isValidUrl.
                                JSONObject json = new JSONObject(url.mUrl);
                                json.remove(DmUrlManager.DmField.id.toString());
                                url = url.withUrl(json.toString());
                                isJsonUrl = true;
                            } catch (JSONException e) {
                            }
                        }


                        // Anything that is neither a valid URL nor JSON finishes the activity
                        // without playing.
                        if ((url != null && URLUtil.isValidUrl(url.mUrl)) || (isJsonUrl)) {
                            mPlayer.playVod(url, mMovie, mMode == 2);

                        } else {
                            finish();
                        }
                    }
                    break;

                case 3:

                    // Play channel
                    mStationId = getIntent().getLongExtra("tr.ixvoza.app.playback.CHANNEL_ID", -1);
                    mProgramLodId = getIntent().getStringExtra("tr.ixvoza.app.playback.PROGRAM_LOC_ID");
                    // The location id and channel are set before the replay starts, so that a
                    // later requestEpgUpdate in mode 3 can fetch this exact program.
                    mPlayer.setReplayLocId(mProgramLodId);
                    mPlayer.setChannelId(mStationId);
                    if (mPlayer instanceof ChromecastPlayer) {
                        ((ChromecastPlayer) mPlayer).playReplay(mPlayer.getReplayStream());
                    } else {
                        mPlayer.playReplay(mPlayer.getReplayStream());
                    }
                    break;

                case 6:

                    // The recording item is filled from extras that default to 0 or null. It is
                    // stored on the player before playback so startInstantCasting can rebuild the
                    // recording later.
                    Player.RecordingItem rItem = new Player.RecordingItem();
                    rItem.mChannelName = getIntent().getStringExtra("tr.ixvoza.app.playback.recording.EXTRA_CHANNEL_NAME");
                    rItem.mTitle = getIntent().getStringExtra("tr.ixvoza.app.playback.recording.EXTRA_TITLE");
                    rItem.mEndTime = getIntent().getLongExtra("tr.ixvoza.app.playback.recording.EXTRA_END_TIME", 0);
                    rItem.mStartTime = getIntent().getLongExtra("tr.ixvoza.app.playback.recording.EXTRA_START_TIME", 0);
                    rItem.mStationId = getIntent().getLongExtra("tr.ixvoza.app.playback.recording.EXTRA_STATION_ID", 0);
                    rItem.mDuration = getIntent().getLongExtra("tr.ixvoza.app.playback.recording.EXTRA_DURATION", 0);
                    rItem.mExpiryTime = getIntent().getLongExtra("tr.ixvoza.app.playback.recording.EXTRA_AVAILABLE", 0);
                    rItem.mMinAge = getIntent().getIntExtra("tr.ixvoza.app.playback.recording.EXTRA_MIN_AGE", 0);
                    MediaUrl recUrl = (MediaUrl) getIntent().getParcelableExtra("tr.ixvoza.app.playback.recording.EXTRA_URL");
                    mPlayer.setRecordingItem(rItem);
                    if (mPlayer instanceof ChromecastPlayer) {
                        ((ChromecastPlayer) mPlayer).playRecording(recUrl, rItem);
                    } else {
                        mPlayer.playRecording(recUrl, rItem);
                    }
                    break;
                default:
                    // After an unknown mode, the menu refresh and the favourites request below
                    // still run.
                    Log.e(getClass().getSimpleName(), "Wrong mode set in intent: " + mMode);
            }

            // This re-runs onPrepareOptionsMenu, so the share, subtitle and favourite items match
            // the content just loaded.
            invalidateOptionsMenu();
            // Only modes 1 and 5 disable the subtitle button and ask the player to download
            // subtitles; mode 2 does neither.
            if (mMode == 1 || mMode == 5) {
                setEnableSubButton(false);
                mPlayer.toggleDownloadSubs(true);
            }
            // Runs for every mode. mFavListener uses the returned ids to mark the VOD item, if
            // there is one, and to update the favourite icon.
            VodAqDataAccess.updateFavorites(this, null, false, mFavListener);
        }
    }

    private void setupActionBar() {
        // The controls fill the action bar as a custom view and drive the player through its
        // controls callback. The title is cleared so that only the controls show.
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);
        mControls = new PlayerControls(this);
        mControls.setCallback(mPlayer.getControlsCallback());
        ab.setCustomView(mControls, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back_player));
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_player));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        // These item references feed the NavListener icon setters, which do nothing until this
        // method has run.
        mFavItem = menu.findItem(R.id.menu_fav);
        mRecItem = menu.findItem(R.id.menu_rec);
        mSettingsItem = menu.findItem(R.id.menu_action_settings);
        MenuItem watchOnTv = menu.findItem(R.id.menu_watch_on_tv);
        // In live mode the play/pause item is hidden.
        if (mMode == 0) {
            MenuItem playButton = menu.findItem(R.id.menu_play_pause);
            playButton.setVisible(false);
            mRecItem.setVisible(true);
        }
        mRecItem.setVisible(false);
        mSettingsItem.setVisible(false);

        MenuItem share = menu.findItem(R.id.menu_share);
        // The share item's provider must be a CustomShareActionProvider, or this cast throws. The
        // activity registers itself as its ShareMenuListener.
        mShareActionProvider = (CustomShareActionProvider) MenuItemCompat.getActionProvider(share);
        mShareActionProvider.setShareMenuListener(this);
        // A share publishes a statistics event with the target app's package. A live program takes
        // precedence and reports the channel and program title; otherwise the VOD title is sent
        // with an empty second field.
        ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {

            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                if (mPlayer.getProgram() != null) {
                    StatisticsManager.getInstance(FullScreenPlayer.this).publishEvent(
                            new ShareDictionary(intent.getComponent().getPackageName(), mPlayer.getProgram().channelName, mPlayer.getProgram().nowTitle));
                } else if (mPlayer.getVodItem() != null) {
                    StatisticsManager.getInstance(FullScreenPlayer.this).publishEvent(
                            new ShareDictionary(intent.getComponent().getPackageName(), mPlayer.getVodItem().getTitle(), ""));
                }
                return true;
            }
        };

        mShareActionProvider.setOnShareTargetSelectedListener(listener);
        // Icons start in the "off" state; the NavListener callbacks switch them once favourite and
        // recording data arrive.
        mFavItem.setIcon(R.drawable.ic_action_favorite_off_player);
        mRecItem.setIcon(R.drawable.ic_action_record_off_player);
        watchOnTv.setIcon(R.drawable.ic_action_watchontv_off_player);
        share.setIcon(R.drawable.ic_action_share_player);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favItem = menu.findItem(R.id.menu_fav);
        boolean hasProgram = true;
        // Only live mode requires a program with a non-empty title before sharing; in other modes
        // hasProgram stays true.
        if (mPlayer.getMode() == 0) {
            hasProgram = mPlayer.getProgram() != null && mPlayer.getProgram().nowTitle != null && mPlayer.getProgram().nowTitle.length() > 0;
        }

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        shareItem.setVisible(!mDisableShare && hasProgram);
        if (mSubsItem != null) {
            mSubsItem.setVisible(false);
            if (mPlayer.getVodItem() != null) {
                mSubsItem.setVisible(true);
            }
        }

        // The play/pause icon goes back to "pause" every time the menu is prepared.
        menu.findItem(R.id.menu_play_pause).setIcon(R.drawable.ic_action_pause_player);
        // The VOD favourite icon is taken from the item's own flag, which mFavListener keeps
        // current.
        if (mPlayer.getVodItem() != null) {
            if (mPlayer.getVodItem().isFav()) {
                favItem.setIcon(R.drawable.ic_action_favorite_on);
            } else {
                favItem.setIcon(R.drawable.ic_action_favorite_off_player);
            }
        }

        FavouriteManager.updateFavored(mPlayer.getProgram(), favItem);

        // The share intent is built from the live program when there is one, and from the VOD item
        // otherwise.
        if (mPlayer.getProgram() != null) {
            mShareActionProvider.setShareIntent(ProgramUtils.createShareProgramIntent(this.getApplicationContext(), mPlayer.getProgram().nowStart,
                    mPlayer.getProgram().channelName, mPlayer.getProgram().nowTitle, mPlayer.getProgram().nowLocId, mPlayer.getProgram().channelId, ""));
        } else if (mPlayer.getVodItem() != null) {
            mShareActionProvider.setShareIntent(SharingHelper.getVodShareIntent(mPlayer.getVodItem().getTitle(), mPlayer.getVodItem().getId(), this));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts the playback once, after the Activity has gained focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts playback on the first focus gain, takes audio focus on every gain and gives it
        // up on every loss.
        if (hasFocus && !mAlreadyStarted) {
            // Playback starts before audio focus is requested, and the started flag is set only
            // afterwards.
            startPlayback();
            PlayerAudioManager.gainAudio(this);
            mAlreadyStarted = true;
        } else if (hasFocus) {
            PlayerAudioManager.gainAudio(this);
        } else {
            // Any focus loss gives up audio focus, and the next gain takes it again.
            PlayerAudioManager.abadonAdudio(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog is dismissed and dropped so that it does not outlive the activity's window.
        if (mMirrorVolumeDialog != null) {
            mMirrorVolumeDialog.dismiss();
            mMirrorVolumeDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static flag tells the share provider that it is inside the player; onPause clears
        // it.
        CustomShareActionProvider.setIsInsidePlayer(true);

        // Every registration here has a matching unregistration in onPause, so these callbacks are
        // live only while the activity is resumed.
        getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false, mOffersObserver);
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFavChangedReceiver, EpgAqDataAccess.getFavChannelFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(mRecChangedReceiver, RecordingsManager.getFilter());
        // Hardware volume keys adjust the music stream that the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Sends request 1 to DataChangeService on resume; onPause sends request 2.
        Intent intent1 = new Intent(this, DataChangeService.class);
        intent1.putExtra("request", 1);
        startService(intent1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomShareActionProvider.setIsInsidePlayer(false);
        Intent intent = new Intent(this, DataChangeService.class);
        intent.putExtra("request", 2);
        startService(intent);

        // The current channel and program are written into the intent (live mode only) before the
        // player pauses, so a recreated activity resumes them.
        if (mPlayer != null) {
            if (mPlayer.getProgram() != null) {
                saveActivityStateToIntent(mPlayer.getProgram().channelId, mPlayer.getProgram().nowLocId, mFlags);
            }
            mPlayer.onPause();
        }
        getContentResolver().unregisterContentObserver(mOffersObserver);
        if (mControls != null) {
            mControls.stopUiUpdates();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored here.
        try {
            if (mNetworkReceiver != null) {
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {

        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFavChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRecChangedReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {


        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids return false so the framework can continue dispatching them.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                FullScreenPlayer.this.finish();
                break;
            case R.id.menu_fav:
                // A VOD item is toggled on the server with the negated flag, and mFavListener
                // applies the answer. Otherwise the live channel's favourite state is negated by
                // channel name through FavouriteManager.
                if (mPlayer.getVodItem() != null) {
                    VodAqDataAccess.updateFavorites(this, mPlayer.getVodItem().getId(), !mPlayer.getVodItem().isFav(), mFavListener);
                } else if (mPlayer.getProgram() != null) {
                    Player.Program p = mPlayer.getProgram();
                    FavouriteManager.negateFavChannels(this, p, item, p.channelName);
                }
                break;
            case R.id.menu_watch_on_tv:
                if (mPlayer != null) {
                    mPlayer.watchOnTv();
                }
                break;
            case R.id.menu_rec:
                if (mPlayer.getProgram() != null) {
                    // The recording request uses the next program's start as the current program's
                    // end. The channel is looked up by mStationId in the player's channel model.
                    Program prModel = new Program();
                    prModel.setTitle(mPlayer.getProgram().nowTitle);
                    prModel.setEndTime(mPlayer.getProgram().nextStart);
                    prModel.setStartTime(mPlayer.getProgram().nowStart);
                    prModel.setLocId(mPlayer.getProgram().nowLocId);
                    prModel.setChannelName(mPlayer.getProgram().channelName);
                    RecordingsManager.onRecButtonClicked(this, prModel, Channel.findChannelByStationId(mStationId, mPlayer.getChannelsModel()), mRecordingsList,
                            isProgramRecording());
                    // The icon is set to the negation of isProgramRecording() evaluated after the
                    // click handler; recListener sets it again when a recordings-change broadcast
                    // refreshes the list.
                    mPlayer.getNavListener().setRecIcon(!isProgramRecording());
                }
                break;
            case R.id.menu_play_pause:
                // The state is read before toggling. Example: playing is true, so a successful
                // toggle pauses and shows the play icon. Resuming also restarts the control
                // updates. Nothing changes if togglePause returns false.
                boolean playing = mPlayer.isPlaying();
                if (mPlayer.togglePause())
                    if (playing) {
                        item.setIcon(R.drawable.ic_action_play_player);
                    } else {
                        item.setIcon(R.drawable.ic_action_pause_player);
                        mControls.restartUiUpdates();
                    }
                break;
            case R.id.menu_action_settings:
                mPlayer.toggleSettings();
                break;
            case R.id.menu_volume:
                showVolume();
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player gets the new orientation together with the action-bar height to lay out its
        // overlays.
        mPlayer.onOrientationChange(newConfig.orientation, getSupportActionBar().getHeight());
    }

    /**
     * The first program of the channel is "now" and the second is "next". A channel with a single
     * program leaves next null, and one with no programs leaves both null.
     */
    private void setPlayerData(Channel ch) {

        Program now = null, next = null;
        if (ch.getPrograms().size() >= 1)
            now = ch.getPrograms().get(0);
        if (ch.getPrograms().size() >= 2)
            next = ch.getPrograms().get(1);

        Player.Program model = setPlayerDataUsingModel(now, next, ch);

        // Without EPG data an empty program shows "no information"
        if (model == null) {
            // When setPlayerDataUsingModel returns null because there is no current program, both
            // titles show the "no information" text.
            model = new Player.Program();
            setNoData(model);
        }
        final Player.Program p = model;

        // Only live mode goes through parental control; other modes set the program directly.
        if (mMode != 0) {
            mPlayer.setProgram(p);
        } else {
            boolean isChannelAdult = Channel.isChannelAdult((int) ch.getFlags());

            // The playing stream is captured before any dialog, so an accepted PIN restarts
            // exactly that stream.
            final MediaUrl mNowStream = mPlayer.mPlayingStream;
            // The strategy string chooses the check: "none" skips it, "all" also blocks adult
            // channels, "current" checks only the program's minimum age, and unknown values take
            // the unchecked path.
            String mCheckPGStrategy = ParentalControlManager.getInstance().getPGCheckStategy(this);
            switch (mCheckPGStrategy) {
                case "none":
                    mPlayer.setProgram(p);
                    invalidateOptionsMenu();
                    EpgAqDataAccess.updateFavorites(this, null, false, mOnFavChannelsListener);
                    downloadRecordings();
                    break;
                case "all":
                    // The check is skipped while the player's mDisablePGCheck flag is set. The
                    // player pauses until the dialog answers; accepting resumes the captured
                    // stream and leaves checking on, and cancelling closes the player.
                    if ((isChannelAdult || !ParentalControlManager.getInstance().isAllowedByParentalControl(this, p.minAge)) && !mPlayer.mDisablePGCheck) {
                        mPlayer.onPause();
                        ParentalControlManager.getInstance().showParentalControlDialog(this, new PGConfirmationCallback() {
                            @Override
                            public void accepted(int level) {
                                pgCheckedContinuePlay(mNowStream, p, false);
                            }

                            @Override
                            public void cancel() {
                                closePlayer();
                            }
                        });
                    } else {
                        pgUncheckedContinuePlay(p, false);
                    }
                    break;
                case "current":
                    // Only the age rating is checked here. Accepting or passing sets
                    // mDisablePGCheck to true, so later program updates skip the dialog while the
                    // flag stays set.
                    if (!ParentalControlManager.getInstance().isAllowedByParentalControl(this, p.minAge) && !mPlayer.mDisablePGCheck) {
                        mPlayer.onPause();
                        ParentalControlManager.getInstance().showParentalControlDialog(this, new PGConfirmationCallback() {
                            @Override
                            public void accepted(int level) {
                                pgCheckedContinuePlay(mNowStream, p, true);
                            }

                            @Override
                            public void cancel() {
                                closePlayer();
                            }
                        });
                    } else {
                        pgUncheckedContinuePlay(p, true);
                    }
                    break;
                default:
                    pgUncheckedContinuePlay(p, true);
            }
        }

    }

    /**
     * The unchecked path only updates program, menu, favourites and recordings.
     * pgCheckedContinuePlay also restarts the captured stream first, because the player was paused
     * for the dialog.
     */
    private void pgUncheckedContinuePlay(Player.Program p, boolean disableCheck) {
        mPlayer.setProgram(p);
        invalidateOptionsMenu();
        EpgAqDataAccess.updateFavorites(this, null, false, mOnFavChannelsListener);
        downloadRecordings();
        mPlayer.mDisablePGCheck = disableCheck;
    }

    private void pgCheckedContinuePlay(MediaUrl mNowStream, Player.Program p, boolean disableCheck) {
        mPlayer.playUrl(mNowStream);
        mPlayer.setProgram(p);
        invalidateOptionsMenu();
        EpgAqDataAccess.updateFavorites(this, null, false, mOnFavChannelsListener);
        downloadRecordings();
        mPlayer.mDisablePGCheck = disableCheck;
    }

    private void downloadChannels() {
        // After the first request, channels are fetched again only when an offer change is
        // pending.
        if (!mChannelsAlreadyDownloading || mOfferChanged) {
            EpgAqDataAccess.getChannelsList(this, mChannelsLoadedListener);
            mChannelsAlreadyDownloading = true;
        }
    }

    private void setNoData(Player.Program program) {
        program.nowTitle = getString(R.string.no_information);
        program.nextTitle = getString(R.string.no_information);
    }

    /**
     * Returns null when there is no "now" program. Example with the clock at 1000: start 900 and
     * end 1100 fills all now fields; start 1200 shows "no information" with that program as next;
     * start 500 and end 800, or a start exactly at 1000, fills neither. A second program always
     * overwrites nextTitle and sets nextEnd.
     */
    private Player.Program setPlayerDataUsingModel(Program now, Program next, Channel ch) {
        Player.Program program = new Player.Program();

        if (now == null) {
            program = null;
        } else {
            long timeNow = System.currentTimeMillis();
            long startTime = now.getStartTime();
            long endTime = now.getEndTime();
            if (startTime < timeNow && endTime > timeNow) {
                program.nowLocId = now.getLocId();
                program.nowStart = startTime;
                program.nowTitle = now.getTitle();
                program.nextStart = now.getEndTime();
                program.nowThumb = now.getCover();
                program.channelName = ch.getName();
                program.channelNumber = ch.getNumber();
                program.genre = now.getGenres();
                program.channelId = ch.getStationId();
                program.minAge = now.getMinAge();
            } else if (startTime > timeNow) {
                program.nowTitle = getString(R.string.no_information);
                program.nextTitle = now.getTitle();
                program.nextStart = now.getStartTime();
            }
            if (next != null) {
                program.nextEnd = next.getEndTime();
                program.nextTitle = next.getTitle();
            }
        }
        return program;
    }

    @SuppressLint("NewApi")
    private void computeInfoMargin() {
        // Margins are the part of the real display the window cannot use, such as system bars.
        // Example: a real size of 1920x1080 and a visible size of 1794x1080 give right 126 and
        // bottom 0. Math.max clamps negative differences to 0.
        Display display = getWindowManager().getDefaultDisplay();
        Point fullSize = new Point();
        Point visibleSize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(fullSize);
            display.getSize(visibleSize);
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            fullSize.x = outMetrics.widthPixels;
            fullSize.y = outMetrics.heightPixels;
            if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(visibleSize);
            } else {
                visibleSize.x = display.getWidth();
                visibleSize.y = display.getHeight();
            }
        }
        Log.d("Player", "Screen size: " + fullSize);
        Log.d("Player", "Window frame: " + visibleSize);
        int rightMargin = Math.max(0, fullSize.x - visibleSize.x);
        int bottomMargin = Math.max(0, fullSize.y - visibleSize.y);
        Log.d("Player", "Computed margins - right: " + rightMargin + ", bottom: " + bottomMargin);
        mPlayer.setInfoMargins(rightMargin, bottomMargin);
    }

    private void showVolume() {
        // Sets the music volume to its current level with flag 1, AudioManager.FLAG_SHOW_UI, so
        // the system volume panel appears without the level changing.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 1);
    }

    /**
     * Called by mNetworkReceiver on every connectivity broadcast; the dialog helper and the player
     * both get the new state.
     */
    protected void showNetworkMessage(boolean connected) {
        mNetworkDialogHelper.showDialog(connected);
        mPlayer.setNetworkState(connected);
    }

    private void setEnableSubButton(boolean enabled) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Flags are stored only when known; on restore a missing flag key reads back as 0.
        // Clearing mAlreadyStarted makes the next focus gain start playback again.
        super.onSaveInstanceState(outState);
        if (mPlayer != null && mPlayer.getProgram() != null) {
            outState.putLong("tr.ixvoza.app.playback.CHANNEL_ID", mPlayer.getProgram().channelId);
            outState.putString("tr.ixvoza.app.playback.PROGRAM_LOC_ID", mPlayer.getProgram().nowLocId);
            if (mFlags != null) {
                outState.putLong("tr.ixvoza.app.playback.FLAGS", mFlags);
            }
        }
        mAlreadyStarted = false;
    }

    @Override
    public void startInstantCasting() {
        Player.Program program;
        Channel channel;
        // Live mode picks the last channel whose station id matches the program, relaunches
        // playback through Utils.playChannel with a "liveGrid" statistics tag, and finishes. VOD
        // modes relaunch at the current progress. Mode 3 re-requests the replay. Mode 6 rebuilds
        // the recording and finishes.
        switch (mMode) {
            case 0:
                List<Channel> list = mPlayer.getChannelsModel();
                program = mPlayer.getProgram();
                channel = null;
                for (Channel ch : list) {
                    if (ch.getStationId() == program.channelId) {
                        channel = ch;
                    }
                }
                Program pr = new Program();
                pr.setTitle(program.nowTitle);
                Utils.playChannel(getApplicationContext(), channel, pr, new LiveDictionary(channel.getName(), "liveGrid"));
                finish();
                break;
            case 1:
            case 2:
            case 5:
                // A progress of 0 is sent as 1, so the relaunch always gets a non-zero position.
                long position = mPlayer.getControlsCallback().getProgress();
                VodUtils.onBtnRentOrTrailerClicked(mPlayer.getVodItem(), this, mPlayer.getVodItem().getFlags(), position != 0 ? position : 1,
                        mMode == 2);
                break;
            case 3:
                program = mPlayer.getProgram();
                Program prModel = new Program();
                prModel.setTitle(program.nowTitle);
                prModel.setEndTime(program.nextStart);
                prModel.setStartTime(program.nowStart);
                prModel.setLocId(program.nowLocId);
                prModel.setChannelName(program.channelName);
                ReplayManager.onReplayButtonClicked(getApplicationContext(), prModel, 1L);
                break;
            case 6:
                Recording recording = new Recording();
                recording.setStationId(mPlayer.getRecordingItem().mStationId);
                recording.setDuration(mPlayer.getRecordingItem().mDuration);
                recording.setStartTime(mPlayer.getRecordingItem().mStartTime);
                recording.setEndTime(mPlayer.getRecordingItem().mEndTime);
                recording.setExpiryTime(mPlayer.getRecordingItem().mExpiryTime);
                RecordingMovie recordingMovie = new RecordingMovie(recording);
                recordingMovie.setTitle(mPlayer.getRecordingItem().mTitle);
                RecordingsManager.playRecording(getApplicationContext(), recordingMovie);
                finish();
                break;
            default:
                Log.e(getClass().getSimpleName(), "Wrong mode set in intent: " + mMode);
        }
    }

    @Override
    public void closeInstantCasting() {
        // Live mode re-sends this intent's extras as a play broadcast to PlayerReceiver with
        // IS_MIRROR false, then finishes. VOD modes relaunch at the current position. Other modes
        // do nothing.
        switch (mMode) {
            case 0:
                // Re-sends the original play extras as a broadcast to this part's player receiver, with
                // IS_MIRROR false, then closes this instance.
                Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                i.setClass(this, app.norvator.tv.online.receivers.PlayerReceiver.class);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    i.putExtras(extras);
                }
                i.putExtra("tr.ixvoza.app.playback.IS_MIRROR", false);
                getApplicationContext().sendBroadcast(i);
                finish();
                break;
            case 1:
            case 2:
            case 5:
                long position = mPlayer.getControlsCallback().getProgress();
                VodUtils.onBtnRentOrTrailerClicked(mPlayer.getVodItem(), this, mPlayer.getVodItem().getFlags(), position != 0 ? position : 1,
                        mMode == 2 ? true : false);
                break;
            default:
                break;
        }
    }

    @Override
    public void closePlayer() {
        finish();
    }

    @Override
    public void onMenuVisibilityChanged(boolean visible) {
        // While the menu is open, the player's pending hide-navigation runnable is cancelled so
        // the action bar stays visible.
        if (visible && mPlayer != null) {
            mPlayer.removeCallbacks(mPlayer.getHideNavRunnable());
        }
    }

    private void attachToVodCasting(final String mCastMovieId) {
        // Only the single-Object overload acts. Both branches mark sendMetadata false and play the
        // movie with a null URL when the player is a ChromecastPlayer.
        VodAqDataAccess.getMovieDetails(this, null, mCastMovieId, new VodAQueryOnCompleteListener<VODMovie, String>() {

            @Override
            public void onCompleted(List<VODMovie> results, List<String> results2) {
            }

            @Override
            public void onCompleted(List<VODMovie> results) {
            }

            @Override
            public void onCompleted(Object results) {
                if (results != null) {
                    mMovie = (VODMovie) results;
                    mPlayer.sendMetadata = false;
                    if (mPlayer instanceof ChromecastPlayer) {
                        ((ChromecastPlayer) mPlayer).playVod(null, mMovie, mMode == 2 ? true : false);
                    }
                } else {
                    // No movie details, use the metadata of the cast session
                    MediaInfo mediaInfo = mChromecastManager.getMediaInfo();
                    MediaMetadata mediaMetadata = mediaInfo.getMetadata();

                    VODMovie vodMovie = new VODMovie();
                    vodMovie.setId(mCastMovieId);
                    vodMovie.setTitle(mediaMetadata.getString(MediaMetadata.KEY_TITLE));
                    mMovie = vodMovie;
                    mPlayer.sendMetadata = false;
                    if (mPlayer instanceof ChromecastPlayer) {
                        ((ChromecastPlayer) mPlayer).playVod(null, mMovie, mMode == 2 ? true : false);
                    }
                }
            }
        });
    }


    private void checkIfUserHaveOfferTvEverywhere() {
        // A mask of 0 grants access. Otherwise the user's offer value must share a bit with the
        // mask. Example: mask 0b100 with user value 0b110 grants access; user value 0b010 does
        // not.
        Long mMaskTvEverywhere = ServerParams.checkTvEverywhereMask(FullScreenPlayer.this);
        Long mUserOfferDataGen = DataChangeHandler.getDataChangeValue(FullScreenPlayer.this, "uo");
        if (mMaskTvEverywhere != 0 && (((mUserOfferDataGen) & mMaskTvEverywhere) == 0)) {
            mPlayer.setmUserHaveTvEverywhere(false);
        } else {
            mPlayer.setmUserHaveTvEverywhere(true);
        }
    }

    /**
     * Listener section
     */

    private ContentObserver mOffersObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            // Offer changes raise mOfferChanged and download channels again once a station is
            // known. The VOD offer is checked every time; the runnable passed to the helper
            // finishes the activity. An invalid offer locks the player, and a valid one unlocks
            // and resumes it.
            super.onChange(selfChange);
            System.out.println("OfferChanged !!! -------- ");
            if (mStationId != null) {
                mOfferChanged = true;
                downloadChannels();
            }

            boolean isVodOfferValid = CheckOfferHelper.validateOffersVod(FullScreenPlayer.this, mMovie, new Runnable() {
                @Override
                public void run() {
                    FullScreenPlayer.this.finish();
                }
            });
            if (!isVodOfferValid) {
                mOfferChanged = true;
                disablePlayer();
            } else {
                enablePlayer();
            }

        }

    };

    /**
     * Created with the activity and registered only between onResume and onPause.
     */
    private NetworkReceiver mNetworkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkStateCallback() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            showNetworkMessage(connected);
        }
    });

    private AQueryOnCompleteListener<Channel> mChannelsLoadedListener = new AQueryOnCompleteListener<Channel>() {

        @Override
        public void onCompleted(List<Channel> results) {
            // Every result replaces the player's channel list with its playable subset. In live
            // mode a pending offer change is cleared and the current channel is re-validated; a
            // valid live offer is then also checked for in-home location, with mFlags.
            if (mPlayer != null) {
                List<Channel> playableChannels = createPlayableChannels(results);
                mPlayer.setChannels(playableChannels);
                if (mOfferChanged) {
                    if (mMode == 0) {
                        mOfferChanged = false;
                        Channel currentChannel = null;
                        for (Channel ch : results) {
                            // The current channel is found in the full list, not only among
                            // playable channels, so a channel whose playability changed can still
                            // be validated.
                            if (mPlayer != null && mPlayer.getProgram() != null && ch != null && ch.getStationId() == mPlayer.getProgram().channelId) {
                                currentChannel = ch;
                            }
                        }
                        boolean isOfferValid = CheckOfferHelper.validateOffersLive(FullScreenPlayer.this, currentChannel, new Runnable() {
                            @Override
                            public void run() {
                                FullScreenPlayer.this.finish();
                            }
                        });
                        if (!isOfferValid) {
                            disablePlayer();
                        } else {
                            // check in-home location offers
                            CheckOfferHelper.checkInHomeLocation(FullScreenPlayer.this, null, mFlags, new CheckOfferHelper.OfferStatusCallback() {
                                @Override
                                public void onOfferStatus(boolean isOfferValid) {
                                    if (isOfferValid) {
                                        enablePlayer();
                                    } else {
                                        disablePlayer();
                                    }
                                }
                            });
                        }
                    }
                }
                // A station saved on the player is played once the channels are known, then
                // cleared so that it plays only once.
                if (mPlayer.mSavedStationId != 0) {
                    mPlayer.playChannel(mPlayer.mSavedStationId, mStreamId);
                    mPlayer.mSavedStationId = 0;
                }
            }
        }

        @Override
        public void onCompleted(Object results) {

        }
    };

    private final VodAQueryOnCompleteListener<String, String> mFavListener = new VodAQueryOnCompleteListener<String, String>() {

        @Override
        public void onCompleted(List<String> results) {

            // The results are favourite VOD ids; the current item is marked by membership, and the
            // icon follows through the NavListener.
            if (mPlayer.getVodItem() != null) {
                mPlayer.getVodItem().setFav(results.contains(mPlayer.getVodItem().getId()));

            }
            if (mPlayer != null && mPlayer.getNavListener() != null && mPlayer.getVodItem() != null) {
                mPlayer.getNavListener().setFav(mPlayer.getVodItem().isFav());
            }
        }

        @Override
        public void onCompleted(List<String> results, List<String> results2) {

        }

        @Override
        public void onCompleted(Object result) {

        }
    };

    private VodAQueryOnCompleteListener<String, String> mOnFavChannelsListener = new VodAQueryOnCompleteListener<String, String>() {

        @Override
        public void onCompleted(List<String> results, List<String> results2) {
        }

        @Override
        public void onCompleted(List<String> results) {
            // The cached list of favourite channel names is replaced in place. onProgramDownloaded
            // reads it to mark replay programs.
            mFavChannels.clear();
            mFavChannels.addAll(results);

            if (mPlayer.getProgram() != null) {
                // Channel favourites are matched by channel name, not by station id.
                mPlayer.getProgram().isFav = results.contains(mPlayer.getProgram().channelName);
            }
            if (mPlayer != null && mPlayer.getNavListener() != null && mPlayer.getProgram() != null) {
                mPlayer.getNavListener().setFav(mPlayer.getProgram().isFav);
            }
        }

        @Override
        public void onCompleted(Object results) {

        }

    };

    private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any favourite-change broadcast refetches channel favourites into
            // mOnFavChannelsListener.
            EpgAqDataAccess.updateFavorites(FullScreenPlayer.this, null, false, mOnFavChannelsListener);

        }
    };

    private BroadcastReceiver mRecChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any recordings-change broadcast refetches recordings, and recListener updates the
            // record icon.
            RecordingsManager.getRecording(getApplicationContext(), recListener);

        }
    };

    private AQueryOnCompleteListener<Channel> onNowNextDownloaded = new AQueryOnCompleteListener<Channel>() {

        @Override
        public void onCompleted(List<Channel> results) {
        }

        @Override
        public void onCompleted(Object result) {
            // The result is cast to the Channel carrying now/next programs and handed to
            // setPlayerData, which applies parental control in live mode.
            setPlayerData((Channel) result);
        }
    };

    private String mStreamId = null;
    /**
     * startPlayback compares the VOD id against this value to decide whether to join a movie that
     * is already being cast.
     */
    private String mCastMovieId = null;

    AQueryOnCompleteListener<Program> onProgramDownloaded = new AQueryOnCompleteListener<Program>() {

        @Override
        public void onCompleted(List results) {
        }

        @Override
        public void onCompleted(Object result) {
            // Builds a program for the replay from the single EPG record, then fetches the channel
            // list to add the channel number, name and favourite state.
            Program pr = (Program) result;
            final Player.Program program = new Player.Program();
            program.nowLocId = pr.getLocId();
            program.nowStart = pr.getStartTime();
            program.nowEnd = pr.getEndTime();
            program.nowTitle = pr.getTitle();
            program.genre = pr.getGenres();
            program.channelId = pr.getStationId();

            EpgAqDataAccess.getChannelsList(FullScreenPlayer.this, new AQueryOnCompleteListener<Channel>() {

                @Override
                public void onCompleted(List<Channel> results) {
                    mPlayer.setChannelsModel(results);
                    for (Channel ch : mPlayer.getChannelsModel()) {
                        // The channel's station id is converted with
                        // Utils.stationIdFromLangStationId before comparing. On a match, the
                        // program takes the channel's own id and is set on the player again for
                        // every matching channel.
                        if (Utils.stationIdFromLangStationId(ch.getStationId()) == program.channelId) {
                            program.channelNumber = ch.getNumber();
                            program.channelName = ch.getName();
                            program.isFav = mFavChannels.contains(program.channelName);
                            program.channelId = ch.getStationId();
                            mPlayer.setProgram(program);
                        }

                    }
                }

                @Override
                public void onCompleted(Object results) {

                }
            });

        }
    };

    AQueryOnCompleteListener<Recording> recListener = new AQueryOnCompleteListener<Recording>() {

        @Override
        public void onCompleted(List<Recording> results) {
            // The list is refilled in place so isProgramRecording sees the new data. The icon
            // turns on only when the menu exists and the current program matches a recording;
            // otherwise it is set off.
            mRecordingsList.clear();
            mRecordingsList.addAll(results);
            if (isProgramRecording() && mRecItem != null) {
                if (mPlayer != null && mPlayer.getNavListener() != null) {
                    mPlayer.getNavListener().setRecIcon(true);
                }

            } else {
                if (mPlayer != null && mPlayer.getNavListener() != null) {
                    mPlayer.getNavListener().setRecIcon(false);
                }

            }
        }

        @Override
        public void onCompleted(Object results) {

        }
    };

}
