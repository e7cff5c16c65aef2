/*
 * Inflates player_controls, a layout with a seek bar and start and end time labels, and keeps them
 * in step with playback through a ControlsCallback. After setDuration or restartUiUpdates, a
 * runnable polls the callback every 500 ms while a callback is set. On each poll, updateTime
 * redraws the bar and labels. It uses UTC hours, minutes and seconds when enableProgress is true,
 * and hour-minute clock times otherwise. While the user drags the thumb, mUpdateSeekBar stops
 * polling from moving it, and releasing the thumb sends the new position to the callback.
 * setCallback must run before the first drag or poll, since both call the callback directly.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PlayerControls extends FrameLayout {
	private TextView mStartTime;
	private SimpleDateFormat mVodTimeFormat;
	private Calendar mCalendar;
	private TextView mEndTime;
	private SeekBar mSeekBar;
    private ControlsCallback mCallback;
    private SimpleDateFormat mEpgTimeFormat;

	public PlayerControls(final Context context) {
		super(context);
		mVodTimeFormat = new SimpleDateFormat("HH:mm:ss");
        mEpgTimeFormat = new SimpleDateFormat("HH:mm");
		init(context);

	}

	public PlayerControls(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mVodTimeFormat = new SimpleDateFormat("HH:mm:ss");
        mEpgTimeFormat = new SimpleDateFormat("HH:mm");
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.player_controls, this);
		mStartTime = (TextView) findViewById(R.id.startTime);
		mEndTime = (TextView) findViewById(R.id.endTime);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Releasing the thumb is the only point where a seek is reported; intermediate
				// changes during the drag are ignored.
				mCallback.onProgressChanged(seekBar.getProgress());
                mUpdateSeekBar = true;
            }

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
                // Pausing bar updates keeps the polling loop from snapping the thumb back while
                // the user drags it.
                mUpdateSeekBar = false;
            }

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			}
		});
		// Only the seconds format is switched to UTC, so millisecond positions print as elapsed
		// time. The hour-minute format keeps the device zone and prints timestamps as local clock
		// times. The calendar's zone does not affect output, because only its Date reaches the
		// formatter.
		TimeZone tz = TimeZone.getTimeZone("UTC");
		mVodTimeFormat.setTimeZone(tz);
		mCalendar = Calendar.getInstance(tz);
	}

    public void updateTime(final long progress, final long duration){
	    final boolean vod = mCallback.enableProgress();

	    if (vod != mSeekBar.isEnabled())
	    {
            mSeekBar.setEnabled(vod);
        }

        // Checked after the enableProgress sync, so when it returns true the bar ends every update
        // disabled.
        if (mCallback.disableSeekBar())
            mSeekBar.setEnabled(false);

        if (mUpdateSeekBar) {
            if (vod) {
                mSeekBar.setMax((int) duration);
                mSeekBar.setProgress((int) progress);
            } else {
                // Here progress and duration are the programme's start and end timestamps in ms.
                // The bar spans the programme, and its position is the time elapsed since the
                // start. For example, start 10:00, end 11:00 and now 10:15 give max 3,600,000 and
                // progress 900,000. The int casts limit spans to about 24 days.
                final int prgs = (int) (System.currentTimeMillis() - progress);
                final int max = (int) (duration - progress);
                mSeekBar.setMax(max);
                mSeekBar.setProgress(prgs);
            }
        }

        final SimpleDateFormat dt;
        if (vod){
            dt = mVodTimeFormat;
        } else {
            dt = mEpgTimeFormat;
        }


		if (vod) {
            setTimeCalendar(vod, progress, dt, mStartTime);
            setTimeCalendar(vod, duration, dt, mEndTime);
        } else if (progress == 0) {
            setTimeCalendar(vod, 0, dt, mStartTime);
            setTimeCalendar(vod, 0, dt, mEndTime);
        } else {
            //live
            setTimeCalendar(vod, progress, dt, mStartTime);
            setTimeCalendar(vod, duration, dt, mEndTime);
		}
	}

    private void setTimeCalendar(boolean vod, long time, SimpleDateFormat format, TextView view) {
        // Zero counts as empty only in the clock-time mode; position 0 in the other mode still
        // prints 00:00:00.
        if (time == 0 && !vod) {
            view.setText("");
        } else {
            mCalendar.setTimeInMillis(time);
            view.setText(format.format(mCalendar.getTime()));
        }
    }

    private Runnable mTimerUpdate= new Runnable() {

        @Override
        public void run() {
            // Without a callback the loop ends instead of rescheduling; a hidden view keeps
            // polling but skips redrawing.
            if(mCallback != null){
                if(isShown()) {
                    updateTime(mCallback.getProgress(), mCallback.getDuration());
                }
                postDelayed(this, 500);
            }
        }
    };
    protected boolean mUpdateSeekBar=true;

    public ControlsCallback getCallback() {
		return mCallback;
	}

	public void setCallback(final ControlsCallback callback) {
        mCallback = callback;
        // The callback is queried at once, so it must be ready to answer enableProgress when it is
        // set.
        mSeekBar.setEnabled(callback.enableProgress());
    }

    /**
     * removeCallbacks drops every pending post of the ticker, so calling this before restarting
     * leaves a single polling loop.
     */
    public void stopUiUpdates(){
        removeCallbacks(mTimerUpdate);
    }
    public void setDuration(long duration){
        mSeekBar.setMax((int) duration);
        post(mTimerUpdate);
    }
    public void restartUiUpdates(){
        post(mTimerUpdate);
    }

    /**
     * getProgress and getDuration feed updateTime. They are a position and length in ms when
     * enableProgress is true, and the programme's start and end timestamps otherwise.
     */
    public interface ControlsCallback {
		void onProgressChanged(long progress);
        long getDuration();
		long getProgress();
		boolean isPlaying();
		boolean enableProgress();
        boolean disableSeekBar();
    }

}
