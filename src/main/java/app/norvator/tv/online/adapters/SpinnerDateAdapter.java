/*
 * Backs a date spinner. The closed spinner shows a weekday and a day-month pair in the user's
 * preferred language, and each drop-down row shows "today", "yesterday" or the weekday, plus the
 * day and month. Both methods inflate a fresh layout on every call and ignore convertView.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SpinnerDateAdapter extends ArrayAdapter<Date>{

    /**
     * These start in the device locale. getView replaces both with formats in the preferred
     * language, and the drop-down uses whichever pair is current.
     */
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    public SpinnerDateAdapter(Context context, int textViewResourceId, List<Date> objects) {
        super(context, textViewResourceId, objects);
    }

    public SpinnerDateAdapter(Context context, int textViewResourceId, Date[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New formats are built on each call, with the value from
        // EpgAqDataAccess.getProfferedLangs passed as the Locale language.
        mDayFormat = new SimpleDateFormat("EEEE", new Locale(EpgAqDataAccess.getProfferedLangs(getContext())));
        mDateFormat = new SimpleDateFormat("dd MMMM", new Locale(EpgAqDataAccess.getProfferedLangs(getContext())));
        View v = View.inflate(getContext(), R.layout.spinner_date_primary_layout, null);
        TextView day =  v.findViewById(R.id.textDayOfWeek);
        TextView date = v.findViewById(R.id.textDate);
        day.setText(mDayFormat.format(getItem(position)));
        date.setText(mDateFormat.format(getItem(position)));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = View.inflate(getContext(), R.layout.spinner_date_secondary_layout, null);
        TextView day =  v.findViewById(R.id.textDayOfWeek);
        TextView date = v.findViewById(R.id.textDate);

        Calendar now = Calendar.getInstance();
        Calendar item = Calendar.getInstance();
        item.setTime(getItem(position));
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries across year boundaries, so on the first day of a year this falls on
        // the last day of the previous year, and comparing the year plus the day of year still
        // matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // Today is matched on year and day of year rather than exact time, so any moment in the
        // current day counts.
        if(now.get(Calendar.YEAR) == item.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == item.get(Calendar.DAY_OF_YEAR)){
            day.setText(getContext().getString(R.string.today));
        }
        else if(yesterday.get(Calendar.YEAR) == item.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == item.get(Calendar.DAY_OF_YEAR)) {
            day.setText(getContext().getString(R.string.yesterday));
        }
        else {
            day.setText(mDayFormat.format(getItem(position)));
        }

        date.setText(mDateFormat.format(getItem(position)));
        return v;
    }
}
