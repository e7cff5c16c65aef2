/*
 * Shows a list of VOD movies and lets the user open or act on them. Movies load either for the
 * whole owner in a given order or by category, and updateFilter can reload them later. A tap opens
 * the details screen with a thumbnail transition. A long press starts a contextual action mode
 * offering watch, share, trailer and info. It also starts two async requests, a details fetch and
 * a trailer lookup, whose replies update the shared mSelectedMovie, while mSelectedItem and
 * mActionMode track the row and menu currently in use.
 */
package app.norvator.tv.online.vod.fragment.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.statistics.ShareDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.MovieUrlTransaction;
import app.norvator.tv.online.playback.MediaUrl;
import app.norvator.tv.online.vod.VodUtils;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.adapters.VodMoviesForListAdapter;
import app.norvator.tv.online.vod.fragment.AbstractVodMoviesFragment;

import java.util.ArrayList;
import java.util.List;

public class VodMoviesFragment2 extends AbstractVodMoviesFragment {

	/**
	 * When non-null, the initial load fetches all of the owner's movies in this order instead of
	 * by category.
	 */
	private String mOrderType;
	private long mOwnerFlag;
	/**
	 * Row of the open action mode; -1 means no row is selected.
	 */
	private int mSelectedItem = -1;
	private ActionMode mActionMode;
	private ShareActionProvider mShareActionProvider;
	private Intent mShareIntent;
	private VODMovie mSelectedMovie;
	private ProgressBar mProgressBar;
	private int mPosition = -1;


	@Override
	public void onAttach(Activity activity) {
		// The arguments are read before super.onAttach, so the fragment must be created with an
		// arguments bundle. Missing keys give false, null or 0.
		mIsFeed = getArguments().getBoolean("isFeed");
		mFeedId = getArguments().getString("feedId");
		mOwnerId = getArguments().getString("ownerId");
		mOrderType = getArguments().getString("orderType");
		mOwnerFlag = getArguments().getLong("ownerFlag");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// fragment inflating
		View view = inflater.inflate(R.layout.vod_movies_list_layout2_s, container, false);

		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBarVodMoviesS);

		// initializing
		mSelectedMovie = new VODMovie();
		mMoviesList = (AbsListView) view.findViewById(R.id.moviesList);

