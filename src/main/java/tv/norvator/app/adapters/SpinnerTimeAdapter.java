/*
 * Array adapter over a fixed array of strings. It shows the selected entry in the primary text
 * layout and the open list in the secondary layout.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tr.ixvoza.app.R;

/**
 * Spinner of the time filters (now, next, tonight).
 */
public class SpinnerTimeAdapter extends ArrayAdapter<String> {

	public SpinnerTimeAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for each call, and convertView is not reused.
		View view = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getItem(position));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The secondary layout separates the look of the drop-down rows from the closed spinner.
		View view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getItem(position));
		return view;
	}
}
