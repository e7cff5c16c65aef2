/*
 * Shows a stream either as a web page in a WebView or as media in a ScalableVideoView, both placed
 * inside this player layout. playUrl classifies the URL with guessIfWebPlayer, and showPlayer then
 * strips a DVR marker, tries to read the string as a JSON map of quality URLs, rebuilds both child
 * views through prepareViews and shows the matching one. When the media player reports an error,
 * setVodQualityUrl takes the next remaining alternative from the shared urls map, and shows a
 * generic error once none is left. Links clicked inside the web view that look like media files
 * are sent back into the video view. The controls read progress and duration through the callback
 * from getControlsCallback, which uses program times in live mode and the video's own position
 * otherwise.
 */
package tv.norvator.app.playback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.data.DmUrlManager.DmField;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.views.PlayerControls;
import tv.norvator.app.views.ScalableVideoView;

@SuppressLint("SetJavaScriptEnabled")
public class DefaultPlayer extends Player {

    /**
     * Both views are null until the first URL is played, and prepareViews replaces them with new
     * instances on every showPlayer call.
     */
    private ScalableVideoView mVideoView;
    private WebView mWebView;
    /**
     * Alternative stream URLs keyed by quality field, filled by parseDmQualitiesJson and taken one
     * at a time by setVodQualityUrl; each URL is removed when it is tried, so a failing quality is
     * never tried twice.
     */
    private Map<DmField, String> urls = new HashMap<DmField, String>();

    DefaultPlayer(Context context, AttributeSet attrs, int defStyle, SafeAsyncTaskManager<Void> taskManagerVoid, SafeAsyncTaskManager<String> taskManagerString) {
        super(context, attrs, defStyle, taskManagerVoid, taskManagerString);
        // The layout is attached to this view (attachToRoot true), so its children become children
        // of the player itself.
        LayoutInflater.from(context).inflate(R.layout.player_layout, this, true);
    }
    
