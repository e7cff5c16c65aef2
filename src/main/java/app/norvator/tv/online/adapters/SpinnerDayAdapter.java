/*
 * Shows dates in a spinner as the day, a short month and the year in the device's default locale,
 * and can replace its whole contents through updateModel.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SpinnerDayAdapter extends ArrayAdapter<Date>{
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("d MMM yyyy");

    public SpinnerDayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SpinnerDayAdapter(Context context, int textViewResourceId, List<Date> objects) {
        super(context, textViewResourceId, objects);
    }

    public SpinnerDayAdapter(Context context, int textViewResourceId, Date[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The closed view is inflated fresh on every call, while drop-down rows reuse convertView
        // when one is given.
        View v = View.inflate(getContext(),R.layout.spinner_text_primary_layout, null);
        TextView text =  v.findViewById(R.id.textView);
        text.setText(mDateFormat.format(getItem(position)));
        return v;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {

        if (view == null) view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);

        TextView text = view.findViewById(R.id.textView);
        text.setText(mDateFormat.format(getItem(position)));
        return view;
    }

    /**
     * clear and each add go through ArrayAdapter, which by default notifies observers on every
     * change, so the spinner refreshes while it fills; an empty array leaves it empty.
     */
    public void updateModel(Date[] model){
        clear();
        for (int i = 0; i< model.length; i++)
            add(model[i]);
    }
}
