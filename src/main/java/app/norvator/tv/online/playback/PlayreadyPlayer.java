/*
 * Plays a stream through a PlayReady media player that draws on a SurfaceView this view owns.
 * playUrl gets a new player from the factory and hands it to setMediaPlayer, which releases the
 * previous player and its listeners, installs license acquisition and sets the data source.
 * Preparation starts either right there, when the surface already exists, or later in
 * surfaceCreated. onPrepared starts playback directly or lets a stop-marker check choose between
 * playing and seeking. The controls callback reports progress and duration per playback mode,
 * reading mPlaybackMode, mProgram and mRecordingItem, which are not declared here.
 */
package app.norvator.tv.online.playback;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.streaming.DubsAndSubsHandler;
import app.norvator.tv.online.ds.streaming.StreamIndex;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.playback.playready.v1.Factory;
import app.norvator.tv.online.views.PlayerControls;

import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.MediaPlayer;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.util.ArrayList;

public class PlayreadyPlayer extends Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback {

    private PRMediaPlayer mMediaPlayer;
    /**
     * Baseline position for mode 6, captured on the first getProgress call and reset to 0 by
     * playUrl so each new stream captures its own. Zero doubles as "not captured yet", so a first
     * reading of 0 is taken again on the next call.
     */
    private long mStartPoroggresPosition = 0;

    private SurfaceView mDisplaySurface;

    /**
     * Set true by surfaceCreated and false by onPause; setMediaPlayer reads it to decide whether
     * to prepare at once or leave prepareAsync to surfaceCreated.
     */
    private boolean mIsSurfaceReady = false;

    private Context mCtx;

    public PlayreadyPlayer(Context context, AttributeSet attrs, int defStyleAttr, SafeAsyncTaskManager safeAsyncTaskManager) {
        super(context, attrs, defStyleAttr, safeAsyncTaskManager);
        mCtx = context;
        mDisplaySurface = new SurfaceView(context);
        mDisplaySurface.getHolder().addCallback(this);
        // Touches on the video surface go to the inherited gesture detector, so gestures keep
        // working while the surface covers the view.
        mDisplaySurface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    PlayreadyPlayer(Context context, AttributeSet attrs, SafeAsyncTaskManager taskManager) {
        // Both shorter constructors pass -1 as the style attribute.
        this(context, attrs, -1, taskManager);
    }

    PlayreadyPlayer(Context context, SafeAsyncTaskManager taskManager) {
        this(context, null, -1, taskManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag before removing the surface makes the next playUrl wait for
        // surfaceCreated instead of preparing against a surface that is gone.
        mIsSurfaceReady = false;
        destroy();
        removeView(mDisplaySurface);
    }

    @Override
    public void playUrl(MediaUrl streamUrl) {

        IPlayReadyFactory prFactory = Factory.getFactory(getContext());
        PRMediaPlayer mp = prFactory.createPRMediaPlayer();
        // Resetting here makes mode 6 progress count from the new stream's first reported
        // position.
        mStartPoroggresPosition = 0;

        setMediaPlayer(mp, streamUrl);
        // The surface is added only when it is detached, so a second playUrl does not add it
        // twice. Attaching it leads to surfaceCreated, which prepares the player.
        if (!mDisplaySurface.isShown() && mDisplaySurface.getParent() == null) {
            addView(mDisplaySurface);
        }
        setupVideoView();
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    public void destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.removeOnPreparedListener(this);
            mMediaPlayer.removeOnInfoListener(this);
            mMediaPlayer.removeOnErrorListener(this);
            mMediaPlayer.removeOnBufferingUpdateListener(this);
            mMediaPlayer.removeOnCompletionListener(this);
            // The seek-complete listener is registered only outside mode 6, so removal follows the
            // same condition.
            if (mPlaybackMode != 6) {
                mMediaPlayer.removeOnSeekCompleteListener(this);
            }


            mMediaPlayer.release();
            // With the field null, seekTo, togglePause and stopPlayback do nothing until playUrl
            // runs again.
            mMediaPlayer = null;
        }
    }

    private void setMediaPlayer(PRMediaPlayer player, final MediaUrl url) {
        if (mMediaPlayer != null) {
            mMediaPlayer.removeOnPreparedListener(this);
            mMediaPlayer.removeOnInfoListener(this);
            mMediaPlayer.removeOnErrorListener(this);
            mMediaPlayer.removeOnBufferingUpdateListener(this);
            mMediaPlayer.removeOnCompletionListener(this);

            if (mPlaybackMode != 6) {
                mMediaPlayer.removeOnSeekCompleteListener(this);
            }


            mMediaPlayer.release();
        }

        mMediaPlayer = player;

        // This must come after the assignment, because setupLicenseAcquisition configures
        // mMediaPlayer.
        setupLicenseAcquisition(url);

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(url.mUrl);
        } catch (Exception e) {
            e.printStackTrace();
            checkForRequestHttpStatus(url.mUrl);
        }

        mMediaPlayer.addOnPreparedListener(this);
        mMediaPlayer.addOnInfoListener(this);
        mMediaPlayer.addOnErrorListener(this);
        mMediaPlayer.addOnBufferingUpdateListener(this);
        mMediaPlayer.addOnCompletionListener(this);

        if (mPlaybackMode != 6) {
            mMediaPlayer.addOnSeekCompleteListener(this);
        }


        // When the surface already exists, surfaceCreated will not fire again for it, so the
        // display is attached and preparation starts here.
        if (mIsSurfaceReady) {
            mMediaPlayer.setDisplay(mDisplaySurface.getHolder());
            mMediaPlayer.prepareAsync();
        }
    }

