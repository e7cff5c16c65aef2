/*
 * Shows how far the current programme has run on the progressProgram bar and reports when it ends.
 * setProgram sizes the bar in seconds from the programme's start and end times. It then starts a
 * countdown that refreshes the bar every second and, on finish, passes the programme's location id
 * to the ProgramFinishListener. Replays hide the bar instead. The countdown stops when the view or
 * its window is hidden or the view is detached, and restarts when it becomes visible. The bar is
 * found in onFinishInflate, so the view must be inflated from XML before setProgram is called.
 */
package app.norvator.tv.online.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.ProgramForProgressShow;
import app.norvator.tv.online.listeners.ProgramFinishListener;

import java.util.Date;

public class ProgramView extends LinearLayout{

	private ProgramFinishListener mProgramFinishListener;
	private ProgramForProgressShow mProgram;
	protected SimpleCountDownTimer mTimer;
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

	public void setProgramFinishListener(ProgramFinishListener listener){
		mProgramFinishListener = listener;
	}

	public void setProgram(ProgramForProgressShow program) {
        mProgram = program;

        if (mProgram != null){
            if (mProgram.isReplay()){
                mProgressBar.setVisibility(View.GONE);
            } else {
                setProgressParams();
                // The running countdown is stopped before a new one is built, so only one timer
                // updates this programme.
                stopTimer();
                initTimer();
            }
        }
	}

	public ProgramForProgressShow getProgram() {
		return mProgram;
	}

	protected void setProgressParams() {
		if (mProgram != null){
			// Times are in ms. A programme from 20:00 to 21:30 gives max 5400, and at 20:45 a
			// progress of 2700. Outside the programme, ProgressBar clamps progress to the 0..max
			// range.
			int programLength = (int)(mProgram.getEndTime() - mProgram.getStartTime()) / 1000;
			mProgressBar.setMax(programLength);
			Date now = new Date();
			int progress = (int) (now.getTime() / 1000 - mProgram.getStartTime() / 1000);
			mProgressBar.setProgress(progress);
		}
	}

    protected void initTimer(){
        if (   (mProgram != null)
            && (mProgram.getStartTime() != 0)
            )
        {
            // The countdown length is the remaining seconds on the bar times 1000; with max 5400
            // and progress 2700 it runs 2,700,000 ms.
            int max = mProgressBar.getMax();
            int progress = mProgressBar.getProgress();
            int diff = (max - progress) * 1000;
            // Muting the replaced timer means only the newest one updates the bar or reports the
            // finish.
            if (mTimer != null){
                mTimer.mShouldWork = false;
            }
            mTimer = new SimpleCountDownTimer(diff, 1000);
            mTimer.start();
        }
    }
    
	private void stopTimer(){
		if (mTimer != null){
			mTimer.mShouldWork = false;
			mTimer.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopTimer();
		// With the listener dropped, a timer that still finishes later has no one to notify.
		mProgramFinishListener = null;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// This fires for changes on this view or any ancestor, so hiding a parent also stops the
		// countdown.
		if (visibility == VISIBLE){
			initTimer();
		} else {
			stopTimer();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == VISIBLE){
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

	private class SimpleCountDownTimer extends CountDownTimer {

		/**
		 * Cleared by ProgramView to silence this timer's ticks and its finish report.
		 */
		public boolean mShouldWork = true;

		public SimpleCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// mShouldWork is cleared after reporting, so each timer notifies at most once.
			if (   (mProgramFinishListener != null)
				&& (mShouldWork)
			)
			{
				mProgramFinishListener.onProgramFinished(mProgram.getLocId());
				mShouldWork = false;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mShouldWork){
				setProgressParams();
			}
		}
	}

}