    /**
     * Pending nav-hide and program-update runnables are removed and the listener is dropped, so
     * none of them runs or calls out after the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mHideNav);
        mHandler.removeCallbacks(mProgramUpdateRunnable);
        mNavListener = null;
    }


    DefaultPlayer(Context context, AttributeSet attrs, SafeAsyncTaskManager<Void> taskManagerVoid, SafeAsyncTaskManager<String> taskManagerString) {
        this(context, attrs, -1, taskManagerVoid, taskManagerString);
    }

    DefaultPlayer(Context context, SafeAsyncTaskManager<Void> taskManagerVoid, SafeAsyncTaskManager<String> taskManagerString) {
        this(context, null, -1, taskManagerVoid, taskManagerString);
    }
    
    /**
     * The web view is destroyed here and cannot be reused; the next showPlayer call creates a
     * fresh one through prepareViews.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            pauseWebView();
            // Only the web view is detached from its parent; other children stay.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    /**
     * WebView.onPause exists only from Honeycomb on, so older devices skip the call; any exception
     * is logged so that onPause can still go on to detach and destroy the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void pauseWebView() {
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                mWebView.onPause();
            }
        } catch( Exception e){
            e.printStackTrace();
        }
    }

    private void setupWebView() {
        mWebView.setInitialScale(101);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Navigations inside the page to URLs that guessIfWebPlayer treats as media are taken
        // over: returning true stops the WebView loading them, and showPlayer plays them in the
        // video view instead. Returning false lets every other URL load in the page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean web = guessIfWebPlayer(url);
                if (!web) {
                    showPlayer(url, false);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * prepareViews calls this on each newly created video view, so every listener below has to be
     * attached again each time.
     */
    @Override
    protected void setupVideoView() {
        super.setupVideoView();
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Once the media is ready, the method hides the navigation after a delay, reports the
        // duration, hides the loading state and then either starts at once or lets the stop-marker
        // check seek to a saved position before playing.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // hide nav
                hideNavDelay();

                // fix video ratio
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Example: a 1280x720 video gives an aspect ratio of 1.777.
                        mVideoView.setAspectRatio((float) width / height);
                    }
                });

                Log.d("DefaultPlayer", "Duration available: " + mp.getDuration());
                if (mNavListener != null) {
                    mNavListener.durationAvailable(mp.getDuration());
                }
                showLoading(false);

                // start video
                if (!shouldCheckStopMarker()) {
                    mp.start();
                    onPlaybackReallyStarted();
                } else {
                    // Exceptions from starting playback inside the callback are logged rather than
                    // thrown.
                    checkStopMarker(new StopMarkerCallback() {
                        @Override
                        public void play() {
                            try {
                                mp.start();
                                onPlaybackReallyStarted();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void seekTo(long position) {
                            mp.seekTo((int) position);
                        }
                    });
                }
            }
        });

        // Completion marks playback as finished and then asks the listener to close the player.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackComplete();

                if (mNavListener != null) {
                    mNavListener.closePlayer();
                }

            }
        });

        // Any playback error moves on to the next quality URL; returning true marks the error as
        // handled, so MediaPlayer does not also call the completion listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w("DefaultPlayer", "Cannot play URL, trying another quality");
                setVodQualityUrl();
                return true;
            }
        });
    }
    
    /**
     * This replaces the completion listener set in setupVideoView, but only until the next
     * showPlayer call, because prepareViews creates a new video view with the default listeners.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mVideoView != null) {
            mVideoView.setOnCompletionListener(listener);
        }
    }
    
    @Override
    public void playUrl(String videoUrl) {
        boolean web = guessIfWebPlayer(videoUrl);

        Log.i(getClass().getSimpleName(), "Resolved video URL: " + (web ? " (web address)" : " (video file)"));

        showPlayer(videoUrl, web);
    }
    
    public static boolean guessIfWebPlayer( String url ) {
        boolean format = url != null;
        if (url != null) {
            if (url.endsWith(".wmv")
                    || url.endsWith(".avi")
                    || url.endsWith(".mp4")
                    || url.contains(".mp4?")
                    || url.endsWith(".ts")
                    || url.contains(".m3u8")
                    || url.contains("/manifest")
                    || url.startsWith("rtsp://")) {
                format=false;
            }
        }
        return format;
    }
    
    private void showPlayer(String url, boolean web) {
        if (url == null) {
            Log.e(getClass().getSimpleName(), "Null URL for player");
            return;
        }

        // The DVR marker is removed before the JSON parse and before loading, so neither one sees
        // it.
        url = checkForDVR(url);
        final boolean isJson = parseDmQualitiesJson(url);

        // This must run first because it replaces both views; the visibility calls below act on
        // the new instances.
        prepareViews();

        if (web) {
            mWebView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            // For web pages the navigation is hidden at once, while the video path hides it only
            // after the media is prepared.
            mHideNav.run();
            mWebView.loadUrl(url);
        } else {
            mWebView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);

            if (!isJson) {
                mVideoView.setVideoPath(url);
            } else {
                // For a JSON quality map, the first alternative is loaded through the same routine
                // that handles later playback errors.
                setVodQualityUrl();
            }
        }
        
        // The ad is set on both the web path and the video path.
        setAd();
    }

    private String checkForDVR(String url) {
        if( url.contains("?DVR") ) {
            return url.replace("?DVR", "");
        }

        return url;
    }

    /**
     * The id entry is never a playable URL, so it is removed first. The first remaining field in
     * DmField declaration order is then consumed. With two qualities, showPlayer plays the first,
     * the first error plays the second, and the next error finds the map empty and shows the
     * generic error.
     */
    private void setVodQualityUrl() {
        urls.remove(DmField.id);

        if (!urls.isEmpty()) {
            for (DmField f : DmField.values()) {
                if (urls.containsKey(f)) {
                    String url = urls.remove(f);
                    Log.i("DefaultPlayer", "Let's try another url");
                    mVideoView.setVideoPath(url);
                    break;
                }
            }
        } else {
            showGenericError();
        }
    }

    /**
     * The map is cleared first so that alternatives from an earlier URL never carry over. A plain
     * URL fails to parse as JSON and returns false, which leaves the map empty.
     */
    private boolean parseDmQualitiesJson(String url) {
        urls.clear();

        try {
            JSONObject json = new JSONObject(url);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equals(DmField.id)) {
                    urls.put(DmField.valueOf(key), json.getString(key));
                }
            }
        } catch (JSONException e) {
            // this means no alternatives are available
            return false;
        }

        return true;
    }

    /**
     * The old video is stopped before it is removed and the old web view is destroyed, so only one
     * pair of views exists at a time.
     */
    private void prepareViews() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            removeView(mVideoView);
        }

        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
        }
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView = new ScalableVideoView(getContext());
        mWebView = new WebView(getContext());
        // The -1 values equal MATCH_PARENT for both width and height; the centering rule is then
        // added to the layout params the view received.
        addView(mVideoView, -1, -1);
        params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mWebView, -1, -1);
        
        setupVideoView();
        setupWebView();
    }

    /**
     * The surface is fixed to the player's current width and height, so the video fills the
     * resized player after rotation.
     */
    @Override
    public void onOrientationChange(int height, int margin) {
        Log.i(getClass().getSimpleName(), "DefaultPlayer size: " + getWidth() + "x" + getHeight());
        mVideoView.getHolder().setFixedSize(getWidth(), getHeight());
        requestLayout();
    }

    @Override
    public void stopPlayback() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }
    
    /**
     * Returns false only when no video view exists yet. Pausing also sets a stop marker, which a
     * later prepare can use through checkStopMarker to resume.
     */
    @Override
    public boolean togglePause() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                onPlaybackPaused(true);
                setStopMarker();
            } else {
                mVideoView.start();
                onPlaybackPaused(false);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onSetProgram(Program currentProgram) {
    }
    
    /**
     * The position is narrowed to an int in milliseconds, as VideoView.seekTo requires.
     */
    public void seekTo(long progress) {
        if (mVideoView != null) {
            mVideoView.seekTo((int) progress);
        }
    }
    
    @Override
    public PlayerControls.ControlsCallback getControlsCallback() {
        return new PlayerControls.ControlsCallback() {
            // PROGRESS
            @Override
            public void onProgressChanged(long progress) {
                seekTo(progress);
            }

            @Override
            public boolean enableProgress() {
                // mode 0 is live streaming
                return mPlaybackMode != 0;
            }

            // In live mode the value is the program's start time (nowStart), not a playback
            // position.
            @Override
            public long getProgress() {
                long currentPosition = 0;
                switch (mPlaybackMode) {
                case 0:
                    if( mProgram != null) {
                        currentPosition = mProgram.nowStart;
                    }
                    break;
                    
                default:
                    if (mVideoView != null) {
                        currentPosition = mVideoView.getCurrentPosition();
                    }
                    break;
                }

                return currentPosition;
            }
            
            @Override
            public long getDuration() {
                long duration = 0;
                // without a program, each case falls through to the video duration
                switch (mPlaybackMode) {
                case 0:
                    if( mProgram != null) {
                        duration = mProgram.nextStart;
                        break;
                    }
                case 3:
                    if( mProgram != null) {
                        duration = mProgram.nowEnd - mProgram.nowStart;
                        break;
                    }
                    
                default:
                    if (mVideoView != null) {
                        duration = mVideoView.getDuration();
                    }
                    break;
                }
                
                return duration;
            }
            
            // PLAYING
            @Override
            public boolean isPlaying() {
                if (mVideoView != null) {
                    return mVideoView.isPlaying();
                } else {
                    return false;
                }
            }

            @Override
            public void propagateProgress(long position, long duration) {
                setProgramProgress(position, duration);
            }
        };
    }
}
