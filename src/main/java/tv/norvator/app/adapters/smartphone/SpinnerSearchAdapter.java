/*
 * Array adapter over a list of strings for the search spinner. Each string is shown exactly as
 * given, so any count must already be part of the string: the primary layout is used when closed
 * and the secondary layout in the drop-down.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tr.ixvoza.app.R;

/**
 * Search filter spinner: the R.array.search_menu_norvator entries with their result counts.
 */
public class SpinnerSearchAdapter extends ArrayAdapter<String> {

	public SpinnerSearchAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view per call means that changing the backing list and notifying the adapter
		// redraws the label from the current string.
		View view = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getItem(position));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getItem(position));
		return view;
	}
}
