/*
 * Settings list with three rows: About, Tutorial, and either Disconnect or Connect, depending on
 * the login state read once in the constructor. Titles and actions are two parallel lists filled
 * in the same order, so index i of one matches index i of the other. getView reads both by
 * position and tags each row with a holder carrying its action. Because login state is captured
 * only at construction, a new adapter is needed to reflect a login change.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.DashboardCallback;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.misc.DevicesManagement;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DashboardListAdapter extends BaseAdapter {

    private Context mCtx;
    private List<Integer> mTitles;
    public class ViewHolder {
        public DashboardCallback.DashboardAction action;
    }

    private List<DashboardCallback.DashboardAction> mActions;
    private int mNumDevices = 0;
    private HashSet<Integer> mHeaders;
    private boolean mLoggedIn;

    public DashboardListAdapter(Context ctx) {
        mCtx = ctx;
        mNumDevices = DevicesManagement.parseDevicesResponse(SharedPreferencesHelper.getABoxResponse(mCtx)).size();
        // initTitles and initActions both branch on mLoggedIn, so it must be set before they run.
        mLoggedIn = PermissionManager.isLoggedIn(ctx);
        initTitles();
        initActions();
        setListHeaders();
    }

    private void setListHeaders() {
        // The header set starts empty, so isEnabled returns true for every row. Any position added
        // here becomes a non-clickable row.
        mHeaders = new HashSet<Integer>();
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled about each row, which is how header
        // positions get disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mHeaders.contains(position);
    }

    @Override
    public DashboardCallback.DashboardAction getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater specInflater = LayoutInflater.from(mCtx);
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // reused.
        View customView = specInflater.inflate(R.layout.settings_single_element, parent, false);
        View view = customView.findViewById(R.id.text);

        ViewHolder holder = new ViewHolder();
        DashboardCallback.DashboardAction action = mActions.get(position);
        holder.action = action;
        customView.setTag(holder);

        setTextInDashboardList(mCtx.getResources().getString(mTitles.get(position)), view);

        // The Disconnect row overwrites its title with the login appended after a colon, so title
        // "Disconnect" and login "user1" show "Disconnect:user1".
        if(holder.action.equals(DashboardCallback.DashboardAction.Disconnect)) {
            String name = mCtx.getResources().getString(mTitles.get(position));
            setTextInDashboardList(name + ":" + SharedPreferencesHelper.getUserLogin(mCtx), view);
        }

        return customView;
    }


    private void setTextInDashboardList(String text, View view) {
        // Supports layouts where the text id is the TextView itself, and layouts where it is a
        // container holding a view with id textView.
        if(view instanceof TextView) {
            ((TextView) view).setText(text);
        } else {
            ((TextView) view.findViewById(R.id.textView)).setText(text);
        }
    }

    private void initTitles() {

        mTitles = new LinkedList<Integer>();

        mTitles.add(R.string.settings_about);
        mTitles.add(R.string.settings_tutorial);

        // This branch must mirror the one in initActions so the third title lines up with the
        // third action.
        if (mLoggedIn) {
            mTitles.add(R.string.settings_disconnect);
        } else {
            mTitles.add(R.string.settings_login);
        }
    }

    private void initActions() {
        mActions = new LinkedList<DashboardCallback.DashboardAction>();
        mActions.add(DashboardCallback.DashboardAction.About);
        mActions.add(DashboardCallback.DashboardAction.Tutorial);

        if (mLoggedIn) {
            mActions.add(DashboardCallback.DashboardAction.Disconnect);
        } else {
            mActions.add(DashboardCallback.DashboardAction.Connect);
        }
    }
}
