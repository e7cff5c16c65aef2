/*
 * Spinner adapter for any item type. The closed spinner and the drop-down both show
 * String.valueOf(item), each in its own text layout.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.util.List;

/**
 * Spinner showing each item's toString() in the primary (closed) and secondary (drop-down) text
 * layouts.
 */
public class SimpleSpinnerAdapter<T> extends ArrayAdapter<T> {

    public SimpleSpinnerAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
    }

    public SimpleSpinnerAdapter(Context context, int textViewResourceId, T[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh view is inflated on every call; the passed view is not reused for the closed
        // spinner.
        View v = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
        TextView text = v.findViewById(R.id.textView);
        text.setText(String.valueOf(getItem(position)));
        return v;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Drop-down rows reuse the given view and only replace its text.
        if (view == null) view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);

        TextView text = view.findViewById(R.id.textView);
        // A null item is shown as "null" instead of failing.
        text.setText(String.valueOf(getItem(position)));
        return view;
    }
}
