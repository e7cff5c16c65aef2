/*
 * Lists catch-up days from a cursor with "date" (epoch millis) and "numPrograms" columns,
 * labelling each row "today" or "yesterday" from string resources when it matches the current
 * date, and otherwise as a formatted date, with the program count in parentheses. bindView stores
 * the raw millis in the ViewHolder that newView attached as the row tag.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tr.ixvoza.app.R;

public class CatchupDaysListAdapter extends CursorAdapter{

	/**
	 * Formats with the default locale as day, full month name and four-digit year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("d MMMM yyyy");
	
	public CatchupDaysListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public class ViewHolder{
		public long date;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		
		TextView programTitle =(TextView)view.findViewById(R.id.textGenre);
		
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int count = cursor.getInt(cursor.getColumnIndex("numPrograms"));
		
		// Both calendars use the device's default time zone, so the today/yesterday test follows
		// local time.
		Calendar now = Calendar.getInstance();
		Calendar compare = Calendar.getInstance();
		compare.setTime(new Date(date));
		
		boolean isSameYear = (now.get(Calendar.YEAR) == compare.get(Calendar.YEAR));
		boolean isSameMonth = (now.get(Calendar.MONTH) == compare.get(Calendar.MONTH));
		boolean isSameDay = (now.get(Calendar.DAY_OF_MONTH) == compare.get(Calendar.DAY_OF_MONTH));
		// True when the current day-of-month is exactly one more than the row's, for example today
		// the 12th and the row the 11th; it only counts as yesterday together with the same-year
		// and same-month checks below.
		boolean isYesterday = (now.get(Calendar.DAY_OF_MONTH) == compare.get(Calendar.DAY_OF_MONTH)+1);
		
		if (isSameYear && isSameMonth && isSameDay){
			programTitle.setText(ctx.getString(R.string.today)+"("+ count +")");
		}
		else if (isSameYear && isSameMonth && isYesterday){
			programTitle.setText(ctx.getString(R.string.yesterday)+"("+ count +")");
		}
		else{
			
			programTitle.setText(mDateFormat.format(new Date(date)) +" ("+ count +")");
		}
		
		ViewHolder holder = (ViewHolder)view.getTag();
		// Keeps the unformatted millis on the row so a click handler can read the chosen day from
		// the view tag.
		holder.date = date;
	}
	
	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
			
			View v = View.inflate(ctx, R.layout.catchup_genre_single_element_s, null);
			
			v.setTag(new ViewHolder());
			
			return v;
		}

}