    private void setupLicenseAcquisition(MediaUrl url) {
        SimpleLicenseAcquisitionPlugin licenseAcquisitionPlugin = new SimpleLicenseAcquisitionPlugin();

        // Custom challenge data is sent only in modes 0, 1 and 2 and only when the URL carries it;
        // otherwise the plugin is installed without custom data.
        if ((mPlaybackMode == 1 || mPlaybackMode == 0 || mPlaybackMode == 2) &&
                url.mDrmCustomData != null) {
            licenseAcquisitionPlugin.setChallengeCustomData(url.mDrmCustomData);
        }

        mMediaPlayer.setLicenseAcquisitionPlugin(licenseAcquisitionPlugin);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
        // If the surface was already ready, this is a recreated surface: the player is only
        // re-attached and not prepared a second time.
        if (!mIsSurfaceReady) {
            mMediaPlayer.prepareAsync();
        }
        mIsSurfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            // The display is detached so the player stops referring to a destroyed surface.
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onSetProgram(Program item) {

    }

    @Override
    public boolean togglePause() {
        boolean result = false;

        if (mMediaPlayer != null)
            Log.d("samos", "madiaplyer " + mMediaPlayer);

        // Pausing also records a stop marker. Any existing player that is not playing is started,
        // so the result is true whenever a player exists.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            onPlaybackPaused(true);
            setStopMarker();
            result = true;

        } else if (mMediaPlayer != null) {
            mMediaPlayer.start();
            onPlaybackPaused(false);
            result = true;
        }

        return result;

    }

    @Override
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Stop then reset returns the player to its idle state; it stays allocated with its
            // listeners attached until destroy or the next setMediaPlayer.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    private PlayerControls.ControlsCallback mControlsCallback = new PlayerControls.ControlsCallback() {
        @Override
        public void onProgressChanged(long progress) {
            // User seeks from the controls go straight to the player.
            mMediaPlayer.seekTo(progress);
        }

        @Override
        public boolean isPlaying() {
            return (mMediaPlayer != null && mMediaPlayer.isPlaying());
        }

