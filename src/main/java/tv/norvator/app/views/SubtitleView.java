/*
 * Shows timed subtitle lines in a text view pinned to the bottom centre of this frame. Once the
 * view is attached to a window, a ticker runs every 500 ms, asks the timer callback for the
 * playback position and passes it to tick. tick asks the Subtitles for the next line, queues it
 * once and schedules the updater for that line's start. The updater shows the oldest queued line
 * and schedules the cleaner to blank it when the line's duration ends. All three runnables share
 * one Handler, which exists only between attach and detach, so tick needs the view to be attached.
 */
package tv.norvator.app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import tr.ixvoza.app.R;

import tv.norvator.app.playback.Subtitles;
import tv.norvator.app.playback.Subtitles.SubtitleLine;

public class SubtitleView extends FrameLayout {
    private static final String TAG = "SubtitleView";

    private TextView mTextView;
    private LinkedList<SubtitleLine> mLines;
    private Subtitles mSubtitles;

    private SubtitleUpdateTimer mTimer;

    /**
     * Supplies the playback position; tick subtracts it from line start and end times and uses the
     * result as a Handler delay, so it must be in milliseconds like those times.
     */
    public static interface SubtitleUpdateTimer {
        public long getCurrentTime();
    }

    public final void setTimerCallback(final SubtitleUpdateTimer timer) {
        mTimer = timer;
    }

    private Handler mHandler;
    /**
     * Re-posts itself every 500 ms whether or not a timer is set, so without a timer it keeps
     * polling but never ticks; only detaching stops it.
     */
    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                tick(mTimer.getCurrentTime());
            }

            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Fires when a queued line's start time arrives, so each scheduled run consumes one queue
     * entry.
     */
    private Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "[sub updater @ " + mTimer.getCurrentTime() + "]");
            updateTextView();
        }
    };

    private Runnable mCleaner = new Runnable() {
        @Override
        public void run() {
            clearTextView();
        }
    };

    public SubtitleView(final Context context) {
        this(context, null);
    }

    public SubtitleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mLines = new LinkedList<SubtitleLine>();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so that the full-size, bottom-centred params below apply when
        // it is added.
        mTextView = (TextView) inflater.inflate(R.layout.subtitle_text, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER | Gravity.BOTTOM);
        addView(mTextView, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Created on attach, on the thread that attaches the view, so the handler is null before
        // attach and after detach.
        mHandler = new Handler();

        mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Every pending runnable is removed so none touches the view or the null handler after
        // detach.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);

        mHandler = null;
    }

    public void tick(long currentPosition) {
        if (mSubtitles != null) {
            SubtitleLine nextSub = mSubtitles.findNextAt(currentPosition);

            if (nextSub != null) {
                Log.v(TAG, "findNextAt(" + currentPosition + ") = " + nextSub.startTime + " (" + nextSub.lineNumber + ")");

                SubtitleLine nextInQueue = mLines.isEmpty() ? null : mLines.getLast();
                // Identity comparison with the newest queued line stops the 500 ms ticks from
                // queueing and scheduling the same line again.
                if (nextInQueue != nextSub) {
                    // A next line that starts before the newest queued one means playback moved
                    // backwards, so stale queued lines and their pending updaters are dropped.
                    if (nextInQueue != null && nextSub.startTime < nextInQueue.startTime) {
                        mLines.clear();
                        mHandler.removeCallbacks(mUpdater);
                    }
                    mLines.add(nextSub);

                    if (nextSub != null) {
                        // Example: position 10000 with a line from 12000 to 15000 gives diff 2000,
                        // so the line shows 2 s later and hides 3000 ms after that; an already
                        // started line gives a negative delay, which the handler runs at once.
                        long diff = nextSub.startTime - currentPosition;
                        long finDiff = nextSub.endTime - currentPosition;
                        Log.d(TAG, "Next subtitle " + nextSub.lineNumber + " at " + nextSub.startTime + " in " + diff + ", hide in " + finDiff + " | " + nextSub.text);
                        mHandler.postDelayed(mUpdater, diff);
                    }
                }
            } else {
                Log.w(TAG, "No subtitles at " + currentPosition);
            }

        }
    }

    private void updateTextView() {
        // poll takes the head and returns null on an empty queue, so an updater left over after
        // the queue is cleared does nothing.
        final SubtitleLine nextLine = mLines.poll();

        if (nextLine != null) {
            Log.d(TAG, "[sub] " + nextLine);

            mTextView.setText(nextLine.text);

            // The earlier line's cleaner is cancelled so it cannot blank this line before its own
            // duration ends.
            mHandler.removeCallbacks(mCleaner);
            mHandler.postDelayed(mCleaner, nextLine.endTime - nextLine.startTime);
        }
    }

    private void clearTextView() {
        mTextView.setText("");
        Log.i(TAG, "[sub hidden]");
    }

    public Subtitles getSubtitles() {
        return mSubtitles;
    }

    public void setSubtitles(final Subtitles subtitles) {
        mSubtitles = subtitles;
    }
}
