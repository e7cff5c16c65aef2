/*
 * A VideoView that can force a fixed aspect ratio when measuring, and that reports the playback
 * position once per second to an OnProgressListener. start arms a self-rescheduling Runnable, and
 * stopPlayback removes it. Until setAspectRatio is called, the base measurement is used and its
 * height is recorded in mVideoHeight.
 */
package tv.norvator.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ScalableVideoView extends VideoView {

    private static final int DELAY = 1000; // 1 second

    private OnProgressListener mProgressListener;

    /**
     * The ratio is width divided by height, and it is used only once mCustomRatio is true. No
     * shown code sets mCustomRatio back to false.
     */
    private float mAspectRatio;
    private boolean mCustomRatio = false;

    /**
     * Updated only by the default measuring path and by setVideoHeight, so it stops changing once
     * a custom ratio is in use.
     */
    private int mVideoHeight;

    public interface OnProgressListener {
        void onProgressChanged(int position, int duration);
    }

    /**
     * Reschedules itself every time; stopPlayback removes it, and each start call replaces any
     * running loop.
     */
    private final Runnable mProgressChangedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressListener != null) {
                mProgressListener.onProgressChanged(getCurrentPosition(), getDuration());
            }
            // The Runnable reschedules even without a listener, so a listener set later starts
            // receiving updates.
            postDelayed(this, DELAY);
        }
    };

    public ScalableVideoView(Context context) {
        super(context);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setProgressListener(OnProgressListener listener) {
        this.mProgressListener = listener;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mCustomRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setVideoHeight(getMeasuredHeight());
        } else {
            // Example with a 16/9 ratio: 1920x1080 gives a width of 1920, which fits, so the
            // result is 1920x1080. For 1080x1920, the width is less than the height, so the result
            // is 1080x607. The measure spec modes are ignored and only the sizes are used.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            int resultHeight = height;
            int resultWidth = (int) (height * mAspectRatio);

            if (resultWidth > width || width < height) {
                resultWidth = width;
                resultHeight = (int) (width / mAspectRatio);
            }

            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    public final void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
        mCustomRatio = true;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        super.start();
        removeCallbacks(mProgressChangedRunnable);
        postDelayed(mProgressChangedRunnable, DELAY);
    }

    @Override
    public synchronized void stopPlayback() {
        // The progress loop is removed before playback stops, so no position report follows the
        // stop.
        removeCallbacks(mProgressChangedRunnable);
        super.stopPlayback();
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.mVideoHeight = videoHeight;
    }
}
