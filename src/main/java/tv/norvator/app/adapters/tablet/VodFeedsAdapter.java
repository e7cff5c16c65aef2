/*
 * Binds a cursor of VOD feeds to checkable list rows. newView inflates the row layout and tags it
 * with an empty ViewHolder. bindView runs for each shown row: it stores the feed's id and name in
 * that holder, shows the name and checks the row at the selected position.
 */
package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import tr.ixvoza.app.R;

public class VodFeedsAdapter extends CursorAdapter {

	private Integer mSelectedIndex;

	public VodFeedsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public VodFeedsAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String feedId = cursor.getString(cursor.getColumnIndex("feedId"));
		String feedName = cursor.getString(cursor.getColumnIndex("feedName"));

		ViewHolder vh = (ViewHolder) view.getTag();
		// Keeping the values in the tag lets the row's feed be read back from the view alone.
		vh.mFeedId = feedId;
		vh.mFeedName = feedName;

		TextView feedNameView = (TextView) view.findViewById(R.id.text);
		feedNameView.setText(feedName);

		// The match is on cursor position, not feed id, so a null index leaves all rows unchecked.
		// The layout's root view must implement Checkable, or this cast fails.
		if (mSelectedIndex != null && mSelectedIndex.intValue() == cursor.getPosition()) {
			((Checkable) view).setChecked(true);
		} else {
			((Checkable) view).setChecked(false);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		View v = View.inflate(ctx, R.layout.vod_category_single_element_t, null);
		ViewHolder holder = new ViewHolder();
		v.setTag(holder);
		return v;
	}

	public Integer getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setSelectedIndex(Integer selectedIndex) {
		this.mSelectedIndex = selectedIndex;
	}

	public class ViewHolder {
		public String mFeedId;
		public String mFeedName;
	}
}
