/*
 * Binds a list of guide programs to rows that show start time, title, and icons for reminders,
 * recordings, replay and live progress. getView checks each program against the reminder and
 * recording lists given at construction and against the current clock, so a row reflects the
 * moment it is bound. One selected position, set through setSelectedIndex, switches its row to
 * highlight colors and the alternate icon set. Two lookup methods scan the programs in list order
 * to map a timestamp to a row index, returning -1 when nothing fits.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.ProgramForProgressShow;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.listeners.ProgramFinishListener;
import app.norvator.tv.online.views.CheckableTextView;
import app.norvator.tv.online.views.ProgramView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProgramsAdapter extends BaseAdapter {

    private Context mCtx;
    private List<Program> mProgramsList;
    private List<Recording> mRecordingsList;
    private List<Reminder> mReminderList;
    /**
     * Handed to the ProgramView of an airing row so it can be told when that program ends; rows
     * that are not airing get null instead.
     */
    private final ProgramFinishListener mProgramFinishlisListener;
    /**
     * Formats the row's start time as 24-hour hours and minutes, for example 20:05.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Position of the highlighted row, or null when no row is highlighted.
     */
    private Integer mSelectedIndex = null;
    /**
     * Largest gap in milliseconds allowed between a program's end and a recording's end for the
     * recording to count as that program.
     */
    private long mNpvrEndOverlap;

    public ProgramsAdapter(Context ctx, List<Program> lista, ProgramFinishListener progListener,
                           List<Recording> recordingsLista, List<Reminder> reminderList) {
        mProgramFinishlisListener = progListener;
        mRecordingsList = recordingsLista;
        mReminderList = reminderList;
        mProgramsList = lista;
        mCtx = ctx;

        mNpvrEndOverlap = SharedPreferencesHelper.getNpvrEndOverlap(ctx);
        // A negative stored value falls back to 2000 ms.
        if (mNpvrEndOverlap < 0) {
            mNpvrEndOverlap = 2000;
        }

    }

    public void setSelectedIndex(Integer index) {
        mSelectedIndex = index;
    }

    public Integer getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder vh;

        // Only a fresh row inflates the layout and caches its child views in a ViewHolder tag.
        // Recycled rows reuse the tag, so every step below must reset each view, or state from the
        // previously bound program stays visible.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.program_row_layout, null);
            vh = new ViewHolder();
            vh.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressProgram);
            vh.mTime = (CheckableTextView) convertView.findViewById(R.id.textTime);
            vh.mTitle = (CheckableTextView) convertView.findViewById(R.id.textProgramTitle);
            vh.mReminderView = (ImageView) convertView.findViewById(R.id.imageReminder);
            vh.mRecordingView = (ImageView) convertView.findViewById(R.id.imageRecording);
            vh.mReplayView = (ImageView) convertView.findViewById(R.id.imageReplay);
            vh.mProgramView = (ProgramView) convertView.findViewById(R.id.programView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Program pr = mProgramsList.get(position);
        boolean isChecked = false;
        // The null check must come first, because the comparison unboxes mSelectedIndex.
        if (mSelectedIndex != null && mSelectedIndex == position) {
            vh.mProgramView.setBackgroundColor(mCtx.getResources().getColor(R.color.primary_color));
            vh.mTitle.setTextColor(mCtx.getResources().getColor(R.color.light_text));
            vh.mTime.setTextColor(mCtx.getResources().getColor(R.color.light_text));
            isChecked = true;
        } else {
            vh.mProgramView.setBackgroundColor(mCtx.getResources().getColor(R.color.primary_background));
            vh.mTitle.setTextColor(mCtx.getResources().getColor(R.color.primary_text));
            vh.mTime.setTextColor(mCtx.getResources().getColor(R.color.primary_text));
        }
        if (isChecked) {
            vh.mProgressBar.setProgressDrawable(mCtx.getResources().getDrawable(R.drawable.tv_guide_progress_bar_selected));
        } else {
            vh.mProgressBar.setProgressDrawable(mCtx.getResources().getDrawable(R.drawable.tv_guide_progress_bar));
        }

        vh.mReplayView.setImageResource(R.drawable.ic_action_replay_on);
        long start = pr.getStartTime();
        long end = pr.getEndTime();

        Date startTime = new Date(start);
        Date endTime = new Date(end);
        Date now = new Date(System.currentTimeMillis());

        vh.mTime.setChecked(isChecked);
        vh.mTitle.setChecked(isChecked);

        boolean showReminder = false;
        // The loop does not stop at the first match. The icon depends only on whether the row is
        // selected, so every match sets the same image.
        Iterator<Reminder> iter = mReminderList.iterator();
        while (iter.hasNext()) {

            Reminder reminder = iter.next();
            if (reminder.getProgramLocId().equals(pr.getLocId())) {
                showReminder = true;
                if (isChecked) {
                    vh.mReminderView.setImageResource(R.drawable.ic_action_reminder_off);
                } else {
                    vh.mReminderView.setImageResource(R.drawable.ic_action_reminder_on);
                }
            }

        }
        // INVISIBLE keeps the icon's space in the row layout.
        vh.mReminderView.setVisibility(showReminder ? View.VISIBLE : View.INVISIBLE);


        // Both comparisons are strict, so at exactly the start or end millisecond the program is
        // not treated as airing.
        if (now.after(startTime) && now.before(endTime)) {
            vh.mProgramView.setProgram(new ProgramForProgressShow(pr.getLocId(), start, end));
            vh.mProgramView.setProgramFinishListener(mProgramFinishlisListener);
            vh.mProgressBar.setVisibility(View.VISIBLE);
            // While a program is airing its reminder icon is hidden, even when a reminder matches
            // it.
            if (vh.mReminderView.getVisibility() == View.VISIBLE) {
                vh.mReminderView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Clearing the program and listener matters for recycled rows that were bound to an
            // airing program before.
            vh.mProgramView.setProgram(null);
            vh.mProgramView.setProgramFinishListener(null);
            vh.mProgressBar.setVisibility(View.INVISIBLE);
        }

        vh.mReplayView.setVisibility(View.INVISIBLE);
        // The replay icon needs three things at once: the program's flag allows replay, the
        // program has already ended, and the channel flag allows replay.
        if (pr.isReplay(pr.getFlag()) && now.after(endTime) && Channel.isReplay(pr.getChannelsFlag())) {
            vh.mReplayView.setVisibility(View.VISIBLE);
        }
        vh.mTime.setText(mTimeFormat.format(startTime));
        vh.mTitle.setText(pr.getTitle());

        long stationId = pr.getStationId();
        boolean showRecIcon = false;
        Recording rec;
        long nowTime = System.currentTimeMillis();
        // A recording matches only on the same station, after its station id is mapped through
        // Utils.stationIdFromLangStationId, and only if its end lies within mNpvrEndOverlap of the
        // program's end.
        for (int i = 0; i < mRecordingsList.size(); i++) {

            rec = mRecordingsList.get(i);
            // A program that ended before now never shows the recording icon, whatever the
            // recordings list holds.
            if (end < nowTime) {
                showRecIcon = false;
                continue;
            }

            // First case, same start. With an overlap of 2000, a program 20:00:00 to 21:00:00 and
            // a recording 20:00:00 to 21:00:01.5 differ by 1500 ms at the end, so the icon is
            // shown.
            if (start == rec.getStartTime() && Math.abs(end - rec.getEndTime()) < mNpvrEndOverlap && stationId == Utils.stationIdFromLangStationId(Long.valueOf(rec.getStationId()))) {
                showRecIcon = true;
                break;
            } else if (start < rec.getStartTime() && stationId == Utils.stationIdFromLangStationId(Long.valueOf(rec.getStationId())) && Math.abs(end - rec.getEndTime()) < mNpvrEndOverlap && rec.getDuration() >= 0) {
                showRecIcon = true;
                break;
            }
        }
        if (showRecIcon) {
            vh.mRecordingView.setVisibility(View.VISIBLE);
            if (isChecked) {
                vh.mRecordingView.setImageResource(R.drawable.ic_action_record_off);
            } else {
                vh.mRecordingView.setImageResource(R.drawable.ic_action_record_on);
            }
        } else {
            // GONE, unlike the INVISIBLE used for the other icons, also frees the icon's space in
            // the layout.
            vh.mRecordingView.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ProgressBar mProgressBar;
        CheckableTextView mTime;
        CheckableTextView mTitle;
        CheckableTextView mGenre;
        ImageView mReminderView;
        ImageView mRecordingView;
        ImageView mReplayView;
        ProgramView mProgramView;
    }

    @Override
    public int getCount() {
        return mProgramsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProgramsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the first index whose start is strictly later than the argument. With starts of
     * 10:00 and 11:00 and an argument of 10:00, the result is 1. Returns -1 when no program starts
     * later.
     */
    public int getFirstPositionForStarTime(long startTimeFirstItem) {

        for (int i = 0; i < mProgramsList.size(); i++) {
            if (mProgramsList.get(i).getStartTime() > startTimeFirstItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first loop returns the first program that strictly contains timeNow, so a time equal to
     * a start or end does not match that program.
     */
    public int getPositionForNow(long timeNow) {
        long endTime;
        long startTime;
        for (int i = 0; i < mProgramsList.size(); i++) {
            startTime = mProgramsList.get(i).getStartTime();
            endTime = mProgramsList.get(i).getEndTime();
            if (startTime < timeNow && endTime > timeNow) {
                return i;
            }
        }
        for (int i = mProgramsList.size() - 1; i >= 0; i--) {
            endTime = mProgramsList.get(i).getEndTime();
            if (endTime < timeNow && mProgramsList.get(i).getStartTime() > timeNow) {
                return i;
            }
        }

        return -1;
    }

}
