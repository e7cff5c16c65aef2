/*
 * Shows a list of VOD movies with a spinner that filters them by feed or category. Background
 * downloads started through VodDataHelper fill the content provider, and ContentObservers react to
 * those changes by rebuilding the spinner entries or the favourite state. A long press opens an
 * action mode for one movie, offering favourite toggling, sharing and trailer playback. The
 * long-pressed position, the reused mSelectedMovie object and mActionMode are shared between the
 * list listeners, the observers, the action-mode callback and the trailer task.
 */
package tv.norvator.app.fragments.smartphone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;

import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.adapters.AbstractVodMoviesAdapter;
import tv.norvator.app.adapters.VodMoviesForListAdapter;
import tv.norvator.app.adapters.smartphone.SpinnerVodAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.data.VodUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.fragments.AbstractVodMoviesFragment;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.models.VodMovie;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.TrailerUrlTransaction;
import tv.norvator.app.vod.VodDataHelper;

public class VodMoviesFragment extends AbstractVodMoviesFragment {

	private IcsSpinner mFilterSpinner;

	/**
	 * Position of the long-pressed row in the movie list; the callback reads the adapter cursor at
	 * this position, and it is reset to -1 when the action mode ends.
	 */
	private int mSelectedItem = -1;
	private ActionMode mActionMode;
	private VodMovie mSelectedMovie;
	/**
	 * Spinner position to select once filter entries load; -1 means unset and becomes 0 on the
	 * first load unless setSelectedPosition set it.
	 */
	private int mPosition = -1;

	protected SafeAsyncTaskManager<String> mTaskManager;

	private ShareActionProvider mShareActionProvider;
	private final Handler mHandler = new Handler();
	private SpinnerVodAdapter mFilterAdapter;
	/**
	 * Each entry is {id, name}: feeds carry their id, categories carry null as id. The spinner
	 * adapter is built over this same list, so refreshes mutate it in place.
	 */
	private List<String[]> mFilterModel;
	private boolean mIsFeed;
	private String mFeedId;

	/**
	 * Reads feeds and categories from the content provider off the main thread, then swaps the
	 * whole list into mFilterModel on the main thread and reapplies the saved spinner position.
	 */
	private void refreshFilterModel() {
		new AsyncTask<Void, List<String[]>, List<String[]>>() {

			@Override
			protected List<String[]> doInBackground(Void... params) {

				List<String[]> list = new LinkedList<String[]>();
				Cursor cursorFeeds = getSherlockActivity().getContentResolver().query(
						VodContentProvider.CONTENT_VOD_FEEDS_URI, null, null, null, null);
				Cursor cursorCategories = getSherlockActivity().getContentResolver().query(
						VodContentProvider.CONTENT_VOD_CATEGORIES_URI, null, null, null, null);

				// Feeds are added first, so they occupy the spinner's first positions and
				// categories follow them.
				for (int i = 0; i < cursorFeeds.getCount(); i++) {
					cursorFeeds.moveToPosition(i);
					String[] feed = new String[] {
							cursorFeeds.getString(cursorFeeds.getColumnIndex("feedId")),
							cursorFeeds.getString(cursorFeeds.getColumnIndex("feedName"))};
					list.add(feed);
				}
				// For example, feeds A (id "7") and B (id "9") plus category "Drama" give
				// [{"7","A"}, {"9","B"}, {null,"Drama"}]; selecting position 2 then downloads by
				// the category name.
				for (int i = 0; i < cursorCategories.getCount(); i++) {

					cursorCategories.moveToPosition(i);
					String[] feed = new String[] {
							null,
							cursorCategories
									.getString(cursorCategories.getColumnIndex("categoryName"))};
					list.add(feed);
				}

				cursorFeeds.close();
				cursorCategories.close();
				return list;
			}

			@Override
			protected void onPostExecute(List<String[]> list) {
				mFilterModel.clear();
				mFilterModel.addAll(list);
				if (mPosition < 0)
					mPosition = 0;
				// The listener is detached so the selection set here does not start a movie
				// download, and it is reattached in a posted runnable that runs after the queued
				// selection work.
				mFilterSpinner.setOnItemSelectedListener(null);
				mFilterAdapter.notifyDataSetChanged();
				mFilterSpinner.setSelection(mPosition);
				mFilterSpinner.post(new Runnable() {

					@Override
					public void run() {
						mFilterSpinner.setOnItemSelectedListener(new VodOnItemSelectedListener());
					}
				});
			};
		}.execute();

	}