		// Single choice mode lets setItemChecked highlight exactly one row.
		if(mMoviesList instanceof ListView){
			((ListView) mMoviesList).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// creating list and set adapter
		mListModel = new ArrayList<VODMovie>();
		mMoviesAdapter = new VodMoviesForListAdapter(getActivity(), mListModel);

		((ListView)mMoviesList).setAdapter(mMoviesAdapter);

		/**
		 * Click on item to show Detail page
		 */
		mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
				// The position indexes mListModel directly, which is the same list the adapter was
				// built on.
				i.putExtra(VodDetailsActivity2.VOD_ID, mListModel.get(position).getId());
				i.putExtra(VodDetailsActivity2.OWNER_ID, mListModel.get(position).getOwnerId());

				String transitionName = getString(R.string.transaction_movie_cover);

				// The row's thumbnail is the shared element, so the details screen can animate the
				// cover from it using the same transition name.
				ActivityOptionsCompat options =
						ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
								view.findViewById(R.id.imageThumbnail),
								transitionName);
				ActivityCompat.startActivity(getActivity(), i, options.toBundle());
			}
		});

		/**
		 * Long click on item to show Share and [Watch] menu
		 */
		mMoviesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// select item and get his details from server
				mSelectedMovie = new VODMovie();
				mSelectedMovie.setFav(false);
				mSelectedMovie.getTrailerUrl().clear();
				mSelectedMovie.setId(mListModel.get(position).getId());
				getSelectedMovieDetails();

				// Finishing the previous mode runs onDestroyActionMode, which resets mSelectedItem
				// to -1. That is why the new position is stored only after this step.
				if (mActionMode != null) {
					mActionMode.finish();
					mActionMode = null;
				}
				mSelectedItem = position;
				// ShareIntent
				mShareIntent = SharingHelper.getVodShareIntent(mListModel.get(position).getTitle(),
						mListModel.get(position).getId(), getActivity());

				// Start the CAB using the ActionMode.Callback
				((AppCompatActivity) getActivity()).startSupportActionMode(mActionCallback);

				// The trailer lookup starts after the action mode is requested. Its callback
				// touches the menu only if mActionMode is set by the time it answers.
				updateTrailer();

				// Returning true consumes the long press, so no regular click follows it.
				return true;
			}
		});

		// The mode is chosen from the arguments: an order type leads to an owner-wide load,
		// otherwise the base class loads by categories. Both report to aqListener.
		if (mOrderType != null) {
			VodAqDataAccess.getAllMoviesForOwner(getActivity(), mOwnerId, mOrderType, aqListener);
		} else {
			getMoviesForCategories();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// reset the checked item
		if (Build.VERSION.SDK_INT > 10)
			mMoviesList.setItemChecked(-1,true);

		// Closes an action mode still open when returning, for example after the info item opened
		// the details screen.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	/**
	 * Get trailer url for the video displayed in ActionBar Menus
	 */
	private void updateTrailer() {

		MovieUrlTransaction.getMovieOrTrailerUrl(getActivity(), mSelectedMovie.getId(), true, null, false,
				new MovieUrlTransaction.CompletionListener() {
					@Override
					public void onCompleted(MediaUrl result) {
						// A reply with no URL goes through onError, so the trailer item is hidden
						// in both failure cases.
						if (result.mUrl == null)
							this.onError("hide");
						else {
							// The URL is added to whichever object mSelectedMovie holds when the
							// reply arrives.
							mSelectedMovie.addTrailerUrl(result.mUrl);
							if (mActionMode != null)
								mActionMode.getMenu().findItem(R.id.menu_watch_trailer).setVisible(true);
						}
					}

					@Override
					public void onError(String errId) {
						if (mActionMode != null) {
							MenuItem trailerItem = mActionMode.getMenu().findItem(R.id.menu_watch_trailer);
							trailerItem.setVisible(false);
						}
					}
				});
	}

	/**
	 * Menu callback for ActionBar in case of long click on item,
	 * first parameter is an ActionMode,
	 * second one is a Menu for inflating this ActionMode
	 */
	private ActionMode.Callback mActionCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// The mode is kept so that other code can finish it or reach its menu.
			mActionMode = mode;
			// Share Intent
			MenuItem item = menu.findItem(R.id.menu_share);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
			ShareActionProvider.OnShareTargetSelectedListener targetListener =
					new ShareActionProvider.OnShareTargetSelectedListener() {
						@Override
						public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
							// The statistics event takes the title from the adapter item at
							// mSelectedItem and the package of the chosen share target.
							VODMovie movie = (VODMovie) mMoviesAdapter.getItem(mSelectedItem);
							String title = movie.getTitle();

							// publish statistics event
							StatisticsManager.getInstance(getActivity())
									.publishEvent(new ShareDictionary(intent.getComponent().getPackageName(), title, ""));

							return true;
						}
					};
			// This is the share intent built for the row at long press time.
			mShareActionProvider.setShareIntent(mShareIntent);
			mShareActionProvider.setOnShareTargetSelectedListener(targetListener);

			// The bounds check skips the -1 "no selection" state and any position beyond the
			// current list.
			if (mSelectedItem >= 0 && mSelectedItem < mListModel.size()) {
				// mSelectedMovie is swapped for the list's own item, so trailer visibility
				// reflects the URLs that item already holds. The trailer callback can still show
				// the item later.
				mSelectedMovie = mListModel.get(mSelectedItem);
				// TrailerIntent
				MenuItem trailer = menu.findItem(R.id.menu_watch_trailer);
				if (mSelectedMovie.getTrailerUrl().size() == 0) {
					trailer.setVisible(false);
				} else {
					trailer.setVisible(true);
				}
				if (Build.VERSION.SDK_INT > 10)
					mMoviesList.setItemChecked(mSelectedItem, true);
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the highlight and resets the selection state, so that onResume and
			// updateFilter find no active mode.
			if (Build.VERSION.SDK_INT > 10)
				mMoviesList.setItemChecked(mSelectedItem, false);
			mSelectedItem = -1;
			mActionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_vod, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			boolean result = true;
			// Handle item selection
			switch (item.getItemId()) {
				case R.id.menu_watch:
					onWatchBtnClicked();
					break;
				case R.id.menu_share:
					// Sharing is handled by the ShareActionProvider itself; the click is only
					// consumed here.
					break;
				case R.id.menu_watch_trailer:
					VodUtils.onBtnTrailerClicked(mSelectedMovie, getActivity(), mOwnerFlag);
					break;
				case R.id.menu_info:
					Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
					i.putExtra(VodDetailsActivity2.VOD_ID, mSelectedMovie.getId());
					i.putExtra(VodDetailsActivity2.OWNER_ID, mSelectedMovie.getOwnerId());
					startActivity(i);
					// Only the info item closes the mode; the other items leave it open.
					mode.finish();
					break;
				default:
					// Returning false leaves unknown items for other handlers.
					result = false;
					break;
			}
			return result;
		}

	};

	public void setSelectedPosition(int selectedPosition) {
		this.mPosition = selectedPosition;
	}

	private void onWatchBtnClicked() {

		VodUtils.onBtnRentClicked(mSelectedMovie, getActivity(), mOwnerFlag, 0);

	}

	/**
	 * Any open mode is closed first because the list contents are about to change.
	 */
	public void updateFilter(String[] categoryIds) {
		if (mActionMode != null) mActionMode.finish();
		mProgressBar.setVisibility(View.VISIBLE);
		// The array holds an optional feed id at index 0, a category id at index 1, and an order
		// type at index 2. For example, {"f1", x} loads feed "f1", {null, "c7"} loads category
		// "c7", and a third element triggers an owner-wide load in that order.
		if (categoryIds.length > 2) {
			VodAqDataAccess.getAllMoviesForOwner(getActivity(), mOwnerId, categoryIds[2], aqListener);
		} else {
			if (categoryIds[0] != null) {
				mIsFeed = true;
				mFeedId = categoryIds[0];
			} else {
				mIsFeed = false;
				mFeedId = categoryIds[1];
			}
			VodAqDataAccess.getMoviesForCategory(getActivity(), mOwnerId, mFeedId, mIsFeed, aqListener);
		}

	}

	/**
	 * The new owner id affects only loads made after this call.
	 */
	public void setOwnerId (String ownerId) {
		this.mOwnerId = ownerId;
	}

	@Override
	protected void onCompliteLoading() {
		// Hides the progress bar that updateFilter shows when a load starts.
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * get details of selected movie in async way
	 */
	private void getSelectedMovieDetails() {
		// Details are requested for the current owner and the id of the row that was long pressed.
		VodAqDataAccess.getMovieDetails(getActivity(), mOwnerId, mSelectedMovie.getId(), new VodAQueryOnCompleteListener<VODMovie, String>() {
			@Override
			public void onCompleted(Object results) {
				// This replaces the whole selected movie object, so trailer URLs added to the old
				// instance before this reply arrives are carried over.
				VODMovie details = (VODMovie) results;
				details.getTrailerUrl().addAll(mSelectedMovie.getTrailerUrl());
				mSelectedMovie = details;
			}

			// Only the single-object reply is used for details; the list overloads do nothing.
			@Override
			public void onCompleted(List<VODMovie> results, List<String> titlesList) {
			}

			@Override
			public void onCompleted(List<VODMovie> results) { }
		});
	}

	
}
