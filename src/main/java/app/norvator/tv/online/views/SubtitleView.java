/*
 * Shows subtitle lines from a Subtitles source in a bottom-centred TextView, driven by a position
 * callback. While the view is attached, a ticker asks the SubtitleUpdateTimer for the playback
 * position and passes it to tick. tick looks up the next line, queues it in mLines and schedules
 * an update for its start time. The update shows the oldest queued line and schedules a cleaner to
 * blank the text after the line's duration. All three runnables share one Handler, created on
 * attach and cleared on detach, so tick must run only while attached.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.playback.Subtitles;
import app.norvator.tv.online.playback.Subtitles.SubtitleLine;

import java.util.LinkedList;

public class SubtitleView extends FrameLayout {

    private static final String TAG = "SubtitleView";

    public interface SubtitleUpdateTimer {
	public long getCurrentTime();
    }

    private TextView mTextView;
    private Subtitles mSubtitles;
    private SubtitleUpdateTimer mTimer;
    public final void setTimerCallback(SubtitleUpdateTimer timer) {
	mTimer = timer;
    }


    public SubtitleView(final Context context, final AttributeSet attrs) {
	super(context, attrs);

	// addview
	mTextView = (TextView)LayoutInflater.from(context).inflate(R.layout.subtitle_text, this, false);
	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	addView(mTextView, params);
    }

    public SubtitleView(final Context context) {
	this(context, null);
    }

    private Handler mHandler;

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();

	// Poll the timer every 500 ms
	mHandler = new Handler();
	// The Handler binds to the looper of the thread attaching the view, so the runnables run on
	// the UI thread.
	mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pending runnables are removed before the handler is dropped, since the ticker and
        // updater dereference mHandler.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);
        mHandler = null;
    }

    private Runnable mTicker = new Runnable() { 
        @Override
	public void run() {
	    if (mTimer != null) {
		tick(mTimer.getCurrentTime());
	    }
	    // The ticker reschedules itself even with no timer set, so polling lasts until detach.
	    mHandler.postDelayed(this, 500);
	}};


    private Runnable mUpdater = new Runnable() { 
        @Override
	public void run() {
	    updateTextView();
	}};

    public void tick(long currentPosition) { 
	    if (mSubtitles != null) {

		SubtitleLine closestLine = mSubtitles.findNextAt(currentPosition);

		if (closestLine != null) {
		    SubtitleLine lastInQueue = null;
		    if (!mLines.isEmpty()) {
			lastInQueue = mLines.getLast();
		    }

		    // New line, add to queue
		    // TODO: update queued times when seeking or pause in streaming
		    if (lastInQueue != closestLine) {
			// A line starting before the last queued one means playback jumped back. The pending
			// lines and every scheduled update are dropped so stale text is not shown.
			if (lastInQueue != null && closestLine.startTime < lastInQueue.startTime) {
			    mLines.clear();
			    mHandler.removeCallbacks(mUpdater);
			}
			mLines.add(closestLine);

			if (closestLine != null) {
			    // schedule 
			    long diff = (closestLine.startTime - currentPosition);
			    long endDiff = (closestLine.endTime - currentPosition);
			    mHandler.postDelayed(mUpdater, diff);

			}

		    }
		} else {
		    Log.w(TAG, "No subtitles at " + currentPosition);
		} 

	    }
    }

    private LinkedList<SubtitleLine> mLines = new LinkedList<SubtitleLine>(); 


    private Runnable mCleaner = new Runnable() {
        @Override
        public void run() {
            clearTextView();
        }
    };

    private void updateTextView() {
	// Each update takes the oldest queued line, so lines appear in the order tick queued them; an
	// empty queue leaves the text unchanged.
	SubtitleLine line = mLines.poll();
	if (line != null) {
	    mTextView.setText(line.text);
	    mHandler.removeCallbacks(mCleaner);
	    // The pending cleaner is removed first so an earlier line's clear cannot blank this one; a
	    // line from 13,500 to 16,000 ms clears 2,500 ms after it appears.
	    mHandler.postDelayed(mCleaner, line.endTime - line.startTime);
	} 
    }

    private void clearTextView() {
	mTextView.setText("");
    }

    public Subtitles getSubtitles() {
        return mSubtitles;
    }

    /**
     * Replacing the source leaves already queued lines in place; they still appear when their
     * updates fire.
     */
    public void setSubtitles(Subtitles subtitles) {
        this.mSubtitles = subtitles;
    }

}
