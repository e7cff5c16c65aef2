/*
 * Spinner over string arrays whose element 1 is the label shown both in the closed spinner and in
 * the drop-down.
 */
package app.norvator.tv.online.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.util.List;

/**
 * VOD filter spinner. Each entry is {id, name[, order type]}; the name is shown.
 */
public class SpinnerVodAdapter extends ArrayAdapter<String[]> {

	public SpinnerVodAdapter(Context context, int textViewResourceId, List<String[]> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflated anew on every call; the passed view is not reused.
		View v = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);
		TextView text = v.findViewById(R.id.textView);
		// Each array needs at least two entries; index 1 is the name, so an entry whose second
		// element is Drama shows Drama.
		text.setText(getItem(position)[1]);
		return v;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		// Drop-down rows reuse the given view.
		if (view == null) view = View.inflate(getContext(), R.layout.spinner_text_secondary_layout, null);

		TextView text = view.findViewById(R.id.textView);
		text.setText(getItem(position)[1]);
		return view;
	}
}
