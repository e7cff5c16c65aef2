/*
 * Stand-in for the PlayReady SDK v1 (com.microsoft.playready), which no registry serves: only the members
 * app.norvator.tv.online calls. It decrypts nothing and acquires no licence: preparing a player reports an error.
 */
package com.microsoft.playready;

public class MediaPlayer {
    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }
    public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }
    public interface OnInfoListener { boolean onInfo(MediaPlayer mp, int what, int extra); }
    public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }
    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }
    public interface OnSeekCompleteListener { void onSeekComplete(MediaPlayer mp); }
}
