/*
 * Shows one owner's VOD movies in a list, with a spinner that filters them by sort order, feed or
 * category, and a contextual action bar opened by a long press for info, trailer, watch and share.
 * The first load is set by the arguments read in onAttach: an order type loads all the owner's
 * movies in that order, otherwise getMoviesForCategories runs. Each spinner choice starts a new
 * VodAqDataAccess query whose results go to aqListener, and the progress bar it shows is hidden
 * again in onCompliteLoading. A long press fills mSelectedMovie, starts detail and trailer
 * requests that finish asynchronously, and opens the action mode, whose callback shares
 * mSelectedItem and mActionMode with the rest of the fragment.
 */
package app.norvator.tv.online.vod.fragment.smartphone;

import android.annotation.SuppressLint;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.smartphone.SpinnerVodAdapter;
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

/**
 * Its settings come from the arguments bundle in onAttach, so arguments must be set before it is
 * attached.
 */
@SuppressLint("ValidFragment")
public class VodMoviesFragment extends AbstractVodMoviesFragment {
	/**
	 * Built on each long press and handed to the share provider in onPrepareActionMode.
	 */
	private Intent mShareIntent;
	private long mOwnerFlag;
	private SpinnerVodAdapter mFilterAdapter;
	/**
	 * Spinner rows: a row longer than two elements is a sort entry with its order in [2];
	 * otherwise a non-null [0] is a feed id, and a null [0] means a category whose id is [1].
	 */
	private List<String[]> mFeedList, mCategoryList, mContentList;
	private Spinner mFilterSpinner;
	/**
	 * Index of the long-pressed row, or -1 when no action mode is open.
	 */
	private int mSelectedItem = -1;
    /**
     * Spinner position requested through setSelectedPosition, or -1; onItemSelected uses it once
     * and then resets it.
     */
    private int mPosition = -1;
	/**
	 * Set in onPrepareActionMode and cleared in onDestroyActionMode, so async callbacks can tell
	 * whether a menu exists.
	 */
	private ActionMode mActionMode;
	private ShareActionProvider mShareActionProvider;

	private VODMovie mSelectedMovie;
	private ProgressBar mProgressBar;
	private String mOrderType;


	@Override
	public void onAttach(Activity activity) {

		// Read before super.onAttach, so the fields are already set when the base class attaches.
		mIsFeed = getArguments().getBoolean("isFeed");
		mFeedId = getArguments().getString("feedId");
		mOwnerId = getArguments().getString("ownerId");
		mOrderType = getArguments().getString("orderType");
		mOwnerFlag = getArguments().getLong("ownerFlag");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setRetainInstance(true);
		View view = inflater.inflate(R.layout.vod_movies_list_layout_s,
				container, false);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBarVodMoviesS);
		mSelectedMovie = new VODMovie();

		mFeedList = new ArrayList<String[]>();
		mCategoryList = new ArrayList<String[]>();
		mContentList = new ArrayList<String[]>();

		mFilterSpinner = (Spinner) view.findViewById(R.id.spinnerFilter);
		// The adapter wraps mContentList itself, so rows added to that list appear after
		// notifyDataSetChanged.
		mFilterAdapter = new SpinnerVodAdapter(getActivity(), -1, mContentList);
		mFilterAdapter.setNotifyOnChange(true);
		mFilterSpinner.setAdapter(mFilterAdapter);
		mMoviesList = (AbsListView) view.findViewById(R.id.moviesList);
			// Single-choice mode lets setItemChecked highlight the long-pressed row.
			if (mMoviesList instanceof ListView)
				((ListView) mMoviesList)
						.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListModel = new ArrayList<VODMovie>();
			mMoviesAdapter = new VodMoviesForListAdapter(getActivity(),
					mListModel);
			((ListView) mMoviesList).setAdapter(mMoviesAdapter);
		mFilterSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
		mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				// Opens the details screen for the tapped movie, animating its thumbnail as a
				// shared element under the transaction_movie_cover name.
				Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
				i.putExtra(VodDetailsActivity2.VOD_ID, mListModel.get(position).getId());
				i.putExtra(VodDetailsActivity2.OWNER_ID, mListModel.get(position).getOwnerId());

				String transitionName = getString(R.string.transaction_movie_cover);

