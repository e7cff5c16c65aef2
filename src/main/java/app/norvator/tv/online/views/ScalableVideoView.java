/*
 * VideoView that can override its measured size with a fixed aspect ratio, and reports playback
 * position to a listener every second. Until setAspectRatio is called, measuring is left to
 * VideoView and the measured height is kept as the video height. After that, the view fits the
 * ratio inside the available space. start begins the progress polling and stopPlayback ends it.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ScalableVideoView extends VideoView {

	public interface OnProgressListener {
		void onProgressChanged(int currentPosition, int duration);
	}

	private OnProgressListener mProgressListener;
	private static final int DELAY = 1000;
	private int mVideoHeight;

	public ScalableVideoView(final Context context) {
		super(context);
	}
	
	public ScalableVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setProgressListener(final OnProgressListener listener) {
		this.mProgressListener = listener;
	}

	private float mAspectRatio;

	private boolean mCustomRatio = false;

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		if (!mCustomRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// In ratio mode this is skipped, so the video height keeps the value from the last
			// default measurement.
			setVideoHeight(getMeasuredHeight());
		} else {
			int width;
			final int defaultWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			final int defaultHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			// The width is first derived from the available height. If that is too wide, or the
			// space is taller than wide, the width is kept and the height derived instead. E.g.
			// ratio 1.78 in 1920x1080 gives width 1922, which exceeds 1920, so the result is
			// 1920x1078.
			width = (int) (defaultHeight * mAspectRatio);
			int height = defaultHeight;
			if (width > defaultWidth || defaultWidth < defaultHeight) {
				width = defaultWidth;
				height = (int) (defaultWidth / mAspectRatio);
			}
			setMeasuredDimension(width, height);
		}
	}

	public final void setAspectRatio(final float ratio) {
		mAspectRatio = ratio;
		mCustomRatio = true;
		requestLayout();
		invalidate();
	}

	@Override
	public void start() {
		super.start();
		// Removing first keeps repeated start calls from running more than one polling loop.
		removeCallbacks(mProgressChangedRunnable);
		postDelayed(mProgressChangedRunnable, DELAY);
	}

	@Override
	public synchronized void stopPlayback() {
		removeCallbacks(mProgressChangedRunnable);
		super.stopPlayback();
	}

	private final Runnable mProgressChangedRunnable = new Runnable() {
		@Override
		public void run() {
			if (mProgressListener != null) {
				mProgressListener.onProgressChanged(getCurrentPosition(), getDuration());
			}
			// The runnable reschedules itself whether or not a listener is set, so polling
			// continues until stopPlayback.
			postDelayed(this, DELAY);
		}
	};

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.mVideoHeight = videoHeight;
	}
}
