/*
 * Stand-in for the PlayReady SDK v1 (com.microsoft.playready), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: preparing a player reports an error.
 */
package com.microsoft.playready;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class PRMediaPlayer extends MediaPlayer {
    /** android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN */
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final List<OnPreparedListener> mPrepared = new ArrayList<>();
    private final List<OnErrorListener> mError = new ArrayList<>();
    private final List<OnInfoListener> mInfo = new ArrayList<>();
    private final List<OnCompletionListener> mCompletion = new ArrayList<>();
    private final List<OnBufferingUpdateListener> mBuffering = new ArrayList<>();
    private final List<OnSeekCompleteListener> mSeek = new ArrayList<>();
    private SimpleLicenseAcquisitionPlugin mPlugin;
    private String mDataSource;

    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) { mPlugin = plugin; }
    public void setAudioStreamType(int type) { }
    public void setDataSource(String path) { mDataSource = path; }
    public void setDisplay(SurfaceHolder holder) { }

    /** No PlayReady runtime and no licence here: every listener is told of an error. */
    public void prepareAsync() {
        for (OnErrorListener l : new ArrayList<>(mError)) {
            l.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() { }
    public void pause() { }
    public void stop() { }
    public void reset() { mDataSource = null; }
    public void release() { reset(); }
    public boolean isPlaying() { return false; }
    public void seekTo(long position) { }
    public long getCurrentPosition() { return 0; }
    public long getDuration() { return 0; }
    public MediaDescription getCurrentMediaDescription() { return null; }
    public void updateMediaSelection(MediaDescription description) throws MediaException {
        throw new MediaException("no media loaded");
    }

    public void addOnPreparedListener(OnPreparedListener l) { mPrepared.add(l); }
    public void removeOnPreparedListener(OnPreparedListener l) { mPrepared.remove(l); }
    public void addOnErrorListener(OnErrorListener l) { mError.add(l); }
    public void removeOnErrorListener(OnErrorListener l) { mError.remove(l); }
    public void addOnInfoListener(OnInfoListener l) { mInfo.add(l); }
    public void removeOnInfoListener(OnInfoListener l) { mInfo.remove(l); }
    public void addOnCompletionListener(OnCompletionListener l) { mCompletion.add(l); }
    public void removeOnCompletionListener(OnCompletionListener l) { mCompletion.remove(l); }
    public void addOnBufferingUpdateListener(OnBufferingUpdateListener l) { mBuffering.add(l); }
    public void removeOnBufferingUpdateListener(OnBufferingUpdateListener l) { mBuffering.remove(l); }
    public void addOnSeekCompleteListener(OnSeekCompleteListener l) { mSeek.add(l); }
    public void removeOnSeekCompleteListener(OnSeekCompleteListener l) { mSeek.remove(l); }
}
