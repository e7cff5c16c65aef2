/*
 * Plays a stream through a PlayReady PRMediaPlayer that draws on a SurfaceView, which the view
 * creates and adds to itself. playUrl builds a new player from the factory and hands it to
 * setMediaPlayer, which attaches the license plugin, data source and listeners. Preparation starts
 * there if the surface already exists, otherwise in surfaceCreated, and onPrepared then starts
 * playback either directly or through a stop-marker check. mSeekToWasCalled is shared by every
 * seek path and onPrepared, and mIsSurfaceReady by the surface callbacks, setMediaPlayer and
 * onPause. The controls callback reports progress and duration differently for each mPlaybackMode.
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
import app.norvator.tv.online.ds.streaming.StreamIndex;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.playback.playready.v2.Factory;
import app.norvator.tv.online.views.PlayerControls;

import com.microsoft.playready2.AggregateException;
import com.microsoft.playready2.DrmException;
import com.microsoft.playready2.IPlayReadyFactory;
import com.microsoft.playready2.MediaException;
import com.microsoft.playready2.PRMediaPlayer;
import com.microsoft.playready2.SimpleLicenseAcquisitionPlugin;

import java.io.IOException;
import java.util.ArrayList;

public class PlayreadyPlayer2 extends Player implements PRMediaPlayer.OnPreparedListener,
        PRMediaPlayer.OnErrorListener,
        PRMediaPlayer.OnInfoListener,
        PRMediaPlayer.OnCompletionListener,
        PRMediaPlayer.OnBufferingUpdateListener,
        PRMediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback {

    private Context mCtx;
    private PRMediaPlayer mMediaPlayer;
    private SurfaceView mDisplaySurface;
    /**
     * Offset captured on the first getProgress call in mode 6 so progress starts at zero; playUrl
     * resets it to 0 so each new stream captures its own offset.
     */
    private long mStartPoroggresPosition = 0L;
    /**
     * True once surfaceCreated has run; setMediaPlayer prepares at once only when it is set, and
     * onPause clears it so the next surface triggers prepare again.
     */
    private boolean mIsSurfaceReady = false;
    /**
     * Raised just before each seekTo call; onPrepared clears it and skips its start and
     * stop-marker logic while it is set.
     */
    private boolean mSeekToWasCalled = false;

    private PlayerControls.ControlsCallback mControlsCallback = new PlayerControls.ControlsCallback() {

        @Override
        public void onProgressChanged(long progress) {
            try {
                mSeekToWasCalled = true;
                mMediaPlayer.seekTo(progress);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DrmException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (AggregateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }

        @Override
        public long getProgress() {
            long progress = 0L;

            // Mode 0 reports the program's nowStart instead of a player position; mode 6 reports
            // time since the first observed position, e.g. a first reading of 120000 and a later
            // one of 150000 give 30000.
            switch (mPlaybackMode) {
                case 0:
                    progress = mProgram != null ? mProgram.nowStart : 0;
                    break;
                case 6:
                    // A captured offset of 0 is indistinguishable from "not captured", so it is
                    // read again on later calls until a non-zero position is seen.
                    if (mStartPoroggresPosition == 0L && mMediaPlayer != null) {
                        mStartPoroggresPosition = mMediaPlayer.getCurrentPosition();
                    }
                    progress = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() - mStartPoroggresPosition : 0;
                    break;
                default:
                    progress = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
            }

            return progress;
        }

        @Override
        public long getDuration() {
            long progress;

            // each case falls through to the next one when its data is not available
            switch (mPlaybackMode) {
                // Mode 0 uses the program's nextStart, mode 3 the program length nowEnd minus
                // nowStart, and mode 6 the player duration minus both overlaps taken as minutes.
                case 0:
                    if (mProgram != null) {
                        progress = mProgram.nextStart;
                        break;
                    }
                case 3:
                    if (mProgram != null) {
                        progress = mProgram.nowEnd - mProgram.nowStart;
                        break;
                    }
                case 6:
                    if (mRecordingItem != null && mMediaPlayer != null) {
                        // Example: a 3900000 ms recording with overlaps 5 and 10 gives 3900000 -
                        // 15 * 60000 = 3000000.
                        progress = mMediaPlayer.getDuration()
                                - (mRecordingItem.mStartOverlap + mRecordingItem.mEndOverlap) * 60000L;
                        break;
                    }
                default:
                    progress = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
            }

            return progress;
        }

        @Override
        public boolean enableProgress() {
            // Progress is only enabled with a player and outside mode 0, where getProgress returns
            // program times rather than a playback position.
            return mMediaPlayer != null && mPlaybackMode != 0;
        }

        @Override
        public boolean disableSeekBar() {
            return mPlaybackMode == 6;
        }
    };

    /**
     * The surface is created and wired here but only attached in playUrl; touches on it are routed
     * to mGestureDetector.
     */
    public PlayreadyPlayer2(Context context, AttributeSet attrs, int defStyle, SafeAsyncTaskManager taskManager) {
        super(context, attrs, defStyle, taskManager);

        mCtx = context;
        mDisplaySurface = new SurfaceView(context);
        mDisplaySurface.getHolder().addCallback(this);

        mDisplaySurface.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    PlayreadyPlayer2(Context context, AttributeSet attrs, SafeAsyncTaskManager taskManager) {
        this(context, attrs, -1, taskManager);
    }

    PlayreadyPlayer2(Context context, SafeAsyncTaskManager taskManager) {
        this(context, null, -1, taskManager);
    }

    @Override
    public void onPause() {
        // mIsSurfaceReady is cleared before the surface is removed so that, once the surface is
        // added again, surfaceCreated prepares the new player.
        super.onPause();
        mIsSurfaceReady = false;
        destroy();
        removeView(mDisplaySurface);
    }

    @Override
    public void playUrl(MediaUrl streamUrl) {

        // A fresh PRMediaPlayer is created for every URL; setMediaPlayer releases the previous
        // one.
        final IPlayReadyFactory prFactory = Factory.getFactory(getContext());

        final PRMediaPlayer mp = prFactory.createPRMediaPlayer();
        mStartPoroggresPosition = 0L;
        setMediaPlayer(mp, streamUrl);
        // Adding the surface only when it is neither shown nor attached avoids adding it twice;
        // its later creation calls surfaceCreated, which prepares the player.
        if (!mDisplaySurface.isShown()) {
            if (mDisplaySurface.getParent() == null) {
                addView(mDisplaySurface);
            }
        }

        setupVideoView();
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(position);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DrmException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (AggregateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters listeners and releases the player, then nulls the field so the null checks in
     * the other methods treat playback as gone.
     */
    public void destroy() {

        if (mMediaPlayer != null) {

            mMediaPlayer.removeOnPreparedListener(this);
            mMediaPlayer.removeOnInfoListener(this);
            mMediaPlayer.removeOnErrorListener(this);
            mMediaPlayer.removeOnBufferingUpdateListener(this);
            mMediaPlayer.removeOnCompletionListener(this);
            // The seek-complete listener is only added outside mode 6, so removal follows the same
            // condition.
            if(mPlaybackMode != 6)
                mMediaPlayer.removeOnSeekCompleteListener(this);

            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Detaches this object's listeners from the previous player and releases it, then configures the new one. A
     * setDataSource failure is logged and followed by checkForRequestHttpStatus. Listeners are
     * still attached and prepare is still tried.
     */
    private void setMediaPlayer(PRMediaPlayer player, MediaUrl url) {

        // cleanup previous player instance
        if (mMediaPlayer != null) {
            mMediaPlayer.removeOnPreparedListener(this);
            mMediaPlayer.removeOnInfoListener(this);
            mMediaPlayer.removeOnErrorListener(this);
            mMediaPlayer.removeOnBufferingUpdateListener(this);
            mMediaPlayer.removeOnCompletionListener(this);
            if(mPlaybackMode != 6)
                mMediaPlayer.removeOnSeekCompleteListener(this);
            mMediaPlayer.release();
        }

        // The new player must be assigned before setupLicenseAcquisition, which configures
        // mMediaPlayer.
        mMediaPlayer = player;

        setupLicenseAcquisition(url);

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(url.mUrl);
        } catch (Exception e) {
            e.printStackTrace();
            checkForRequestHttpStatus(url.mUrl);
        }

        // The seek-complete listener below is skipped in mode 6, matching the removal conditions.
        mMediaPlayer.addOnPreparedListener(this);
        mMediaPlayer.addOnInfoListener(this);
        mMediaPlayer.addOnErrorListener(this);
        mMediaPlayer.addOnBufferingUpdateListener(this);
        mMediaPlayer.addOnCompletionListener(this);

        if(mPlaybackMode != 6)
            mMediaPlayer.addOnSeekCompleteListener(this);

        // Without a ready surface, preparation waits for surfaceCreated.
        if (mIsSurfaceReady) {
            mMediaPlayer.setDisplay(mDisplaySurface.getHolder());
            try {
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DrmException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (AggregateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupLicenseAcquisition(MediaUrl url) {

        SimpleLicenseAcquisitionPlugin licenseAcquisitionPlugin = new SimpleLicenseAcquisitionPlugin();

        // Challenge custom data is only attached in modes 0, 1 and 2; other modes get a plugin
        // without it.
        if (mPlaybackMode == 1
                || mPlaybackMode == 0
                || mPlaybackMode == 2) {

            if (url.mDrmCustomData != null) {
                licenseAcquisitionPlugin.setChallengeCustomData(url.mDrmCustomData);
            }
        }

        mMediaPlayer.setLicenseAcquisitionPlugin(licenseAcquisitionPlugin);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        mMediaPlayer.setDisplay(holder);
        if (!mIsSurfaceReady) {
            try {
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DrmException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (AggregateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsSurfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onSetProgram(Player.Program program) {
    }

    @Override
    public boolean togglePause() {
        if (mMediaPlayer != null) {
            Log.d("samos", "madiaplyer " + mMediaPlayer);
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            onPlaybackPaused(true);

            setStopMarker();

        } else {
            if (mMediaPlayer == null)
                return false;

            mMediaPlayer.start();
            onPlaybackPaused(false);
        }

        return true;
    }

    @Override
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    @Override
    public PlayerControls.ControlsCallback getControlsCallback() {
        return mControlsCallback;
    }

    @Override
    public void onSeekComplete(PRMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(PRMediaPlayer mp, int percent) {

    }

    @Override
    public ArrayList<StreamIndex> getAvailableStreams() {
        return null;
    }

    @Override
    public void setStream(StreamIndex select) {

    }

    @Override
    public void onCompletion(PRMediaPlayer mp) {

    }

    @Override
    public boolean onInfo(PRMediaPlayer mp, int what, int extra) {

        return false;
    }

    @Override
    public boolean onError(PRMediaPlayer mp, int what, int extra) {

        Toast.makeText(getContext(), "PLAYBACK_ERROR: " + what + ", " + extra, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onPrepared(PRMediaPlayer mp) {

        if (mSeekToWasCalled) {
            mSeekToWasCalled = false;

        } else {

            showLoading(false);

            if (!shouldCheckStopMarker()) {

                // Without a stop-marker check, playback starts at once and the duration is
                // reported to the navigation listener.
                mMediaPlayer.start();
                mNavListener.durationAvailable(mMediaPlayer.getDuration());
                onPlaybackReallyStarted();
                return;
            }

            // When a check is needed but no stop marker exists, the method returns without
            // starting playback.
            if (mStopMarker == null) return;

            // play starts from the current position; seekTo starts playback, then raises
            // mSeekToWasCalled so a prepared event reached after the seek skips this check.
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
                public void seekTo(long position) {
                    mMediaPlayer.start();
                    try {
                        mSeekToWasCalled = true;
                        mMediaPlayer.seekTo(position);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DrmException e) {
                        e.printStackTrace();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    } catch (AggregateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Duration comes from the controls callback so the mode-specific value is used, e.g. a
            // recording without its overlaps; the V5 manager also receives the playback mode.
            if(mStopMarker instanceof StopMarkerV5Manager) {
                ((StopMarkerV5Manager)mStopMarker).checkStopMarker(stopMarkerCallback, mPlaybackMode, getControlsCallback().getDuration(), getIdForStopMarker());
            } else {
                mStopMarker.checkStopMarker(stopMarkerCallback, getControlsCallback().getDuration(), getIdForStopMarker());
            }
        }
    }
}
