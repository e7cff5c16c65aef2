/*
 * Tablet recordings menu with three fixed rows: unwatched, all recordings and planned. A tap
 * highlights the row. When the host is RecordingsActivity, the tap also calls the matching
 * activity method and may publish a statistics event. The fragment taps row 0 itself while
 * creating the view, so the unwatched list opens first.
 */
package app.norvator.tv.online.fragments.tablet;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.RecordingsActivity;
import app.norvator.tv.online.adapters.MenuAdapter;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;

import java.util.LinkedList;
import java.util.List;

public class RecordingsMenuFragment extends Fragment {

    private ListView mMenuList;
	private MenuAdapter<String> mMenuAdapter;
	private List<String> mModel;
    /**
     * False until the first handled tap, so the automatic tap at creation is not reported. Every
     * tap after that publishes an event.
     */
    private boolean mCanSendStats = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.menu_list_view_layout, container, false);
        mMenuList = (ListView) view.findViewById(R.id.menuListView);
        mMenuList.setDivider(new ColorDrawable(0xFFCCCCCC));
        mMenuList.setDividerHeight(1);
		// The row order must match the switch positions in the click listener.
		mModel = new LinkedList<>();
		mModel.add(getString(R.string.unwatched));
		mModel.add(getString(R.string.all_recordings));
		mModel.add(getString(R.string.planned));
	    mMenuAdapter = new MenuAdapter<>(getActivity(), mModel);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof RecordingsActivity) {
                    final RecordingsActivity activity = (RecordingsActivity) getActivity();
                    switch (position) {
                        case 0:
                            if (mCanSendStats) {
                                StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "unwatched"));
                            }
                            activity.OnUnwatchedclicked();
                            break;
                        case 1:
                            if (mCanSendStats) {
                                StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "all"));
                            }
                            activity.onAllClicked();
                            break;
                        case 2:
                            if (mCanSendStats) {
                                StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("recordings", "planned"));
                            }
                            activity.onPlannedClicked();
                            break;
                        default:
                            break;
                    }
                    // Set after the switch, so only taps after the first one are reported. It
                    // stays false while the host is not RecordingsActivity.
                    mCanSendStats = true;
                }
                // The highlight is applied for any host, including one that is not
                // RecordingsActivity.
                mMenuAdapter.setSelectedIndex(position);
                mMenuAdapter.notifyDataSetChanged();
            }
        });

        // This runs after the adapter and listener are set, because the click is routed through
        // that listener. Position 0 selects the unwatched row.
        mMenuList.performItemClick(mMenuList, 0, 0);
        return view;
    }
}
