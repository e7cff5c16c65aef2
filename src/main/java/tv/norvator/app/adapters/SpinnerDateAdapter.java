/*
 * Formats an array of dates for a spinner, all in the default locale. The closed spinner shows the
 * weekday and the full date with year. The drop-down shows the weekday, or a today label, plus the
 * date without the year. Each call inflates a fresh layout instead of reusing convertView.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tr.ixvoza.app.R;

public class SpinnerDateAdapter extends ArrayAdapter<Date> {

	private SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE",
			Locale.getDefault());
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d, yyyy",
			Locale.getDefault());
	private SimpleDateFormat mDateFormatNoYear = new SimpleDateFormat(
			"MMMM d", Locale.getDefault());

	public SpinnerDateAdapter(Context context, int textViewResourceId,
			Date[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(getContext(), R.layout.spinner_date_primary_layout, null);
		final TextView day = (TextView) v.findViewById(R.id.textDayOfWeek);
		final TextView date = (TextView) v.findViewById(R.id.textDate);
		day.setText(mDayFormat.format(getItem(position)));
		date.setText(mDateFormat.format(getItem(position)));
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(getContext(), R.layout.spinner_date_secondary_layout, null);
		final TextView day = (TextView) v.findViewById(R.id.textDayOfWeek);
		final TextView date = (TextView) v.findViewById(R.id.textDate);
		final Calendar now = Calendar.getInstance();
		final Calendar item = Calendar.getInstance();
		item.setTime(getItem(position));
		// Only the day-of-month fields of the current time and the item are compared; when they
		// match, the today string replaces the weekday name.
		if (now.get(Calendar.DATE) == item.get(Calendar.DATE)) {
			day.setText(getContext().getString(R.string.today));
		} else {
			day.setText(mDayFormat.format(getItem(position)));
		}
		// The MMMM d pattern renders the fifth day of March as "March 5" in an English locale.
		date.setText(mDateFormatNoYear.format(getItem(position)));
		return v;
	}

}
