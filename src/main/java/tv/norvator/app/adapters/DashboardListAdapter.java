/*
 * Backs the dashboard settings list with two parallel lists built once in the constructor: string
 * resource ids for the row labels, and the DashboardAction each row triggers. Index i of one list
 * must match index i of the other, because getView takes the label from mTitles while getItem
 * returns the action from mActions. The login state is read only once, so the last row stays
 * either a disconnect entry or a login entry for the life of this adapter. Each row view carries a
 * ViewHolder tag holding that row's action.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.DashboardCallback;
import tv.norvator.app.misc.PermissionManager;

public class DashboardListAdapter extends BaseAdapter {
	private List<Integer> mTitles;
	private List<DashboardCallback.DashboardAction> mActions;
	private Context mCtx;
    private int mNumDevices = 0;
	private HashSet<Integer> mHeaders;

	private boolean mLoggedIn;

	public DashboardListAdapter(Context ctx) {
		mCtx = ctx;
		// Must run before initTitles and initActions, because both branch on it to pick the last
		// row.
		mLoggedIn = PermissionManager.isLoggedIn(ctx);
		initTitles();
		initActions();
		setListHeaders();
	}

	private void setListHeaders(){
		mHeaders = new HashSet<Integer>();
	}

	public int getCount() {
		return mTitles.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header set is only ever created empty, so every row is currently enabled; positions
		// added to it would become unclickable rows.
		if(mHeaders.contains(position)){
			return false;
		}
		return true;
	}

	public DashboardCallback.DashboardAction getItem(int position) {
		return mActions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call instead of reusing convertView, and the ViewHolder tag
	 * carries the row's action so code holding only the view can reach it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mCtx).inflate(R.layout.settings_single_element, parent, false);

		ViewHolder vh = new ViewHolder();
		DashboardCallback.DashboardAction action = mActions.get(position);

		vh.action = action;

		v.setTag(vh);

		// The layout root may itself be the label; otherwise the label is looked up by id inside
		// it.
		if (v instanceof TextView) {
			((TextView) v).setText(mTitles.get(position));
		} else {
			TextView mainTextView = (TextView) v.findViewById(R.id.textView);
			mainTextView.setText(mTitles.get(position));
		}

		return v;
	}

	private void initTitles() {
		mTitles = new LinkedList<Integer>();
		mTitles.add(R.string.settings_bookmarks);
		mTitles.add(R.string.settings_reminders);
		mTitles.add(R.string.settings_fav_channels);
		mTitles.add(R.string.settings_about);
		mTitles.add(R.string.settings_my_account);
		// Any condition added here must be mirrored in initActions, or every later label and
		// action slip out of step.
		if (this.mNumDevices > 1) {
			mTitles.add(R.string.settings_stb);
		}
		if (mLoggedIn) {
			mTitles.add(R.string.settings_disconnect);
		} else {
			mTitles.add(R.string.settings_login);
		}
	}

	private void initActions() {
		mActions = new LinkedList<DashboardCallback.DashboardAction>();
		mActions.add(DashboardCallback.DashboardAction.Bookmarks);
		mActions.add(DashboardCallback.DashboardAction.Reminders);
		mActions.add(DashboardCallback.DashboardAction.FavChannels);
		mActions.add(DashboardCallback.DashboardAction.About);
		mActions.add(DashboardCallback.DashboardAction.MyAccount);
		if (this.mNumDevices > 1) {
			mActions.add(DashboardCallback.DashboardAction.Stb);
		}
		if (mLoggedIn) {
			mActions.add(DashboardCallback.DashboardAction.Disconnect);
		} else {
			mActions.add(DashboardCallback.DashboardAction.Connect);
		}
	}

	public class ViewHolder {
		public DashboardCallback.DashboardAction action;
	}
}