	/**
	 * Fires when the feed or category tables change, so the spinner always mirrors the provider's
	 * current rows.
	 */
	private final ContentObserver mVodCategoryAndFeedObserver = new ContentObserver(mHandler) {

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refreshFilterModel();
		};
	};

	/**
	 * Fires on changes to the favourites table and recomputes whether the selected movie is a
	 * favourite.
	 */
	private final ContentObserver mVodFavObserver = new ContentObserver(mHandler) {

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateFav();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task manager is created only when absent, so a fragment that already has one keeps
		// it.
		if (mTaskManager == null)
			mTaskManager = new SafeAsyncTaskManager<String>(getClass());
	}

	@Override
	public void onDetach() {
		// Disposes the manager's tasks before the fragment loses its activity, since their
		// callbacks use getSherlockActivity().
		mTaskManager.dispose(true);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vod_movies_list_layout_norvator, container, false);

		mSelectedMovie = new VodMovie();
		mAQ = new AQuery(getSherlockActivity());
		mFilterModel = new LinkedList<String[]>();

		mFilterSpinner = (IcsSpinner) v.findViewById(R.id.spinnerFilter);
		mFilterAdapter = new SpinnerVodAdapter(getSherlockActivity(), -1, mFilterModel);
		mFilterAdapter.setNotifyOnChange(true);
		mFilterSpinner.setAdapter(mFilterAdapter);
		mMoviesList = (AbsListView) v.findViewById(R.id.moviesList);
		if (mMoviesList instanceof ListView) {
			((ListView) mMoviesList).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// The adapter starts with no cursor; the action-mode code reads rows through it by
		// position.
		mMoviesAdapter = new VodMoviesForListAdapter(getSherlockActivity(), null, true, mAQ);
		((ListView) mMoviesList).setAdapter(mMoviesAdapter);

		mFilterSpinner.setOnItemSelectedListener(new VodOnItemSelectedListener());
		mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long arg3) {
				// The movie id comes from the row view's ViewHolder tag, not from the adapter
				// position.
				AbstractVodMoviesAdapter.ViewHolder vh = (AbstractVodMoviesAdapter.ViewHolder) view.getTag();
				Intent i = new Intent(getSherlockActivity(), VodDetailsActivity.class);
				i.putExtra(VodDetailsActivity.VOD_ID, vh.vodId);
				startActivity(i);
			}
		});

		mMoviesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Favourite state is cleared first and only set back by updateFav once the
				// favourites table reports this movie; the fav list download is started before the
				// action mode opens.
				mSelectedMovie.setIsFav(false);
				if (mActionMode != null) {
					mActionMode.finish();
					mActionMode = null;
				}
				mSelectedItem = position;
				VodDataHelper.startDownloadFavList(getSherlockActivity());
				getSherlockActivity().startActionMode(mActionCallback);
				return true;
			}
		});

		getInitData();

		return v;
	}

	/**
	 * gets the movie details from the current cursor
	 */
	protected VodMovie updateMovie(Cursor c) {
		c.getColumnNames();

		// The same VodMovie instance is overwritten on each call, so the favourite flag set by
		// updateFav survives it, and the trailer URL is cleared with setMovieUrl(null).
		mSelectedMovie.setId(c.getString(c.getColumnIndex("vodId")));
		mSelectedMovie.setIconUrl(c.getString(c.getColumnIndex("vodIconUrl")));
		mSelectedMovie.setTitle(c.getString(c.getColumnIndex("vodTitle")));
		mSelectedMovie.setPrice(c.getInt(c.getColumnIndex("vodPrice")));
		mSelectedMovie.setDuration(c.getInt(c.getColumnIndex("vodDuration")));
		mSelectedMovie.setFlag(c.getInt(c.getColumnIndex("vodFlag")));
		mSelectedMovie.setMovieUrl(null);
		return mSelectedMovie;
	}

	private class VodOnItemSelectedListener implements IcsAdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(IcsAdapterView<?> adapterView, View view, int position, long id) {
			// Entries with an id are feeds and are downloaded by id with the feed flag true;
			// entries without one are categories.
			String[] selected = mFilterModel.get(position);
			if (selected[0] != null) {
				VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), true, selected[0]);
			} else {
				// categories have no id, so the category name is passed
				VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), false, selected[1]);
			}
		}

		@Override
		public void onNothingSelected(IcsAdapterView<?> adapterView) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Observers are registered only while resumed; the categories and feeds URIs share one
		// observer, and both it and the favourites observer also watch descendant URIs (the true
		// argument).
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_CATEGORIES_URI, true, mVodCategoryAndFeedObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_FEEDS_URI,
				true, mVodCategoryAndFeedObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, true, mVodFavObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false,
				mOffersObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodCategoryAndFeedObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFavDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFavObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mOffersObserver);
	}

	/**
	 * gets initial data for the movie list
	 */
	private void getInitData() {
		// All cached movie rows are deleted before the downloads start, so rows from a previous
		// filter are not shown.
		getActivity().getContentResolver().delete(VodContentProvider.CONTENT_VOD_MOVIES_URI, null, null);

		// The initial filter comes from the hosting activity's intent; without the "isFeed" extra
		// it is treated as a feed.
		mIsFeed = getActivity().getIntent().getBooleanExtra("isFeed", true);
		mFeedId = getActivity().getIntent().getStringExtra("selectedId");

		VodDataHelper.startDownloadFeeds(getSherlockActivity());
		VodDataHelper.startDownloadCategories(getSherlockActivity());
		VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), mIsFeed, mFeedId);
	}

	/**
	 * A change to offers makes the app download categories and feeds again; it is registered
	 * without descendant notification.
	 */
	private ContentObserver mOffersObserver = new ContentObserver(mHandler) {

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			VodDataHelper.startDownloadCategories(getActivity());
			VodDataHelper.startDownloadFeeds(getActivity());
		};
	};

	private void updateFav() {
		if (mSelectedMovie != null && getSherlockActivity() != null) {
			Cursor c = getSherlockActivity().getContentResolver().query(
					VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null,
					"vodId = ?", new String[] {mSelectedMovie.getId() + ""}, null);

			// Only exactly one matching row counts as favourite; a null cursor, no rows or
			// duplicates all mark it as not favourite.
			if (c != null && c.getCount() == 1) {
				mSelectedMovie.setIsFav(true);
			} else {
				mSelectedMovie.setIsFav(false);
			}
			if (c != null)
				c.close();

			// The bookmark icon is refreshed only while an action mode is showing.
			if (mActionMode != null) {
				if (mSelectedMovie.isFav())
					mActionMode.getMenu().findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_bookmark_on);
				else
					mActionMode.getMenu().findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_bookmark_off);
			}
		}
	}

	/*
	 * Sherlock ActionMode callback
	 */

	private ActionMode.Callback mActionCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// The mode is stored here so updateFav can later change its bookmark icon.
			mActionMode = mode;
			MenuItem shareItem = menu.findItem(R.id.menu_share);
			mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

			ShareActionProvider.OnShareTargetSelectedListener onShareListener = new ShareActionProvider.OnShareTargetSelectedListener() {

				@Override
				public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
					// The title is read from the adapter at the long-pressed position when a share
					// target is picked, and the intent is started directly here.
					Cursor c = (Cursor) mMoviesAdapter.getItem(mSelectedItem);
					String title = c.getString(c.getColumnIndex("vodTitle"));
					StatisticsManager.getInstance(getActivity()).publishEvent(
							new ShareDictionary(intent.getComponent().getPackageName(), title, ""));
					intent.putExtra("vodTitle", title);
					SharingHelper.modifyIntent(getSherlockActivity(), intent);
					getSherlockActivity().startActivity(intent);
					return true;
				}
			};

			// Passing null for the history file name means the share provider keeps no history
			// file.
			mShareActionProvider.setShareHistoryFileName(null);
			mShareActionProvider.setOnShareTargetSelectedListener(onShareListener);

			// If the remembered position is no longer in the cursor, the menu is left without
			// movie data or a share intent.
			Cursor c = mMoviesAdapter.getCursor();
			if (c.moveToPosition(mSelectedItem)) {
				mSelectedMovie = updateMovie(c);

				MenuItem trailerItem = menu.findItem(R.id.menu_watch_trailer);

				// Without a trailer the icon is dimmed to alpha 100 of 255 and the item disabled.
				if (mSelectedMovie != null && mSelectedMovie.gotTrailer()) {
					trailerItem.getIcon().setAlpha(255);
					trailerItem.setEnabled(true);
				} else {
					trailerItem.getIcon().setAlpha(100);
					trailerItem.setEnabled(false);
				}

				// The icon starts as "off"; updateFav switches it once the favourites observer
				// fires.
				menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_bookmark_off);

				// share
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String s = SharingHelper.getShareStringForVod(c.getString(c
						.getColumnIndex("vodId")));
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
				shareIntent.putExtra("vodTitle",
						c.getString(c.getColumnIndex("vodTitle")));
				mShareActionProvider.setShareIntent(shareIntent);
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mSelectedItem = -1;
			mActionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_vod_details, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The movie is re-read from the cursor because the list may have changed since the
			// mode opened; a missing row makes the click unhandled.
			Cursor c = mMoviesAdapter.getCursor();

			if (c.moveToPosition(mSelectedItem)) {
				mSelectedMovie = updateMovie(c);
			} else
				return false;

			switch (item.getItemId()) {
				case R.id.menu_fav:
					// Sends the opposite of the current favourite state, then closes the mode.
					FavouriteManager.updateFavVod(getSherlockActivity(), !mSelectedMovie.isFav(),
							mSelectedMovie.getId(), mSelectedMovie.getTitle(), false);
					mode.finish();
					break;

				case R.id.menu_watch_trailer:
					watchTrailer();
					break;

				case R.id.menu_watch:
				// Watch and share need no handling here; the share item is served by its
				// ShareActionProvider.
				case R.id.menu_share:
					break;
				default:
					return false;
			}
			return true;
		}

	};

	public void setIfInitialFeed(boolean b) {

	}

	public void setSelectedFeed(String string) {

	}

	/**
	 * Stored for the next refreshFilterModel, which selects this spinner position.
	 */
	public void setSelectedPosition(int position) {
		mPosition = position;

	}

	public void watchTrailer() {
		// Fetches the trailer URL for the selected movie's id, passed as params[0], while a
		// progress dialog is shown, then plays it.
		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<String, Void, String>(getClass()) {
			private ProgressDialog progress;

			@Override
			protected void onSafePreExecute() {
				progress = ProgressDialog.show(getSherlockActivity(), null, getString(R.string.loading));
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}

			@Override
			protected String doSafeInBackground(String... params) {
				try {
					String url = new TrailerUrlTransaction(getSherlockActivity(), params[0]).execute();
					return url;

				} catch (NetworkUnavailableException e) {
					e.printStackTrace();
				} catch (NotLoggedInException e) {
					e.printStackTrace();
				}
				// Network or login failures are only logged, and null means nothing is played.
				return null;
			}

			@Override
			protected void onSafePostExecute(String result) {
				// The dialog is dismissed on every result; playback happens only with a URL and
				// while still attached to an activity.
				progress.dismiss();
				if (result != null && getSherlockActivity() != null) {
					mSelectedMovie.setMovieUrl(result);
					VodUtils.playVodMovie(getSherlockActivity(), mSelectedMovie, true);
				}
			}

		}, new String[] {mSelectedMovie.getId()});
	}

}
