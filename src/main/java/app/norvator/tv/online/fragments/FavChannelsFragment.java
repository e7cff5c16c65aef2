/*
 * Lists favourite channel names. EpgAqDataAccess.updateFavorites fetches them, and mOnFavListener
 * replaces the contents of mModel with the result. A fetch runs when the view is created, on each
 * resume, and on each favourites-change broadcast received while resumed. A tap opens the
 * channel's programmes. A long press starts an action mode whose menu entry calls
 * FavouriteManager.updateFavChannels for that channel. The list only reflects such a change after
 * a later fetch completes.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.adapters.FavChannelsListAdapter;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.listeners.FavChannelsClickListener;

import java.util.ArrayList;
import java.util.List;

public class FavChannelsFragment extends Fragment implements FavChannelsClickListener {
	private View mRoot;
	private List<String> mModel;
	private ListView mListView;
	private FavChannelsListAdapter mAdapter;
	private ActionMode mActionMode;
	private String mSelectedChannelName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.list_view_fragment, container, false);
		mListView = (ListView) mRoot.findViewById(R.id.listView);
		TextView empty = (TextView) mRoot.findViewById(android.R.id.empty);
		empty.setText(R.string.empty_favs);
		// The empty view with the no-favourites text is shown whenever the adapter has no rows.
		mListView.setEmptyView(empty);

		mModel = new ArrayList<String>();
		mAdapter = new FavChannelsListAdapter(getActivity(), mModel);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mModel directly, so adapter rows must stay in mModel's
				// order.
				onChannelClick(mModel.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onLongChannelClick(mModel.get(position));
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});

		// Initial fetch. Later reloads come from onResume and from mFavChangedReceiver while the
		// fragment is resumed.
		EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);
		return mRoot;
	}

	private VodAQueryOnCompleteListener<String, String> mOnFavListener = new VodAQueryOnCompleteListener<String, String>() {

		@Override
		public void onCompleted(List<String> results) {
			// The checks cover a result that arrives before onCreateView has created the list and
			// adapter. results must not be null.
			if (mModel != null && mAdapter != null) {
				mModel.clear();
				mModel.addAll(results);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCompleted(List<String> results, List<String> results2) {
		}

		@Override
		public void onCompleted(Object results) {
		}
	};

	@Override
	public void onResume() {
		// Registered here and unregistered in onPause, so broadcasts are handled only while
		// resumed. onResume also refetches to pick up changes made while paused.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFavChangedReceiver, EpgAqDataAccess.getFavChannelFilter());
		EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume. Without it, broadcasts would keep triggering
		// fetches while paused.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFavChangedReceiver);
		super.onPause();
	}

	private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);
		}
	};

	@Override
	public void onChannelClick(String channelName) {
		// On tablets the guide replaces the current activity, which is finished. On phones the
		// programmes screen opens on top of it.
		if (UIHelper.isTablet(getActivity())) {
			Intent i = new Intent(getActivity(), TvGuideActivity.class);
			i.putExtra("channelName", channelName);
			startActivity(i);
			getActivity().finish();
		} else {
			Intent i = new Intent(getActivity(), ProgramsActivity.class);
			i.putExtra("channelName", channelName);
			startActivity(i);	
		}

	}

	@Override
	public void onLongChannelClick(String channelName) {
		// Kept for the action-mode menu entry, which acts on the channel from the last long press.
		mSelectedChannelName = channelName;
		getActivity().invalidateOptionsMenu();
		mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);

	}

	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_fav_channels, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_fav:
				FavouriteManager.updateFavChannels(getActivity(), false, mSelectedChannelName);
				// Closing the mode right after the update means the menu cannot act on the same
				// selection twice.
				mode.finish();
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}

	};

}
