package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import tr.ixvoza.app.R;

/**
 * This adapter shows one entry per string in search_menu_norvator. Each string is a format string that
 * takes one %s count.
 */
public class SearchMenuAdapter extends BaseAdapter {

	private Context ctx;
	private String[] mElements;
	private int[] mModel;
	private int mSelectedIndex = 0;

	public SearchMenuAdapter(Context ctx) {
		this.ctx = ctx;
		// These hold the TV and VOD counts. A value of -1 means unknown and is shown as "?".
		mModel = new int[] { -1, -1 };
		mElements = ctx.getResources().getStringArray(R.array.search_menu_norvator);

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
		View v = null;

		if (convertView != null) {
			v = convertView;
		} else {
			v = View.inflate(ctx, R.layout.vod_category_single_element_t, null);
		}

		TextView title = (TextView) v.findViewById(R.id.text);
		// The layout's root view must implement Checkable.
		if (mSelectedIndex == position) {
			((Checkable) v).setChecked(true);
		} else {
			((Checkable) v).setChecked(false);
		}
		// The first entry shows the total of all known counts
		String num = "?";
		if (position == 0) {
			int sum = 0;
			for (int i = 0; i < mModel.length; i++) {
				// Only positive counts are added, so unknown counts are treated as zero. For
				// example, TV 3 and VOD -1 give "3", and both unknown give "0".
				if (mModel[i] > 0) {
					sum += mModel[i];
				}
			}
			num = "" + sum;
		} else {
			// Entry p shows mModel[p - 1], so search_menu_norvator can have at most three entries. A count
			// of 0 is shown as "0".
			if (mModel[(position - 1)] > -1) {
				num = "" + mModel[(position - 1)];
			}
		}

		title.setText(String.format(mElements[position], num));

		return v;
	}

	public void setTvCount(int num) {
		this.mModel[0] = num;
	}

	public void setVodCount(int num) {
		this.mModel[1] = num;
	}

	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}

}
