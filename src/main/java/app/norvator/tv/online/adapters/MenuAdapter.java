/*
 * Shows any list as single-text menu rows, using String.valueOf of each item, and checks the row
 * at mSelectedIndex.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import app.norvator.tv.online.R;

import java.util.List;

/**
 * A side menu list: one text row per item, the selected row checked.
 */
public class MenuAdapter<T> extends BaseAdapter {
	private List<T> mModel;
	private Context mCtx;
	/**
	 * Starts at 0, so the first row is checked until setSelectedIndex is called.
	 */
	private int mSelectedIndex = 0;

	public MenuAdapter(Context ctx, List<T> model) {
		mCtx = ctx;
		mModel = model;
	}

	/**
	 * Only stores the index; rows show the change after the caller calls notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(mCtx, R.layout.menu_single_element, null);
		}

		TextView title = (TextView) view.findViewById(R.id.text);
		// A null item shows as the text "null".
		title.setText(String.valueOf(mModel.get(position)));
		// Rows whose layout is not Checkable show no selection at all.
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(mSelectedIndex == position);
		}
		return view;
	}
}
