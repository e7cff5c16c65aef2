package tv.norvator.app.adapters.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.List;

import tr.ixvoza.app.R;

/**
 * Holds Vod tab menu
 * 
 * 
 */
public class VodMenuAdapter extends BaseAdapter {

	private Context mCtx;
	private List<String[]> mModel;
	private Integer mSelectedIndex = null;
	private boolean mIsDemo;
	private boolean mIsAccount;

	/**
	 * @param ctx
	 *            Parent context
	 * @param model
	 *            List of menu items
	 * @param isDemo
	 *            Indicates if user is in demo mode
	 * @param isAccount
	 *            Indicates if this menu is of account type (demo mode has
	 *            different account menu compared to regular)
	 */
	public VodMenuAdapter(Context ctx, List<String[]> model, boolean isDemo, boolean isAccount) {
		mCtx = ctx;
		mModel = model;
		mIsDemo = isDemo;
		mIsAccount = isAccount;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	/**
	 * This must agree with isEnabled. It returns false only when both the demo and account flags
	 * are set.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return !(mIsAccount && mIsDemo);
	}

	@Override
	public boolean isEnabled(int position) {
		// In demo account mode, positions 0 to 2 are disabled and position 3 onward is enabled.
		// With three or fewer items, every row is disabled.
		return !mIsAccount || !mIsDemo || position >= 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		if (convertView != null) {
			v = convertView;
		} else {
			v = View.inflate(mCtx, R.layout.vod_category_single_element_t, null);
		}

		TextView title = (TextView) v.findViewById(R.id.text);
		// Each model entry must have at least two elements, and element 1 is the displayed title.
		title.setText(mModel.get(position)[1]);

		if (mSelectedIndex != null && mSelectedIndex.intValue() == position) {
			((Checkable) v).setChecked(true);
		} else {
			((Checkable) v).setChecked(false);
		}
		
		// The enabled state is set on each recycled view so it matches this position and not the
		// previous one.
		v.setEnabled(isEnabled(position));

		return v;
	}

	/**
	 * @return Returns selected item position. Needed to mark selected
	 *         menu item list.
	 */
	public Integer getSelectedIndex() {
		return mSelectedIndex;
	}

	/**
	 * @param selectedIndex
	 *            Same as {@link #getSelectedIndex()}
	 */
	public void setSelectedIndex(Integer selectedIndex) {
		this.mSelectedIndex = selectedIndex;
	}

	@Override
	public Object getItem(int position) {
		return mModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param model Sets new menu
	 */
	public void setModel(List<String[]> model) {
		// The new list, together with the demo and account flags, is read on the next getView.
		this.mModel = model;		
	}
	
	/**
	 * @return Returns menu
	 */
	public List<String[]> getModel(){
		return this.mModel;
	}

	/**
	 * @param isDemo Set if it is demo mode
	 */
	public void setIsDemoMode(boolean isDemo){
		this.mIsDemo = isDemo;
	}
	/**
	 * Sets if menu is an account menu
	 * @param isAccount
	 */
	public void setIsAccount(boolean isAccount){
		mIsAccount = isAccount;
	}
}
