/*
 * Spinner adapter for VOD account names that, in demo mode, disables the first three entries in
 * the drop-down and greys their rows out. getView draws the closed spinner and getDropDownView
 * draws the list, the latter asking isEnabled for each row.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tr.ixvoza.app.R;

public class SpinnerVodAccountAdapter extends ArrayAdapter<String>{

	private boolean mIsDemo;

	public SpinnerVodAccountAdapter(Context context, int textViewResourceId,
                                    String[] objects, boolean demo) {
		super(context, textViewResourceId, objects);
		mIsDemo = demo;
	}

	public SpinnerVodAccountAdapter(Context context, int textViewResourceId,
                                    List<String> objects, boolean demo) {
		super(context, textViewResourceId, objects);
		mIsDemo = demo;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// In demo mode some entries are disabled, so the list must check each one.
		if(mIsDemo)
			return false;
		else
			return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// In demo mode positions 0 to 2 are disabled and 3 onward enabled, for example position 2
		// returns false and position 3 true; outside demo every position is enabled.
		if(!mIsDemo || position >= 3)
			return true;
		else
			return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call and convertView is not reused.
		View view = View.inflate(getContext(), R.layout.spinner_text_primary_layout, null);

		TextView tv = (TextView)view.findViewById(R.id.textView);
		tv.setText(getItem(position));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.spinner_vod_account_secondary_layout_s, null);

		TextView tv = (TextView)view.findViewById(R.id.textView);
		tv.setText(getItem(position));

		// Matches the row's look to isEnabled so disabled entries also appear disabled.
		view.setEnabled(isEnabled(position));
		return view;
	}


	/**
	 * Takes effect the next time isEnabled or getDropDownView runs; nothing here refreshes rows
	 * already drawn.
	 */
	public void setIsDemo(boolean isDemo) {
		mIsDemo = isDemo;
	}
}
