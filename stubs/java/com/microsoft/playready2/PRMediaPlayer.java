/*
 * Stand-in for the PlayReady SDK v2 (com.microsoft.playready2), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: prepare() fails with a DrmException.
 */
package com.microsoft.playready2;

import android.view.SurfaceHolder;

import java.io.IOException;

public class PRMediaPlayer {
    public interface OnPreparedListener { void onPrepared(PRMediaPlayer mp); }
    public interface OnErrorListener { boolean onError(PRMediaPlayer mp, int what, int extra); }
    public interface OnInfoListener { boolean onInfo(PRMediaPlayer mp, int what, int extra); }
    public interface OnCompletionListener { void onCompletion(PRMediaPlayer mp); }
    public interface OnBufferingUpdateListener { void onBufferingUpdate(PRMediaPlayer mp, int percent); }
    public interface OnSeekCompleteListener { void onSeekComplete(PRMediaPlayer mp); }

    private SimpleLicenseAcquisitionPlugin mPlugin;
    private String mDataSource;

    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) { mPlugin = plugin; }
    public void setAudioStreamType(int type) { }
    public void setDataSource(String path) { mDataSource = path; }
    public void setDisplay(SurfaceHolder holder) { }

    /** No PlayReady runtime and no licence here. */
    public void prepare() throws IOException, DrmException, MediaException, AggregateException {
        throw new DrmException("no licence for " + mDataSource);
    }

    public void start() { }
    public void pause() { }
    public void stop() { }
    public void reset() { mDataSource = null; }
    public void release() { reset(); }
    public boolean isPlaying() { return false; }
    public void seekTo(long position) throws IOException, DrmException, MediaException, AggregateException {
        throw new MediaException("no media loaded");
    }
    public long getCurrentPosition() { return 0; }
    public long getDuration() { return 0; }

    public void addOnPreparedListener(OnPreparedListener l) { }
    public void removeOnPreparedListener(OnPreparedListener l) { }
    public void addOnErrorListener(OnErrorListener l) { }
    public void removeOnErrorListener(OnErrorListener l) { }
    public void addOnInfoListener(OnInfoListener l) { }
    public void removeOnInfoListener(OnInfoListener l) { }
    public void addOnCompletionListener(OnCompletionListener l) { }
    public void removeOnCompletionListener(OnCompletionListener l) { }
    public void addOnBufferingUpdateListener(OnBufferingUpdateListener l) { }
    public void removeOnBufferingUpdateListener(OnBufferingUpdateListener l) { }
    public void addOnSeekCompleteListener(OnSeekCompleteListener l) { }
    public void removeOnSeekCompleteListener(OnSeekCompleteListener l) { }
}
