/*
 * Lists the account's box serials as menu rows and checks the one equal to the selected box. The
 * selection starts as the constructor's value and is read again from SharedPreferencesHelper on
 * every notifyDataSetChanged. Callers therefore store a new choice first and then notify.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;

import java.util.List;

/**
 * The set-top boxes of the account (their serials); the box stored as selected is checked.
 */
public class DevicesAdapter extends BaseAdapter {
	private Context mCtx;
	private List<String> mModel;
	private String mSelectedBox;

	public DevicesAdapter(Context ctx, List<String> model, String selectedBox) {
		mCtx = ctx;
		mModel = model;
		mSelectedBox = selectedBox;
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
	public void notifyDataSetChanged() {
		// the selection is stored before the list is told to change
		mSelectedBox = SharedPreferencesHelper.getSelectedAbox(mCtx);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when no recycled row is given; recycled rows just get new text and
			// check state.
			view = View.inflate(mCtx, R.layout.menu_single_element, null);
		}

		String box = mModel.get(position);
		TextView title = (TextView) view.findViewById(R.id.text);
		title.setText(box);
		// Only checkable row layouts show the check, and a null serial is never checked. With
		// serials [A, B] and B selected, only the second row is checked.
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(box != null && box.equals(mSelectedBox));
		}
		return view;
	}
}
