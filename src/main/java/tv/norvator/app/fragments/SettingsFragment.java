/*
 * Shows a single-choice list of dashboard actions and passes a tapped action to the host activity.
 * Each row's tag holds a DashboardListAdapter.ViewHolder, and its action is checked with
 * PermissionManager before the activity's DashboardCallback.onAction runs. A row is marked checked
 * only after that call has gone through. The adapter is built again on every onResume through
 * initMenu.
 */
package tv.norvator.app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.DashboardListAdapter;
import tv.norvator.app.listeners.DashboardCallback;
import tv.norvator.app.misc.PermissionManager;

public class SettingsFragment extends SherlockFragment {

    private ListView mSettingsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);

        mSettingsList = (ListView) view.findViewById(R.id.listSettings);
        mSettingsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing when the host activity does not implement DashboardCallback.
                if (getSherlockActivity() instanceof DashboardCallback) {
                    DashboardListAdapter.ViewHolder viewHolder = (DashboardListAdapter.ViewHolder) view.getTag();
                    DashboardCallback.DashboardAction action = viewHolder.action;
                    if (PermissionManager.isAllowed(getSherlockActivity(), action)) {
                        ((DashboardCallback) getActivity()).onAction(action);
                        // The row is marked checked only on API levels above 10, and only for
                        // permitted actions.
                        if (Build.VERSION.SDK_INT > 10) {
                            mSettingsList.setItemChecked(position, true);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        initMenu();
    }

    /**
     * This is public, so callers can rebuild the list at any time; each call installs a new
     * adapter.
     */
    public void initMenu() {
        mSettingsList.setAdapter(new DashboardListAdapter(getSherlockActivity()));
    }
}
