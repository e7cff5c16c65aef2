/*
 * Plays a stream either in a WebView or in a ScalableVideoView, chosen per URL, inside the layout
 * inflated by the constructor. playUrl passes the URL and its HTML flag to showPlayer. showPlayer
 * parses an optional JSON map of quality URLs into mUrls, rebuilds both views through prepareViews
 * and shows only one of them. The video view's listeners then drive playback: preparation reports
 * the duration and may wait on a stop marker before starting, completion closes the player, and
 * each error pops the next stored quality URL. Links followed inside a web page that look like
 * direct media are sent back through showPlayer into the video view. The controls callback takes
 * position and duration from either the program times or the video view, depending on
 * mPlaybackMode.
 */
package app.norvator.tv.online.playback;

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

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.DmUrlManager;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.streaming.StreamIndex;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.views.PlayerControls;
import app.norvator.tv.online.views.ScalableVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DefaultPlayer extends Player {

    /**
     * Replaced by a fresh instance in prepareViews on every showPlayer call and null before the
     * first one, which is why most methods check it for null.
     */
    private ScalableVideoView mVideoView;
    /**
     * Recreated together with the video view on every showPlayer call; onPause destroys it, and
     * the next showPlayer replaces it.
     */
    private WebView mWebView;

    DefaultPlayer(Context context, AttributeSet attrs, int defStyle, SafeAsyncTaskManager safeAsyncTaskManager) {
        super(context, attrs, defStyle, safeAsyncTaskManager);

        // attachToRoot is true, so the layout's children become children of this view; the video
        // and web views are added beside them later.
        LayoutInflater.from(context).inflate(R.layout.player_layout, this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending nav-hiding and program-update callbacks are cancelled so they do not run after
        // detach, and clearing the listener keeps later media callbacks from reaching it.
        removeCallbacks(mHideNav);
        mHandler.removeCallbacks(mProgramUpdateRunnable);
        mNavListener = null;
    }

    DefaultPlayer(Context context, AttributeSet attrs, SafeAsyncTaskManager safeAsyncTaskManager) {
        this(context, attrs, -1, safeAsyncTaskManager);
    }

    DefaultPlayer(Context context, SafeAsyncTaskManager safeAsyncTaskManager) {
        this(context, null, -1, safeAsyncTaskManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first showPlayer, since only prepareViews creates the web view.
        if (mWebView != null) {
            pauseWebView();
            // Only the web view is detached from its parent; other children stay.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void pauseWebView() {
        // Any exception from the WebView's own pause is printed and ignored, so onPause still goes
        // on to detach and destroy it.
        try {
            // WebView.onPause exists only from Honeycomb on; older systems skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWebView() {
        mWebView.setInitialScale(101);
        // Pages loaded here run with JavaScript and DOM storage enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; a URL that looks like
                // direct media, for example one ending in .mp4, is instead replayed through
                // showPlayer with web false, which rebuilds both views.
                boolean web = guessIfWebPlayer(url);
                if (!web) {
                    showPlayer(url, false);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void setupVideoView() {
        // Called from prepareViews on each newly created video view, so these listeners are
        // installed anew for every URL.
        super.setupVideoView();
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go to the shared gesture detector, and its result decides whether the
                // touch is consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                hideNavDelay();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // In modes 0, 3 and 6 the view is forced to 16:9 whatever the stream
                        // reports; otherwise the stream's own ratio is used, e.g. 720x576 gives
                        // 1.25.
                        if (getMode() == 0 || getMode() == 3 || getMode() == 6) {
                            mVideoView.setAspectRatio(16 / 9f);
                        } else {
                            mVideoView.setAspectRatio(width / (float) height);
                        }
                    }
                });
                Log.d("DefaultPlayer", "Duration available: " + mp.getDuration());
                // Null after the view is detached, so the duration is then only logged.
                if (mNavListener != null) {
                    mNavListener.durationAvailable(mp.getDuration());
                }
                showLoading(false);
                // Without stop-marker checking the video starts at once; with it, playback waits
                // until the marker calls play on the callback, possibly after a seekTo. If
                // checking is required but mStopMarker is null, neither branch runs and the video
                // is not started here.
                if (!shouldCheckStopMarker()) {
                    mp.start();
                    onPlaybackReallyStarted();
                } else if (mStopMarker != null) {
                    StopMarker.StopMarkerCallback stopMarkerCallback = new StopMarker.StopMarkerCallback() {
                        @Override
                        public void play() {
                            // Any exception from start is printed and swallowed, and
                            // onPlaybackReallyStarted is then skipped.
                            try {
                                mp.start();
                                onPlaybackReallyStarted();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void seekTo(long progress) {
                            // MediaPlayer.seekTo takes an int of milliseconds, hence the cast.
                            mp.seekTo((int) progress);
                        }
                    };
                    // The V5 manager also receives the playback mode. Both get the duration from a
                    // new controls callback, which in modes 0 and 3 may come from program times
                    // rather than from the media.
                    if (mStopMarker instanceof StopMarkerV5Manager) {
                        ((StopMarkerV5Manager) mStopMarker).checkStopMarker(stopMarkerCallback, mPlaybackMode, getControlsCallback().getDuration(), getIdForStopMarker());
                    } else {
                        mStopMarker.checkStopMarker(stopMarkerCallback, getControlsCallback().getDuration(), getIdForStopMarker());
                    }
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion counts only once the player is no longer playing; it then reports
                // completion and asks the nav listener to close the player.
                if (!mp.isPlaying()) {
                    onPlaybackComplete();
                    if (mNavListener != null) {
                        mNavListener.closePlayer();
                    }
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener; setVodQualityUrl then tries the next stored quality or
                // shows the generic error.
                Log.w("DefaultPlayer", "Cannot play URL, trying another quality");
                setVodQualityUrl();
                return true;
            }
        });
    }

    /**
     * Sets a listener that is notified when media playback completes.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Before the first showPlayer no view exists, so the listener is dropped. Each later
        // showPlayer creates a new view whose setupVideoView installs the built-in completion
        // listener instead.
        if (mVideoView != null) {
            mVideoView.setOnCompletionListener(onCompletionListener);
        }
    }

    /**
     * Play given url with appropriate web player or the default one
     */
    @Override
    public void playUrl(MediaUrl streamUrl) {
        boolean web = streamUrl.isHtml();
        Log.i(getClass().getSimpleName(), "Resolved video URL: " + streamUrl.mUrl + (web ? " (web address)" : " (video file)"));
        showPlayer(streamUrl.mUrl, web);
    }

    public static boolean guessIfWebPlayer(String url) {
        return url != null && !url.endsWith(".wmv") && !url.endsWith(".avi") && !url.endsWith(".mp4") && !url.contains(".mp4?") && !url.endsWith(".ts") && !url.contains(".m3u8") && !url.contains("/manifest") && !url.startsWith("rtsp://");
    }

    /**
     * Quality URLs still left to try for the current item, keyed by field; filled by
     * parseDmQualitiesJson and consumed one per attempt by setVodQualityUrl.
     */
    private Map<DmUrlManager.DmField, String> mUrls = new HashMap<DmUrlManager.DmField, String>();

    @Override
    public ArrayList<StreamIndex> getAvailableStreams() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public void setStream(StreamIndex select) {
        // nothing to do here
    }

    /**
     * Show page or MP4 player with given url, depending on url content and option.
     */
    private void showPlayer(String url, boolean web) {
        // A null URL is logged and ignored, and the current views stay as they are.
        if (url == null) {
            Log.e(getClass().getSimpleName(), "Null URL for player");
            return;
        }
        // Parsing runs before prepareViews. A plain URL leaves mUrls empty, so a later playback
        // error goes straight to the generic error.
        boolean isJson = parseDmQualitiesJson(url);
        prepareViews();
        if (web) {
            mWebView.setVisibility(VISIBLE);
            mVideoView.setVisibility(GONE);

            // Navigation is hidden at once for web pages, because the video view's prepared
            // listener never fires for them.
            mHideNav.run();
            mWebView.loadUrl(url);
        } else {
            mWebView.setVisibility(GONE);
            mVideoView.setVisibility(VISIBLE);

            // A JSON map has no single path, so the first quality in enum order is played instead.
            if (!isJson) {
                mVideoView.setVideoPath(url);
            } else
                setVodQualityUrl();
        }
        setAd();
    }

    /**
     * The id entry is removed first so it is never played as a URL. Fields are tried in DmField
     * declaration order and each is removed once used. With two quality URLs, showPlayer plays the
     * first, the first error plays the second, and the next error shows the generic error.
     */
    private void setVodQualityUrl() {
        mUrls.remove(DmUrlManager.DmField.id);
        if (!mUrls.isEmpty()) {
            for (DmUrlManager.DmField field : DmUrlManager.DmField.values()) {
                if (mUrls.containsKey(field)) {
                    String url = mUrls.remove(field);
                    Log.i("DefaultPlayer", "Let's try " + field);
                    mVideoView.setVideoPath(url);
                    break;
                }
            }
        } else {
            showGenericError();
        }
    }

    /**
     * Returns true only if the whole string parses as a JSON object; a plain URL throws
     * JSONException and gives false with mUrls empty. Only JSONException is caught, so a key that
     * names no DmField lets valueOf's IllegalArgumentException propagate.
     */
    private boolean parseDmQualitiesJson(String url) {
        mUrls.clear();
        boolean parsed = false;
        try {
            JSONObject qualities = new JSONObject(url);
            String quality;
            for (Iterator iter = qualities.keys(); iter.hasNext(); ) {
                quality = (String) iter.next();
                if (!quality.equals(DmUrlManager.DmField.id)) {
                    mUrls.put(DmUrlManager.DmField.valueOf(quality), qualities.getString(quality));
                }
            }
            parsed = true;
        } catch (JSONException ignore) {
        }
        return parsed;
    }

    /**
     * Recreates the video view and the WebView.
     */
    private void prepareViews() {
        if (mVideoView != null) {
            // The old player is stopped before its view is removed so its audio does not continue.
            if (mVideoView.isPlaying())
                mVideoView.stopPlayback();
            removeView(mVideoView);
        }
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
        }

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);

        mVideoView = new ScalableVideoView(getContext());
        mWebView = new WebView(getContext());
        addView(mVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) mVideoView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        // The web view is added after the video view, so it is drawn above it.
        addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Both setup calls must follow creation, since they configure the new instances.
        setupVideoView();
        setupWebView();
    }

    @Override
    public void onOrientationChange(int orientation, int toolbarHeight) {
        Log.i(getClass().getSimpleName(), "DefaultPlayer size: " + getWidth() + "x" + getHeight());
        if (mVideoView != null) {
            // The surface buffer is fixed to this view's current size, and then a layout pass is
            // requested for the new orientation.
            mVideoView.getHolder().setFixedSize(getWidth(), getHeight());
        }
        requestLayout();
    }

    @Override
    public void stopPlayback() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying())
                mVideoView.stopPlayback();
        }
    }

    @Override
    public boolean togglePause() {
        // Returns false only when no video view exists yet. Pausing also records a stop marker;
        // resuming does not.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                onPlaybackPaused(true);
                setStopMarker();
            } else {
                mVideoView.start();
                onPlaybackPaused(false);
            }
        } else
            return false;
        return true;
    }

    @Override
    public void onSetProgram(Program program) {

    }

    @Override
    public void seekTo(int progress) {
        if (mVideoView != null) {
            mVideoView.seekTo(progress);
        }
    }

    @Override
    public PlayerControls.ControlsCallback getControlsCallback() {

        // A new callback is returned on each call, but it reads the live fields, so its values
        // stay current.
        return new PlayerControls.ControlsCallback() {

            @Override
            public void onProgressChanged(long progress) {
                seekTo((int) progress);
            }

            @Override
            public boolean enableProgress() {
                // Mode 0 disables the progress control.
                return mPlaybackMode != 0;
            }

            @Override
            public long getProgress() {
                long progress = 0;
                // In mode 0 progress is the program's nowStart rather than the media position, and
                // it is 0 without a program.
                switch (mPlaybackMode) {
                    case 0:
                        if (mProgram != null) {
                            progress = mProgram.nowStart;
                        }
                        break;
                    default:
                        if (mVideoView != null) {
                            progress = mVideoView.getCurrentPosition();
                        }
                }
                return progress;
            }

            @Override
            public long getDuration() {
                long duration;
                // without a program, fall through to the video duration
                switch (mPlaybackMode) {
                    // Mode 0 returns nextStart itself rather than a length. Mode 3 returns the
                    // program length; for example, nowStart 1000 and nowEnd 4000 give 3000. The
                    // video duration is 0 when no video view exists.
                    case 0:
                        if (mProgram != null) {
                            duration = mProgram.nextStart;
                            break;
                        }
                    case 3:
                        if (mProgram != null) {
                            duration = mProgram.nowEnd - mProgram.nowStart;
                            break;
                        }
                    default:
                        duration = mVideoView != null ? mVideoView.getDuration() : 0;
                        break;
                }
                return duration;
            }

            @Override
            public boolean isPlaying() {
                boolean playing = false;
                if (mVideoView != null) {
                    playing = mVideoView.isPlaying();
                }
                return playing;
            }

            @Override
            public boolean disableSeekBar() {
                boolean disable = false;
                // Only mode 6 can disable the seek bar, and only when the recording item lacks
                // trick play.
                switch (mPlaybackMode) {
                    case 6:
                        disable = !getRecordingItem().mTrickPlay;
                        break;
                }
                return disable;
            }
        };
    }
}