        @Override
        public long getProgress() {
            long result = 0;
            // Mode 0 reports the program's nowStart rather than a player position. Mode 6 reports
            // time since the baseline: a first reading of 120000 then a reading of 180000 gives
            // 60000.
            switch (mPlaybackMode) {
                case 0:
                    if (mProgram != null) {
                        result = mProgram.nowStart;
                    }
                    break;
                case 6:
                    if (mStartPoroggresPosition == 0 && mMediaPlayer != null) {
                        mStartPoroggresPosition = mMediaPlayer.getCurrentPosition();
                    }
                    result = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() - mStartPoroggresPosition : 0;
                    break;
                default:
                    result = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
                    break;

            }
            return result;
        }

        @Override
        public long getDuration() {
            long result = 0;
            // each case falls through to the next one when its data is missing
            switch (mPlaybackMode) {

                case 0:
                    if (mProgram != null) {
                        result = mProgram.nextStart;
                        break;
                    }
                case 3:
                    if (mProgram != null) {
                        result = mProgram.nowEnd - mProgram.nowStart;
                        break;
                    }
                case 6:
                    if (mRecordingItem != null && mMediaPlayer != null) {
                        // Overlaps are minutes, scaled by 60000. Example: a player duration of
                        // 3000000 with overlaps of 5 and 10 gives 3000000 - 15 * 60000 = 2100000.
                        result = mMediaPlayer.getDuration() - (mRecordingItem.mStartOverlap + mRecordingItem.mEndOverlap) * 60000L;
                        break;
                    }
                default:
                    result = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
                    break;
            }
            return result;
        }

        @Override
        public boolean enableProgress() {
            // The progress bar stays off in mode 0 and when there is no player.
            return mMediaPlayer != null && mPlaybackMode != 0;
        }

        @Override
        public boolean disableSeekBar() {
            // The seek bar is disabled in mode 6, the same mode in which no seek-complete listener
            // is registered.
            return mPlaybackMode == 6;
        }
    };

    @Override
    public PlayerControls.ControlsCallback getControlsCallback() {
        return mControlsCallback;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The player's error codes are shown to the user in a long toast.
        Toast.makeText(getContext(), "PLAYBACK_ERROR: " + what + ", " + extra, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        showLoading(false);

        // Without a stop-marker check, playback starts at once and the player's raw duration is
        // reported to the navigation listener.
        if (!shouldCheckStopMarker()) {
            mMediaPlayer.start();

            mNavListener.durationAvailable(mMediaPlayer.getDuration());
            onPlaybackReallyStarted();


        } else if (mStopMarker != null) {
            StopMarker.StopMarkerCallback stopMarkerCallback = new StopMarker.StopMarkerCallback() {
                @Override
                public void play() {
                    try {
                        mMediaPlayer.start();
                        mNavListener.durationAvailable(mMediaPlayer.getDuration());
                        onPlaybackReallyStarted();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void seekTo(long time) {
                    // Resuming at a saved time starts the player and then seeks. Unlike play(), it
                    // does not report duration or call onPlaybackReallyStarted.
                    mMediaPlayer.start();
                    mMediaPlayer.seekTo(time);
                }
            };

            // The V5 manager also receives the playback mode. Both paths pass the controls
            // callback's mode-adjusted duration, such as the overlap-trimmed length in mode 6, not
            // the player's raw duration.
            if (mStopMarker instanceof StopMarkerV5Manager) {
                ((StopMarkerV5Manager) mStopMarker).checkStopMarker(stopMarkerCallback, mPlaybackMode, getControlsCallback().getDuration(), getIdForStopMarker());
            } else {
                mStopMarker.checkStopMarker(stopMarkerCallback, getControlsCallback().getDuration(), getIdForStopMarker());
            }
        }



    }

    @Override
    public ArrayList<StreamIndex> getAvailableStreams() {
        // Audio and subtitle streams are read from the current player.
        return DubsAndSubsHandler.getAvailableStreamsV1(mMediaPlayer);
    }

    @Override
    public void setStream(StreamIndex select) {
        // The selected stream is applied to the current player.
        DubsAndSubsHandler.setStream(select, mMediaPlayer);
    }
}
