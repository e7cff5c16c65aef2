/*
 * Supplies the tablet search menu as one checkable row per entry of a string array, with each
 * entry used as a format pattern filled with a result count. Four counts start at -1 for unknown
 * and are filled in by the setters. The row at position p shows count p-1, and the first row shows
 * their total.
 */
package app.norvator.tv.online.adapters.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import app.norvator.tv.online.R;

public class SearchMenuAdapter extends BaseAdapter {

	/**
	 * Counts by slot: 0 TV, 1 recordings, 2 VOD, 3 TVD; -1 means not yet known.
	 */
	private int[] mModel;
	private Context ctx;
	private String[] mElements;
	private int mSelectedIndex = 0;

	public void setSelectedIndex(int index)
	{
		mSelectedIndex = index;
	}
	public SearchMenuAdapter(Context ctx) {
		super();
		this.ctx = ctx;
		mModel = new int[]{-1, -1, -1, -1};
		mElements = ctx.getResources().getStringArray(R.array.search_menu_online);
	}

	@Override
	public int getCount() {
		return mElements.length;
	}

	@Override
	public Object getItem(int position) {
		return mElements[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = View.inflate(ctx, R.layout.menu_single_element, null);
		}

		TextView title = (TextView) view.findViewById(R.id.text);

		// The inflated root view must implement Checkable, or this cast throws.
		if (mSelectedIndex == position)
			((Checkable)view).setChecked(true);
		else
			((Checkable)view).setChecked(false);

		// The first entry shows the total of all known counts; the others show their own count or "?"
		String num = "?";
		// Only positive counts are added, so unknown slots (-1) don't reduce the total. For
		// example, {3, -1, 5, 0} shows 8 on the first row, "?" on the third and "0" on the fifth.
		// Rows past the fifth fall back to "?" through the length check.
		if (position == 0)
		{
			int sum = 0;
			for (int i = 0; i < mModel.length; i++) {
				if (mModel[i] > 0)
					sum += mModel[i];
			}
			num = sum + "";
		}else if (mModel.length >= position && mModel[position-1] > -1)
			num = mModel[position-1] + "";

		title.setText(String.format(mElements[position], num));

		return view;
	}

	public void setTvCount(int num)
	{
		mModel[0] = num;
	}

	public void setVodCount(int num)
	{
		mModel[2] = num;
	}

	public void setRecCount(int num)
	{
		mModel[1] = num;
	}

	public void setTVDCount(int num)
	{
		mModel[3] = num;
	}
}
