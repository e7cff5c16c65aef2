package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import tr.ixvoza.app.R;

/**
 * Adapter used for genre lists.
 * 
 * 
 */
public class VodCategoriesAdapter extends CursorAdapter {

	/**
	 * This is a cursor position, not a category id. A null value means nothing is selected.
	 */
	private Integer mSelectedIndex;

	/**
	 * @param context
	 *            Parent context
	 * @param c
	 *            Cursor for genres list
	 * @param autoRequery
	 *            Call {@link Cursor#requery()} on the cursor whenever it
	 *            changes so the adapter can update itself.
	 */
	public VodCategoriesAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	/**
	 * @param context
	 *            Parent context
	 * @param c
	 *            Cursor for genres list
	 * @param flags
	 *            Flags used to determine the behavior of the adapter; may be
	 *            any combination of {@link #FLAG_AUTO_REQUERY} and
	 *            {@link #FLAG_REGISTER_CONTENT_OBSERVER}.
	 */
	public VodCategoriesAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	/**
	 * The id and name are stored on the tag so the clicked row's category can be read back from
	 * the view.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
		String categoryName = cursor.getString(cursor.getColumnIndex("categoryName"));

		ViewHolder vh = (ViewHolder) view.getTag();
		vh.mCategoryId = categoryId;
		vh.mCategoryGenre = categoryName;

		TextView categoryNameView = (TextView) view.findViewById(R.id.text);
		categoryNameView.setText(categoryName);

		// Checked state is set in both branches because views are recycled. The row layout's root
		// view must implement Checkable.
		if (mSelectedIndex != null && mSelectedIndex.intValue() == cursor.getPosition()) {
			((Checkable) view).setChecked(true);
		} else {
			((Checkable) view).setChecked(false);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		// The row is inflated with no parent, so the list assigns its layout params when the row
		// is added.
		View v = View.inflate(ctx, R.layout.vod_category_single_element_t, null);
		ViewHolder holder = new ViewHolder();
		v.setTag(holder);
		return v;
	}

	/**
	 * @return Returns selected genres list position. Needed to mark selected
	 *         genre.
	 */
	public Integer getSelectedIndex() {
		return mSelectedIndex;
	}

	/**
	 * @param selectedIndex
	 *            Same as {@link #getSelectedIndex()}
	 */
	public void setSelectedIndex(Integer selectedIndex) {
		// A null value clears the selection.
		this.mSelectedIndex = selectedIndex;
	}

	/**
	 * Holds the category row values
	 * 
	 * 
	 */
	public class ViewHolder {
		/**
		 * Holds the categoryId column value
		 */
		public int mCategoryId;
		/**
		 * Holds the categoryName column value
		 */
		public String mCategoryGenre;
	}

}
