/*
 * Shows how far a scheduled program has run on a progress bar counted in seconds, and notifies a
 * ProgramFinishListener when it ends. setProgram computes the bar's max and progress from the
 * program times and the current time, then restarts a CountDownTimer set to the remaining seconds.
 * Each one-second tick recomputes the bar, and onFinish reports the channel and location ids once.
 * Visibility changes start or stop the timer, and detaching also drops the listener. The bar is
 * bound in onFinishInflate, so the view must come from XML with a progressProgram child before
 * setProgram runs.
 */
package tv.norvator.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.ProgramFinishListener;
import tv.norvator.app.models.ProgramForProgressShow;

public class ProgramView extends LinearLayout {

    private ProgramFinishListener mProgramFinishListener;

    /**
     * Replaced on every initTimer call. Its mShouldWork flag silences a superseded timer, so its
     * remaining ticks and its finish do nothing.
     */
    protected SimpleCountDownTimer mTimer;

    private ProgramForProgressShow mProgram;

    // Bound in onFinishInflate
    private ProgressBar mProgressBar;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProgramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramView(Context context) {
        super(context);
    }

    public void setProgramFinishListener(ProgramFinishListener listener) {
        this.mProgramFinishListener = listener;
    }

    public void setProgram(ProgramForProgressShow program) {
        this.mProgram = program;
        if (mProgram != null) {
            setProgressParams();
            stopTimer();
            //restart timer
            initTimer();
        }
    }

    public ProgramForProgressShow getProgram(){
        return mProgram;
    }

    protected void setProgressParams() {
        if( mProgram != null ){
            // The cast applies to the millisecond difference before dividing by 1000. For example,
            // a 3600000 ms program gives a max of 3600 seconds.
            int progr = (int) (mProgram.getEndTime() - mProgram.getStartTime()) / 1000;
            mProgressBar.setMax(progr);
            Date d = new Date();
            // Seconds elapsed since the start. The value is negative before the start and exceeds
            // max after the end, and ProgressBar clamps it to its range.
            progr = (int) (d.getTime() / 1000 - mProgram.getStartTime() / 1000);
            mProgressBar.setProgress(progr);
        }
    }

    protected void initTimer() {
        // A start time of 0 means no timer is started.
        if (mProgram != null && mProgram.getStartTime() != 0) {
            int max = mProgressBar.getMax();
            int progress = mProgressBar.getProgress();
            // Remaining milliseconds. For example, max 3600 and progress 900 give 2700000 ms. If
            // the program has already ended, this is zero or less, and CountDownTimer finishes
            // right away.
            int finish = (max - progress) * 1000;
            if (mTimer != null) {
                mTimer.mShouldWork = false;
            }
            mTimer = new SimpleCountDownTimer(finish, 1000);
            mTimer.start();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.mShouldWork = false;
            mTimer.cancel();
        }
    }

    private class SimpleCountDownTimer extends CountDownTimer {
        public boolean mShouldWork =true;

        public SimpleCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The flag is cleared after reporting, so each timer notifies the listener at most
            // once.
            if (mProgramFinishListener != null && mShouldWork) {
                mProgramFinishListener.onProgramFinished(mProgram.getChannelId(), mProgram.getLocId());
                mShouldWork = false;
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(mShouldWork) {
                setProgressParams();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
        // After a detach the listener must be set again, or later timers finish without notifying
        // anyone.
        mProgramFinishListener = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Fires when this view or an ancestor changes visibility. initTimer reuses the bar values
        // from the last setProgressParams to compute the remaining time.
        if (visibility == View.VISIBLE) {
            initTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            initTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressBar = (ProgressBar) findViewById(R.id.progressProgram);
    }
}