				ActivityOptionsCompat options =
						ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),

								view.findViewById(R.id.imageThumbnail),
								transitionName 
						);
				ActivityCompat.startActivity(getActivity(), i, options.toBundle());
			}
		});
		mMoviesList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Each long press gets a new selection object, because onPrepareActionMode
						// points mSelectedMovie at the list's own movie.
						mSelectedMovie = new VODMovie();
						// Resets the favourite flag and the trailer list so nothing from the
						// previous selection carries over.
						mSelectedMovie.setFav(false);
						mSelectedMovie.getTrailerUrl().clear();
						mSelectedMovie.setId(mListModel.get(position).getId());
						// The details request and updateTrailer both answer asynchronously, before
						// or after the action mode starts.
						getSelectedMovieDetails();
						// Finishing the old mode runs onDestroyActionMode, which sets
						// mSelectedItem to -1, so the new position is stored only afterwards.
						if (mActionMode != null) {
							mActionMode.finish();
							mActionMode = null;
						}
						mSelectedItem = position;
						// The intent must exist before startSupportActionMode, because
						// onPrepareActionMode passes it to the share provider.
						mShareIntent = SharingHelper
								.getVodShareIntent(mListModel.get(position)
										.getTitle(), mListModel.get(position)
										.getId(), getActivity());
						((AppCompatActivity) getActivity())
								.startSupportActionMode(mActionCallback);
						updateTrailer();
						return true;
					}
				});
		if (mOrderType != null)
            VodAqDataAccess.getAllMoviesForOwner(getActivity(), mOwnerId,
					mOrderType, aqListener);
		else
			getMoviesForCategories();
		// Sort rows have a null first element and the order constant as text in [2], so selecting
		// one takes the getAllMoviesForOwner branch; for example {null, alphabetical label,
		// ORDER_BY_TITLE} has length 3.
		mContentList.add(new String[] { null,
				getString(R.string.vod_category_alphabetical),
				VodHomeFragment.ORDER_BY_TITLE + "" });
		mContentList.add(new String[] {
				null,
				getString(R.string.vod_category_most_recent),
				VodHomeFragment.ORDER_BY_DATE + "" });
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the two sort rows are already in mContentList when feeds and
		// categories arrive.
		getInitData();
	}

	@Override
	public void onResume() {
			super.onResume();
		// In single-choice mode, checking position -1 drops the check left on a real row.
		if (Build.VERSION.SDK_INT > 10) {
			mMoviesList.setItemChecked(-1, true);
		}
		if (null != mActionMode)
			mActionMode.finish();
	}

	private void getInitData() {
		// Both requests share one listener: its list-only overload fills categories and its
		// two-list overload fills feeds.
		VodAqDataAccess.getVodFeeds(getActivity(), mOwnerId, catDownloadListener);
		VodAqDataAccess.getVodCategories(getActivity(), mOwnerId, catDownloadListener);
	}

	VodAQueryOnCompleteListener<String[], String> catDownloadListener = new VodAQueryOnCompleteListener<String[], String>() {
		@Override
		public void onCompleted(List<String[]> results) {
			mCategoryList.clear();
			if (results != null) {
				mCategoryList.addAll(results);
				// Categories are appended at the end, after the sort rows.
				mContentList.addAll(results);
			}
              
			mFilterAdapter.notifyDataSetChanged();
            // A position requested earlier may have been out of range before the categories
            // arrived, so it is applied again now.
            if (mPosition != -1) {
                mFilterSpinner.setSelection(mPosition);
            }
		}

		@Override
		public void onCompleted(List<String[]> results, List<String> results2) {
			mFeedList.clear();
			if (results != null)
				mFeedList.addAll(results);
			// Feeds go in at index 0, so the spinner order becomes feeds, sort rows, categories,
			// and the indexes of earlier rows shift.
			mContentList.addAll(0,mFeedList);
			mFilterAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCompleted(Object results) {
		}
	};

	@SuppressLint("NewApi")
	private void updateTrailer() {
		// Requests a URL for the movie currently held in mSelectedMovie.
		MovieUrlTransaction.getMovieOrTrailerUrl(getActivity(),
				mSelectedMovie.getId(), true, null, false, new MovieUrlTransaction.CompletionListener() {

					@Override
					public void onCompleted(MediaUrl result) {
						// A null URL is sent through onError so the trailer item is hidden.
						if (result.mUrl == null) {
							onError("hide");
							return;
						}
						// Goes to whichever object mSelectedMovie is when the answer arrives,
						// which may be the list's movie or the fetched details.
						mSelectedMovie.addTrailerUrl(result.mUrl);
						if (mActionMode != null)
							mActionMode.getMenu()
									.findItem(R.id.menu_watch_trailer)
									.setVisible(true);
					}

					@Override
					public void onError(String error) {
						if (mActionMode != null)
							mActionMode.getMenu()
									.findItem(R.id.menu_watch_trailer)
									.setVisible(false);
					}

				});

	}
	
	/**
	 * Held until the next spinner selection, or until categories arrive.
	 */
	public void setSelectedPosition(int position) {
		mPosition = position;
	}

	private void onWatchBtnClicked() {
		VodUtils.onBtnRentClicked(mSelectedMovie, getActivity(), mOwnerFlag, 0);
	}

	private ActionMode.Callback mActionCallback = new ActionMode.Callback() {

		@SuppressLint("NewApi")
		@Override
		public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
			// Stored so the trailer callbacks can reach this mode's menu.
			mActionMode = mode;
			MenuItem item = menu.findItem(R.id.menu_share);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(item);
			ShareActionProvider.OnShareTargetSelectedListener targetListener = new ShareActionProvider.OnShareTargetSelectedListener() {

				@Override
				public boolean onShareTargetSelected(
						ShareActionProvider source, Intent intent) {
					// Looks up the movie by mSelectedItem when a share target is chosen and logs
					// the target package and title.
					VODMovie vodMovie = (VODMovie) mMoviesAdapter.getItem(mSelectedItem);
					String itemTitle = vodMovie.getTitle();
					StatisticsManager.getInstance(getActivity()).publishEvent(
							new ShareDictionary(intent.getComponent()
									.getPackageName(), itemTitle, ""));
					return true;
				}
			};
			mShareActionProvider.setShareIntent(mShareIntent);
			mShareActionProvider.setOnShareTargetSelectedListener(targetListener);
			// Skipped when mSelectedItem is -1 or the list has shrunk.
			if (mSelectedItem >= 0 && mSelectedItem < mListModel.size()) {
				// From here on the selection is the list's own movie, so trailer visibility
				// follows that movie's trailer list.
				mSelectedMovie = mListModel.get(mSelectedItem);
				MenuItem trailerItem = menu.findItem(R.id.menu_watch_trailer);

				if (mSelectedMovie.getTrailerUrl().size() == 0)
					trailerItem.setVisible(false);
				else
					trailerItem.setVisible(true);
				
				if (Build.VERSION.SDK_INT > 10) {
					mMoviesList.setItemChecked(mSelectedItem,
							true);
				}
			}

			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (Build.VERSION.SDK_INT > 10) {
				mMoviesList.setItemChecked(mSelectedItem,
						false);
			}
			// Reset to -1 so later code sees no open selection.
			mSelectedItem = -1;
			mActionMode = null;

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_vod, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode,
				MenuItem item) {
			switch (item.getItemId()) {
            case R.id.menu_info:
                Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
                i.putExtra(VodDetailsActivity2.VOD_ID, mSelectedMovie.getId());
                i.putExtra(VodDetailsActivity2.OWNER_ID, mSelectedMovie.getOwnerId());
                startActivity(i);
                // Only the info action closes the mode; trailer and watch leave it open.
                mode.finish();
                return true;
			case R.id.menu_watch_trailer:
				VodUtils.onBtnTrailerClicked(mSelectedMovie,
						getActivity(), mOwnerFlag);
				return true;
			case R.id.menu_watch:
				onWatchBtnClicked();
				return true;
			case R.id.menu_share:
				// The share provider handles the share, so the click is just consumed.
				return true;
			default:
				break;
			}
			return false;
		}
	};
	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The list is about to be replaced, so any open action mode is closed.
			if (mActionMode != null)
				mActionMode.finish();
			// A pending position of -1 always passes this check; a pending position of 5 with only
			// 2 rows makes the whole selection do nothing.
			if (mPosition < mContentList.size() && position < mContentList.size()) {
				mProgressBar.setVisibility(View.VISIBLE);
                // a position set from outside takes precedence once
                if (mPosition != -1) {
                    position = mPosition;
                    mPosition = -1;
                }
				String[] selected = mContentList.get(position);
				// Moves the spinner to the substituted position so it shows the filter that is
				// loaded.
				mFilterSpinner.setSelection(position);
				if (selected.length>2)
					VodAqDataAccess.getAllMoviesForOwner(getActivity(),
							mOwnerId, selected[2], aqListener);
				else {
					// Feeds query by [0] with mIsFeed true; categories query by [1] with mIsFeed
					// false.
					if (selected[0] != null) {
						mIsFeed = true;
						mFeedId = selected[0];
					} else {
						mIsFeed = false;
						mFeedId = selected[1];
					}
					VodAqDataAccess.getMoviesForCategory(getActivity(), mOwnerId, mFeedId, mIsFeed,
							aqListener);
				}
			}

		}
	};
	public void setOwnerId(String ownerId) {
		mOwnerId = ownerId;
	}
	@Override
	protected void onCompliteLoading() {
		// Hides the progress bar that onItemSelected showed.
		mProgressBar.setVisibility(View.GONE);	
	}
	private void getSelectedMovieDetails() {
		// Only the single-object overload acts on the answer; the list overloads are left empty.
		VodAqDataAccess.getMovieDetails(getActivity(), mOwnerId, mSelectedMovie.getId(), 
				new VodAQueryOnCompleteListener<VODMovie, String>() {

					@Override
					public void onCompleted(List<VODMovie> results) {}

					@Override
					public void onCompleted(List<VODMovie> results,
							List<String> results2) {}

					@Override
					public void onCompleted(Object results) {
						// The fetched details replace the selection object and keep the trailer URLs
						// already added to it.
						VODMovie details = (VODMovie)results;
						details.getTrailerUrl().addAll(mSelectedMovie.getTrailerUrl());
						mSelectedMovie = details;
					}
				});
	}

}
