/*
 * Binds TV guide cursor rows to ProgramView rows with time, title, genre, reminder and record
 * icons, and a progress bar for the programme on air. A selected position set from outside
 * switches its row to selected colours and drawables. Rows on air give the ProgramView a
 * ProgramForProgressShow and the finish listener, while other rows clear both. Two search helpers
 * walk the adapter's own cursor to find a position by start time or by the current time, and they
 * move that cursor as they go.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.ProgramFinishListener;
import tv.norvator.app.models.ProgramForProgressShow;
import tv.norvator.app.views.ProgramView;

public class ProgramsAdapter extends CursorAdapter {

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	private final ProgramFinishListener mProgramFinishlisListener;
	/**
	 * Null means no row is selected. Otherwise the value is compared with the cursor position
	 * during bind, so it must be a cursor position, and it takes effect only when rows are bound
	 * again.
	 */
	private Integer mSelectedIndex = null;

	public ProgramsAdapter(Context context, Cursor c, int flags, ProgramFinishListener listener) {
		super(context, c, flags);
		mProgramFinishlisListener = listener;
	}

	public ProgramsAdapter(Context context, Cursor c, boolean autoRequery, ProgramFinishListener listener) {
		super(context, c, autoRequery);
		mProgramFinishlisListener = listener;
	}

	public void setSelectedIndex(Integer index) {
		mSelectedIndex = index;
	}
	
	public Integer getSelectedIndex() {
		return mSelectedIndex;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ProgramView pv = (ProgramView) view;
		boolean isChecked = false;
		// The Integer is unboxed for the comparison, and the null check before it guards that.
		if (mSelectedIndex != null && mSelectedIndex == cursor.getPosition()) {
			pv.setBackgroundColor(context.getResources().getColor(R.color.tv_guide_program_bg__color_selected_tablet));
			isChecked = true;
		} else {
			pv.setBackgroundColor(context.getResources().getColor(R.color.tv_guide_program_bg__color_tablet));
		}

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressProgram);
		if (isChecked) {
			progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.tv_guide_progress_bar_selected));
		} else {
			progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.tv_guide_progress_bar));
		}

		long start = cursor.getLong(cursor
				.getColumnIndex("startTime"));
		Date startTime = new Date(start);
		Date endTime = new Date(
				cursor.getLong(cursor
						.getColumnIndex("endTime")));
		Date now = new Date(System.currentTimeMillis());
		
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.startTime = start;
		
		TextView time = (TextView) view.findViewById(R.id.textTime);
		TextView title = (TextView) view.findViewById(R.id.textProgramTitle);
		TextView genre = (TextView) view.findViewById(R.id.textProgramGenre);

		String reminderLocId = cursor.getString(cursor.getColumnIndex("lookupId"));
		int recordId = -1;
		// recId is stored as text; a null value means there is no recording and leaves recordId at
		// -1.
		if(cursor.getString(cursor.getColumnIndex("recId")) != null){
			recordId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("recId")));
		}
		
		ImageView reminderView = (ImageView)view.findViewById(R.id.imageReminder);
		final View recordView = view.findViewById(R.id.imageRecord);
		if(reminderLocId != null){
			reminderView.setVisibility(View.VISIBLE);
			if (isChecked) {
				reminderView.setImageResource(R.drawable.ic_action_reminder_off);
			} else {
				reminderView.setImageResource(R.drawable.ic_action_reminder_on);
			}
		}else {
			reminderView.setVisibility(View.INVISIBLE);
		}
		if(recordId != -1){
			recordView.setVisibility(View.VISIBLE);
		}else{
			recordView.setVisibility(View.INVISIBLE);
		}

		// Both bounds are strict, so a row whose start equals now counts as not yet on air.
		// Clearing the program and the listener in the else branch stops a recycled row from
		// tracking the previous programme.
		if (now.after(startTime) && now.before(endTime)) {
			pv.setProgram(new ProgramForProgressShow(cursor.getLong(cursor
					.getColumnIndex("channelId")), cursor
					.getString(cursor.getColumnIndex("locId")),
					cursor.getLong(cursor
							.getColumnIndex("startTime")), cursor
							.getLong(cursor
									.getColumnIndex("endTime"))));
			pv.setProgramFinishListener(mProgramFinishlisListener);
			progressBar.setVisibility(View.VISIBLE);
			// A programme already on air shows no reminder icon, even if a reminder is set.
			if(reminderView.getVisibility() == View.VISIBLE){
				reminderView.setVisibility(View.INVISIBLE);
			}
		} else {
			pv.setProgram(null);
			pv.setProgramFinishListener(null);
			progressBar.setVisibility(View.INVISIBLE);
		}

		long t = cursor.getLong(cursor.getColumnIndex("startTime"));
		time.setText(mTimeFormat.format(new Date(t)));
		title.setText(cursor.getString(cursor
				.getColumnIndex("title")));
		genre.setText(cursor.getString(cursor
				.getColumnIndex("genre")));
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.program_row_layout_norvator,
				parent, false);
		v.setTag(new ViewHolder());
		return v;
	}

	/**
	 * Returns the first row whose start is strictly later than start, or -1 if there is none; the
	 * adapter's cursor is left on the last row checked.
	 */
	public int getFirstPositionForStarTime(long start) {
		Cursor c = getCursor();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			long startTime = c.getLong(c.getColumnIndex("startTime"));
			if (startTime > start) {
				return i;
			}
		}
		return -1;
	}

	public int getPositionForNow(long now) {
		Cursor c = getCursor();
        if (c != null) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                long startTime = c.getLong(c.getColumnIndex("startTime"));
                long endTime = c.getLong(c.getColumnIndex("endTime"));
                // First pass: look for a row airing now, with strict bounds as in bindView.
                if (startTime < now && endTime > now) {
                    return i;
                }
            }
            // Nothing airs now: pick the program right before the gap
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                long startTime = c.getLong(c.getColumnIndex("startTime"));
                long endTime = c.getLong(c.getColumnIndex("endTime"));
                // moveToPosition(i + 1) returns false on the last row, which ends the check there.
                // For example, with rows 10:00–11:00 and 11:30–12:00 and now at 11:15, the first
                // pass finds nothing; then row 0 ends before 11:15 and row 1 starts after it, so 0
                // is returned.
                if (endTime < now && c.moveToPosition(i + 1)) {
                    startTime = c.getLong(c.getColumnIndex("startTime"));
                    if (startTime > now) {
                        return i;
                    }
                }
            }
            // Reached when now comes before the first start or after the last end, and also in
            // some cases where now equals a start or end time exactly.
            return -1;
		}
		return -1;
	}

	public class ViewHolder {
		public long startTime;
	}
}
