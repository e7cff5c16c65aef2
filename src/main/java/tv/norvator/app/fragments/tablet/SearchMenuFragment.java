/*
 * Side menu of search categories whose adapter shows TV and VOD result counts; a tap highlights
 * the row and forwards its position to a hosting SearchActivity.
 */
package tv.norvator.app.fragments.tablet;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.SearchActivity;
import tv.norvator.app.adapters.tablet.SearchMenuAdapter;
import tv.norvator.app.misc.Utils;

public class SearchMenuFragment extends SherlockListFragment {

	private SearchMenuAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new SearchMenuAdapter(getSherlockActivity());

		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		// Divider height is 2dp converted to pixels by Utils.dip.
		getListView().setDividerHeight(Utils.dip(getActivity(), 2));

		setListAdapter(mAdapter);
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The highlight is updated even when the host is not a SearchActivity.
		mAdapter.setSelectedIndex(position);
		mAdapter.notifyDataSetChanged();
		
		if(getSherlockActivity() instanceof SearchActivity){
			SearchActivity activity = (SearchActivity) getSherlockActivity();
			activity.onItemMenuClick(position);
		}
		
		
	}
	
	/**
	 * results[0] is the TV count and results[1] the VOD count, so the array needs at least two
	 * entries; mAdapter exists only after onActivityCreated.
	 */
	public void setResults(int[] results){
		mAdapter.setTvCount(results[0]);
		mAdapter.setVodCount(results[1]);
		mAdapter.notifyDataSetChanged();
	}

}
