/*
 * Array adapter over two-element string arrays. It displays element 1 in both the closed spinner
 * and the drop-down, while element 0 stays with the item for callers to read through getItem.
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
 * VOD filter spinner. Each item is {feed id or null, name}; the name is shown.
 */
public class SpinnerVodAdapter extends ArrayAdapter<String[]> {

	public SpinnerVodAdapter(Context context, int textViewResourceId, List<String[]> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		// Each array needs at least two elements, because a shorter one throws
		// ArrayIndexOutOfBoundsException here; element 0 may be null, since only element 1 is
		// read.
		tv.setText(getItem(position)[1]);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(getItem(position)[1]);
		return view;
	}
}
