/*
 * Array adapter over day timestamps in milliseconds. It labels each entry through getDayName, both
 * in the closed spinner and in the drop-down list.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.R;

/**
 * Spinner of catch-up days (epoch milliseconds): today and yesterday by name, other days by date.
 */
public class CatchupDateListAdapter extends ArrayAdapter<Long> {

	/**
	 * Pattern of day, full month name and year, formatted with the default locale.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("d MMMM yyyy");

	public CatchupDateListAdapter(Context context, int textViewResourceId, List<Long> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getDayName(getItem(position)));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getDayName(getItem(position)));
		return view;
	}

	/**
	 * Returns the today string, the yesterday string, or the formatted date, checked in that order
	 * against the device's current time.
	 */
	private String getDayName(long date) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(new Date(date));
		// The same calendar day means the same year and the same day of the year in the default
		// time zone. Comparing DAY_OF_YEAR alone would also match the same day in another year.
		if (now.get(Calendar.YEAR) == day.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
			return getContext().getString(R.string.today);
		}
		// Stepping back one day also crosses year boundaries: on the first day of a year, the
		// comparison uses the last day of the previous year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == day.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
			return getContext().getString(R.string.yesterday);
		}
		// Every other timestamp falls through to the date pattern, including future days; a
		// timestamp from three days ago, for example, shows its day, month and year.
		return mDateFormat.format(new Date(date));
	}
}
