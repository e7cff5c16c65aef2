/*
 * Shows the user's VOD favourites in a ViewPager whose tab indicator is hidden, and reloads them
 * on every resume. The fragment is its own completion listener:
 * CatchupAqDataAccess.getFavoritesDetails delivers movies to onCompleted(List), which replaces the
 * contents of mModel and refreshes the adapter. A tap opens the movie's details screen. A long
 * press starts an action mode whose menu entry sends a favourites update for the selected movie,
 * and the returned id list then prunes mModel through mAqFavListner.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.BookmarksVodAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.CatchupAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.listeners.BookmarksClickListener;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import com.viewpagerindicator.androidx.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BookmarksVodFragment extends Fragment implements BookmarksClickListener, AQueryOnCompleteListener<VODMovie> {
	private View mRoot;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	/**
	 * Created once in onCreateView and passed to the adapter. Every later change clears, fills or
	 * prunes this same instance instead of assigning a new list.
	 */
	private ArrayList<VODMovie> mModel;
	private BookmarksVodAdapter mAdapter;
	private ActionMode mActionMode;
	/**
	 * Set by onLongBookmarkClick and read by updateFav when the action-mode menu entry is chosen.
	 */
	private VODMovie mSelectedMovie;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.view_pager_fragment_online, container, false);
		mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
		mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
		// The indicator stays hidden but is still bound to the pager below.
		mIndicator.setVisibility(View.GONE);

		mModel = new ArrayList<VODMovie>();
		mAdapter = new BookmarksVodAdapter(getActivity(), mModel, this);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on each resume lets bookmark changes made on other screens appear when the user
		// returns.
		CatchupAqDataAccess.getFavoritesDetails(getActivity(), this, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCompleted(List<VODMovie> results) {
		// Clearing before addAll makes each result replace the list rather than append to it.
		// results must not be null.
		mModel.clear();
		mModel.addAll(results);
		refreshAll();
	}

	// Drops every movie that is no longer among the returned favourite ids
	VodAQueryOnCompleteListener<String, String> mAqFavListner = new VodAQueryOnCompleteListener<String, String>() {
		@Override
		public void onCompleted(List<String> results) {
			// A null id list, or a model not yet created, leaves the list untouched. For example,
			// with movies A, B and C and returned ids [A, C], only B is removed.
			if (results != null && mModel != null) {
				// Removals are collected first and applied after the loop, because removing from
				// mModel while iterating over it would throw ConcurrentModificationException.
				ArrayList<VODMovie> toRemove = new ArrayList<>();
				for (VODMovie m : mModel) {
					boolean isStillFav = false;
					for (String id : results) {
						// The inner loop does not stop at the first match, so duplicate ids make
						// no difference.
						if (m.getId().equals(id)) {
							isStillFav = true;
						}
					}
					if (!isStillFav) {
						toRemove.add(m);
					}
				}
				mModel.removeAll(toRemove);
				refreshAll();
			}
		}

		@Override
		public void onCompleted(List<String> results, List<String> results2) {
		}

		@Override
		public void onCompleted(Object results) {
		}
	};

	/**
	 * When the permission check fails nothing is sent, but the action mode is still closed by the
	 * caller.
	 */
	private void updateFav() {
		if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.SetVodBookmark)) {
			VodAqDataAccess.updateFavorites(getActivity(), mSelectedMovie.getId(), false, mAqFavListner);
		}
	}

	/**
	 * On tablets the landing page replaces the current activity, which is finished. On phones the
	 * details screen opens on top of it.
	 */
	@Override
	public void onBookmarkClick(VODMovie movie) {
		if (UIHelper.isTablet(getActivity())) {
			Intent i = new Intent(getActivity(), VodLandingPageActivity.class);
			i.putExtra("vodId", movie.getId());
			i.putExtra("ownerId", movie.getOwnerId());
			// 1l is a long, so the receiving screen must read contentType as a long extra.
			i.putExtra("contentType", 1l);
			startActivity(i);
			getActivity().finish();
		} else {
			Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
			i.putExtra(VodDetailsActivity2.VOD_ID, movie.getId());
			i.putExtra(VodDetailsActivity2.OWNER_ID, movie.getOwnerId());
			i.putExtra("contentType", 1l);
			startActivity(i);
		}
	}

	@Override
	public void onLongBookmarkClick(VODMovie movie) {
		mSelectedMovie = movie;
		getActivity().invalidateOptionsMenu();
		// The mode is kept in mActionMode until onDestroyActionMode clears it.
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
				updateFav();
				mode.finish();
				break;
			default:
				break;
			}
			// Every item, including unknown ones, is reported as handled.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}

	};

	/**
	 * Called after each change to mModel. The adapter's refreshVodList runs before
	 * notifyDataSetChanged.
	 */
	public void refreshAll() {
		mAdapter.refreshVodList();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Untyped results are ignored. Only the List overload updates the model.
	 */
	@Override
	public void onCompleted(Object results) {
	}

}
