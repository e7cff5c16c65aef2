/*
 * A player control bar with start and end time labels and a seek bar, driven entirely by a
 * ControlsCallback. A Runnable re-posts itself every 500 ms while a callback is set, and it calls
 * updateTime with the callback's progress and duration only while the view is shown. updateTime
 * has two modes chosen by enableProgress: on-demand video, where the values are playback
 * positions, and EPG, where they are a program's start and end timestamps and the bar follows the
 * wall clock. While the user drags the bar, automatic updates pause, and on release the chosen
 * position goes to the callback.
 */
package tv.norvator.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import tr.ixvoza.app.R;

public class PlayerControls extends FrameLayout {

    private TextView mStartTime;
    private TextView mEndTime;
    private SeekBar mSeekBar;

    private ControlsCallback mCallback;

    /**
     * The on-demand format is switched to UTC in init, so a millisecond position prints as elapsed
     * time; for example, 3725000 shows 01:02:05. The EPG format keeps the default time zone, so
     * timestamps show local clock time.
     */
    private SimpleDateFormat mVodTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat mEpgTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Only used to turn a millisecond value into a Date for formatting. The formatter's own time
     * zone decides the printed text.
     */
    private Calendar mCalendar;

    /**
     * The loop ends only when the callback is null or the Runnable is removed. Each post starts a
     * separate chain, so posting again without stopUiUpdates first runs updates more often.
     */
    private Runnable mTimerUpdate = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                if (isShown()) {
                    updateTime(mCallback.getProgress(), mCallback.getDuration());
                }
                PlayerControls.this.postDelayed(this, 500);
            }
        }
    };

    /**
     * False from touch start to touch stop, so the timer does not overwrite the position the user
     * is dragging.
     */
    protected boolean mUpdateSeekBar = true;

    public PlayerControls(Context context) {
        super(context);
        init(context);
    }

    public PlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_controls, this);
        this.mStartTime = (TextView) findViewById(R.id.startTime);
        this.mEndTime = (TextView) findViewById(R.id.endTime);
        this.mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        this.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUpdateSeekBar = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This uses the callback without a null check, so a callback must be set before
                // the user can drag.
                mCallback.onProgressChanged(seekBar.getProgress());
                mUpdateSeekBar = true;
            }
        });

        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        mVodTimeFormat.setTimeZone(timeZone);
        mCalendar = Calendar.getInstance(timeZone);
    }

    public void updateTime(long progress, long duration) {
        // enableProgress is asked on every update, and the bar's enabled state changes only when
        // the answer differs.
        final boolean vod = mCallback.enableProgress();
        if (vod != mSeekBar.isEnabled())
            mSeekBar.setEnabled(vod);

        // update only when not dragging
        if (mUpdateSeekBar) {
            if( vod ){
                // video progress so it is normal here
                mSeekBar.setMax((int) duration);
                mSeekBar.setProgress((int) progress);
            } else {
                // EPG. Here progress and duration hold the program's start and end times
                final int sbProgress = (int)(System.currentTimeMillis()-progress);
                final int sbMax = (int) (duration-progress);
                mSeekBar.setMax( sbMax );
                mSeekBar.setProgress( sbProgress );

                mCallback.propagateProgress(sbProgress, sbMax);
            }
        }

        // In on-demand mode the labels show position and total length, and in EPG mode they show
        // the program's start and end clock times.
        final SimpleDateFormat d = (vod) ? mVodTimeFormat : mEpgTimeFormat;
        setTimeCalendar( vod, progress, d, mStartTime);
        setTimeCalendar( vod,duration, d, mEndTime);
    }

    private void setTimeCalendar(boolean vod, long duration, SimpleDateFormat d, TextView textView) {
        mCalendar.setTimeInMillis(duration);
        textView.setText(d.format(mCalendar.getTime()));
    }

    public ControlsCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ControlsCallback callback) {
        this.mCallback = callback;
        // Calls enableProgress right away, so the callback passed in must not be null.
        mSeekBar.setEnabled(callback.enableProgress());
    }

    public void stopUiUpdates() {
        removeCallbacks(mTimerUpdate);
    }

    public void setDuration(long duration) {
        // Sets the bar range, then starts the timer loop.
        mSeekBar.setMax((int)duration);
        post(mTimerUpdate);
    }

    public void restartUiUpdates() {
        post(mTimerUpdate);
    }

    public static interface ControlsCallback {
        void propagateProgress(long position, long duration);
        long getProgress();
        long getDuration();
        void onProgressChanged(long progress);
        boolean enableProgress();
        boolean isPlaying();
    }
}
