/*
 * Shows a grid of channels with their current, next or tonight program, loaded by a CursorLoader
 * on the channels-programs URI and narrowed by the two spinners at the top. onResume starts the
 * loader and a background fetch of per-supergenre station lists. onLoadFinished may wrap the
 * cursor in a FilterCursorWrapper for the chosen genre, hands it to GridAdapter, then requests
 * program data for visible rows that have no title, recording requested station IDs in a static
 * set. Spinner changes, favourite changes and scrolling to rest all lead back into this load path.
 * A tap plays an enabled channel, and a long tap opens an action mode whose menu acts on the row
 * stored as the adapter's selected index.
 */
package tv.norvator.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.SimpleSpinnerAdapter;
import tv.norvator.app.adapters.SpinnerTimeAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.listeners.ProgramFinishListener;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.FilterCursorWrapper;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.ReminderManager;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Channel;
import tv.norvator.app.models.Supergenre;
import app.norvator.tv.online.ds.network.NetworkHelper;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.ShareDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.SupergenreTransaction;
import tv.norvator.app.ui.BitmapCookieAjaxCallback;
import tv.norvator.app.views.ProgramView;

/**
 * Serves as the loader callbacks for CHANNEL_LOAD and as a ProgramFinishListener, which only
 * rebinds the visible cells.
 */
public class ProgramsGrid extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		ProgramFinishListener {

	private static final String TAG = "ProgramsGrid";

	/**
	 * Loader id shared by initLoader and every restartLoader call in this class, so they all drive
	 * the same loader.
	 */
	private static final int CHANNEL_LOAD = 1;

	/** Set containing all Channel IDs that have been loaded */
	private final static Set<String> mLoadedIds = new HashSet<String>();

	private GridView mGridView;

	private GridAdapter mAdapter;

	/**
	 * Api to interact with view elements and download resources by URL
	 */
	private AQuery aq;

	private ViewGroup mRoot;

	private Animation mAlphaAnim;
	private Animation mNoAlphaAnim;

	private Spinner mSpinnerChannel;

	private IcsSpinner mSpinnerDate;

	/**
	 * Declared before mChannelFavObserver because field initializers run in order, and the
	 * observer needs a non-null handler to deliver onChange on this thread.
	 */
	private Handler mHandler = new Handler();

	/** Contains Station IDs of each Supergenre, indexed by category number */
	private ArrayList<ArrayList<Long>> mSuperGenrePrograms;

	/**
	 * Set to the channel spinner position minus 2: position 0 (all) gives -2, position 1
	 * (favourites) gives -1, and position 2 gives 0, the first list in mSuperGenrePrograms. Only
	 * values of 0 or more filter by genre, and -2 is the state before any selection.
	 */
	private int mFilterGenre = -2;

	/**
	 * Runs loadSuperGenres; created in onCreate and disposed in onDetach, so tasks do not outlive
	 * the attachment.
	 */
	protected SafeAsyncTaskManager<Void> mTaskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created only when absent, so an existing manager is kept rather than replaced.
		if (mTaskManager == null) {
			mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
		}
	}

	@Override
	public void onDetach() {
		mTaskManager.dispose(true);
		super.onDetach();
	}

	/**
	 * Observe changes in Channels data table and restart loader so data is
	 * refreshed
	 */
	private final ContentObserver mChannelFavObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Restarting discards the current query so favourite flags and the favourites-only
			// selection are re-read.
			getSherlockActivity().getSupportLoaderManager().restartLoader(CHANNEL_LOAD, null, ProgramsGrid.this);
		}
	};

	/**
	 * Registered in onResume and removed in onPause, so connectivity changes repaint the grid only
	 * while it is visible.
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebinding re-evaluates Channel.shouldEnableChannel for every cell. Registered with the
			// activity, so the system's connectivity broadcasts arrive here.
			mAdapter.notifyDataSetChanged();
		}
	};

	/** Starts the channels loader if the fragment is attached */
	private final Runnable mLoadChannels = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Running mLoadChannels");
			// The runnable may run when the fragment is detached, and then getSherlockActivity
			// returns null.
			if (getSherlockActivity() != null) {
				// initLoader reuses a loader already created with this id and delivers its
				// existing cursor, so resuming does not force a new query.
				getSherlockActivity().getSupportLoaderManager().initLoader(CHANNEL_LOAD, null, ProgramsGrid.this);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.programs_grid, container, false);
		mGridView = (GridView) mRoot.findViewById(R.id.watch_tv_gridview);

		// TODO20 In order to minimize number of findViewById useless for
		// ListViews, a ViewHolder pattern can be implemented, we
		// override GridAdapter bindView method and deliver Channel Icon ImageView
		// reference or any other View reference that needs to be accessed
		// frequently and quickly.
		View view = mRoot.findViewById(android.R.id.empty);
		// The grid shows this view whenever the adapter's isEmpty returns true.
		mGridView.setEmptyView(view);

		// The application context outlives the activity, which suits an adapter that is kept for
		// the fragment's view lifetime.
		mAdapter = new GridAdapter(getSherlockActivity().getApplicationContext());

		aq = new AQuery(getSherlockActivity().getApplicationContext());

		// Both ends of the animation are 0.3, so with fill-after it simply holds a cell at 30%
		// opacity; mNoAlphaAnim holds it at full opacity.
		mAlphaAnim = new AlphaAnimation(0.3f, 0.3f);
		mAlphaAnim.setFillAfter(true);

		mNoAlphaAnim = new AlphaAnimation(1f, 1f);
		mNoAlphaAnim.setFillAfter(true);

		// AQuery attaches the adapter, the scroll listener that loads programs when scrolling
		// stops, and the tap listener in one chain.
		aq.id(mGridView).adapter(mAdapter).scrolled(scrollListener).itemClicked(itemClickListener);
		mGridView.setOnItemLongClickListener(itemLongClickListener);

		// Set the spinner adapters
		mSpinnerChannel = (Spinner) mRoot.findViewById(R.id.spinnerChannels);
		mSpinnerDate = (IcsSpinner) mRoot.findViewById(R.id.spinnerDate);
		// Holds only the two fixed entries until loadSuperGenres replaces the adapter with these
		// two followed by the genre names.
		mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getSherlockActivity(), -1, new String[] {
				getString(R.string.all), getString(R.string.favorites) }));

		// Labels are later matched by text against R.string.now and R.string.tonight; tonight is
		// position 2, the same as SPINNER_TONIGHT_POSITION.
		mSpinnerDate.setAdapter(new SpinnerTimeAdapter(getSherlockActivity(), -1, new String[] { getString(R.string.now),
                getString(R.string.next), getString(R.string.tonight) }));

		IcsAdapterView.OnItemSelectedListener onItemSelected = new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
				// The selected index refers to a row of the old cursor, so any open action mode is
				// closed before the data changes.
				if (mActionMode != null) {
					mActionMode.finish();
				}

				// The date label is one of the loader's selection arguments, so a new query is
				// needed.
				getSherlockActivity().getSupportLoaderManager().restartLoader(CHANNEL_LOAD, null, ProgramsGrid.this);
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
				getSherlockActivity().getSupportLoaderManager().restartLoader(CHANNEL_LOAD, null, ProgramsGrid.this);
			}
		};

		mSpinnerDate.setOnItemSelectedListener(onItemSelected);

		mSpinnerChannel.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Example: the third entry, the first genre, gives 0 and selects
				// mSuperGenrePrograms.get(0).
				mFilterGenre = position - 2;
				getSherlockActivity().getSupportLoaderManager().restartLoader(CHANNEL_LOAD, null, ProgramsGrid.this);

				// Statistics are chosen by comparing the selected label's text with string
				// resources.
				if(getString(R.string.favorites).equals(mSpinnerChannel.getSelectedItem().toString())) {
					StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("live", "favorite"));
				} else if(getString(R.string.all_channels).equals(mSpinnerChannel.getSelectedItem().toString())) {
					StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("live", "all"));
				}
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				getSherlockActivity().getSupportLoaderManager().restartLoader(CHANNEL_LOAD, null, ProgramsGrid.this);
			}

		});

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs synchronously; this is the same check and initLoader call used everywhere the
		// runnable is run.
		mLoadChannels.run();
		loadSuperGenres();
		// With notifyForDescendants true, changes notified on URIs below the favourites URI also
		// restart the loader.
		getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_CHANNELS_FAV_URI, true,
				mChannelFavObserver);

		getSherlockActivity().registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregisters exactly what onResume registered, keeping the two methods paired.
		getSherlockActivity().unregisterReceiver(mNetworkReceiver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mChannelFavObserver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int code, Bundle arg1) {
		Log.d(TAG, "onCreateLoader");

		Uri channelsUri = EpgDataAccess.CONTENT_CHANNELS_PROGRAMS_URI;

		long timeInMillis = System.currentTimeMillis();
		String arg10 = timeInMillis + "";
		// Selection arguments with a null selection: the current time in milliseconds, the channel
		// spinner label, the date spinner label and a fixed flag. How they are read is up to the
		// provider behind the URI.
		String[] args = { arg10, mSpinnerChannel.getSelectedItem().toString() , mSpinnerDate.getSelectedItem().toString(), "noEmpty" };

		return new CursorLoader(getSherlockActivity(), channelsUri, null, null, args, null);
	}


	/**
	 * TODO20 For GridView, it may be fast to implement a cursorAdapter with a viewholder, where we set the AQuery
	 * for each view.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.i(TAG, "onLoadFinished");
		if (getSherlockActivity() == null) {
			Log.e(getClass().getSimpleName(), "No activity found in onLoadFinished()");
			return;
		}

		// Watches the programs URI instead of the channels one, so a change notified there makes
		// the CursorLoader reload the grid.
		cursor.setNotificationUri(getSherlockActivity().getContentResolver(), EpgDataAccess.CONTENT_PROGRAMS_URI);

		/** Sets a filtered cursor if needed */
		if (mFilterGenre >= 0 && mSuperGenrePrograms != null) {
			// The filter map keeps only rows whose station is in the chosen genre's list, so the
			// grid count shrinks to that genre.
			Cursor c = new FilterCursorWrapper(cursor, FilterCursorWrapper.createFilterMap(cursor, mSuperGenrePrograms.get(mFilterGenre)));
			Log.d(getClass().getSimpleName(), "Items in grid: " + c.getCount());
			// Both paths go through the same guard, so an empty result never replaces a non-empty
			// grid.
			changeCursorIfNotEmpty(c);
		} else {
			changeCursorIfNotEmpty(cursor);
		}
	}

	/**
	 * Sets a new cursor only if the previous cursor had no items (empty) or
	 * if the new cursor has items
	 *
	 * @see #onLoadFinished(android.support.v4.content.Loader, android.database.Cursor)
	 */
	private void changeCursorIfNotEmpty(Cursor cursor) {
		// Example: old cursor has 20 rows, new has 0, so nothing changes; old has 0 and new has 0,
		// so the swap happens and the empty view shows.
		boolean isOldCursorEmpty = mAdapter == null || mAdapter.getCursor() == null || mAdapter.getCursor().getCount() == 0;
		boolean isNewCursorEmpty = cursor == null || cursor.getCount() == 0;
		if (isOldCursorEmpty || !isNewCursorEmpty) {
			// changeCursor closes the previous cursor, and loadPrograms then requests data for the
			// rows now visible.
			mAdapter.changeCursor(cursor);
			loadPrograms(cursor);
		}
	}

	/**
	 * Loads the programs of the Channels that have no loaded information in the cursor.
	 * Uses the current position of the GridView and loads the visible items
	 * (10 items when starting from the top)
	 *
	 * TODO20: Maybe this code should be an utility for the adapters...
	 *
	 * @param c Cursor with epg7 data, including channels information
	 */
	private void loadPrograms(Cursor c) {
		// Before layout, or at the top of the list, the range falls back to rows 0 to 10.
		int firstPosition = mGridView.getFirstVisiblePosition();
		int limit = mGridView.getChildCount();
		if (limit <= 0 || firstPosition <= 0) {
			firstPosition = 0;
			limit = 10;
		}
		Log.d(TAG, "We'll try to load " + limit + " programs, starting from " + firstPosition);

		LinkedList<String> ids = new LinkedList<String>();
		if (c.isClosed() || c.getCount() <= 0) {
			return;
		}

		// The bound adds one row, and the count caps it: first position 12 with 6 children reads
		// rows 12 to 18.
		for (int i = firstPosition; i < Math.min(firstPosition + limit + 1, c.getCount()); i++) {
			c.moveToPosition(i);

			String stationIdText = String.valueOf(c.getLong(c.getColumnIndex("stationId")));
			String title = c.getString(c.getColumnIndex("title"));
			// A null title marks a channel whose program is not loaded yet; station IDs already in
			// mLoadedIds are skipped so each is requested once.
			if (stationIdText != null && !"null".equals(stationIdText) &&
                    title == null && !mLoadedIds.contains(stationIdText)) {

                // Cursor indicates this channel has no information loaded
				ids.add(stationIdText);
			}
		}

		if (ids.size() > 0) {
			String[] arrayTest = new String[ids.size()];
			String[] arrayConverted = ids.toArray(arrayTest);
			Log.d(TAG, "Channel IDs #: " + arrayConverted.length);
			// Tonight uses its own request; now and next share getPrograms.
			if (getString(R.string.tonight).equals(mSpinnerDate.getSelectedItem())) {
				EpgProviderHelper.getTonightPrograms(getSherlockActivity(), ids.toArray(arrayConverted));

			} else {
				// The returned cursor is closed at once; the grid reads program rows through its
				// own loader cursor, not this one.
				Cursor dbCursor = EpgProviderHelper.getPrograms(getSherlockActivity(), ids.toArray(arrayConverted));
				dbCursor.close();
			}
			// Recorded after the request. Because the set is static, it spans fragment instances
			// until onLoaderReset clears it.
			mLoadedIds.addAll(ids);
		} else {
			Log.i(TAG, "Nothing to load!");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		Log.i(TAG, "onLoaderReset");
		// Clearing lets a fresh loader request program data for every channel again.
		mLoadedIds.clear();
	}

	@Override
	public void onProgramFinished(long channelId, String locId) {
		// Rebinding recomputes progress bars and titles from the current cursor.
		mAdapter.notifyDataSetChanged();
	}

	/** VIEW LISTENERS & BINDERS */

	private class GridAdapter extends CursorAdapter {

		/**
		 * Index of selected view by long click. This allows MenuItems to be
		 * applied in the context the longclicked view.
		 */
		private int mSelectedIndex = -1;

		/**
		 * Starts with no cursor; onLoadFinished supplies one through changeCursorIfNotEmpty.
		 */
		public GridAdapter(Context context) {
			super(context, null, true);
		}

		@Override
		public boolean isEmpty() {
			// Drives the grid's empty view: no rows at all, or a selected genre whose station list
			// is empty.
			return getCount() == 0 ||
					(mFilterGenre > 1 && mSuperGenrePrograms.get(mFilterGenre).isEmpty());
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			// The station ID decides the genre filter and the thumbnail URL.
			final long stationId = c.getLong(c.getColumnIndex("stationId"));

			boolean showView = true;
			// The bounds check avoids indexing past the genre lists; a station missing from the
			// chosen list is hidden below.
			if (mFilterGenre >= 0 && mFilterGenre < mSuperGenrePrograms.size()) {
				if (mSuperGenrePrograms.get(mFilterGenre) != null) {
					Long val = stationId;
					ArrayList<Long> superGenreList = mSuperGenrePrograms.get(mFilterGenre);
					if (!superGenreList.contains(val)) {
						showView = false;
					}
				}
			}

			// Hidden cells are set GONE, and a recycled view is made visible again when it
			// matches.
			v.setVisibility(showView ? View.VISIBLE : View.GONE);

			ProgramView pv = (ProgramView) v;
			// Only the long-pressed row shows as selected, because the selection is compared by
			// cursor position.
			pv.setSelected(mSelectedIndex == c.getPosition());
			String programTitle = c.getString(c.getColumnIndex("title"));
			String channelName = c.getString(c.getColumnIndex("channelName"));

			String channelUrl = Utils.getUrlToImageForChannel(channelName);
			ImageView ivChannelIcon = ((ImageView) pv.findViewById(R.id.channel_icon));

			ImageView ivProgramThumb = (ImageView) pv.findViewById(R.id.program_thumbnail);

			aq.id(ivChannelIcon).image(channelUrl, true, true, 0, 0, null, -2);
			Animation anim;
			// A disabled channel is dimmed through mAlphaAnim; the same test enables the play
			// action in the action mode.
			boolean channelEnabled = Channel.shouldEnableChannel(getSherlockActivity(), c.getInt(c.getColumnIndex("flags")));
			if (channelEnabled) {
				anim = mNoAlphaAnim;
			} else {
				anim = mAlphaAnim;
			}

			// The animation in force is stored as the view's tag, so a rebind with the same state
			// does not restart it.
			aq.id(v);
			final Object tag = aq.getTag();
			if (tag != anim) {
				aq.tag(anim).animate(anim);
			}

			int showProgress = View.GONE;

			ProgressBar rProgress = (ProgressBar) pv.findViewById(R.id.progressProgram);
			// Progress and the play icon appear only when the date spinner shows now.
			if (getString(R.string.now).equals(mSpinnerDate.getSelectedItem())) {

				showProgress = View.VISIBLE;

				// Progress Bar
				long startTime = c.getLong(c.getColumnIndex("startTime"));
				long endTime = c.getLong(c.getColumnIndex("endTime"));
				long now = System.currentTimeMillis();

				// Example: a program from 10:00 to 11:00 gives a maximum of 3600000 ms, and at
				// 10:15 progress is 900000, a quarter of the bar.
				rProgress.setMax((int) (endTime - startTime));
				rProgress.setProgress((int) (now - startTime));
			}

			rProgress.setVisibility(showProgress);
			pv.findViewById(R.id.program_play).setVisibility(showProgress);

			// Background image
			aq.id(ivProgramThumb).image(R.drawable.default_watchtv_img200x120);

			String image_url = ProgramUtils.getLiveImageUrl(getSherlockActivity(), stationId);
			// AQuery's shouldDelay skips the network fetch while the grid scrolls fast, leaving
			// the placeholder in place.
			if (!aq.shouldDelay(c.getPosition(), v, mGridView, image_url)) {
				BitmapCookieAjaxCallback bitmapCallBack = new BitmapCookieAjaxCallback(R.drawable.default_watchtv_img200x120);
				bitmapCallBack.imageView(ivProgramThumb).url(image_url).async(getSherlockActivity());
			}

			((TextView) v.findViewById(R.id.textProgramTitle)).setText(programTitle);
			((TextView) v.findViewById(R.id.textTime)).setText(Utils.getProgramDurationReadableString(c));

		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_programs_grid_norvator, parent, false);
			return v;
		}

		/**
		 * Set by initActionItems and reset to -1 when the action mode is destroyed; bindView and
		 * the action mode read it.
		 */
		public void setSelectedIndex(int index) {
			mSelectedIndex = index;
		}

		public int getSelectedIndex() {
			return mSelectedIndex;
		}
	};

	/** Position of the item being shared, -1 if none */
	private int mSelectedShareItem = -1;

	/**
	 * Created in onCreateActionMode and given the share intent in onPrepareActionMode.
	 */
	private ShareActionProvider mShareActionProvider;

	// The callback for when the user clicks on action mode.
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate the menu for the CAB
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_menu_grid, menu);

			MenuItem item = menu.findItem(R.id.menu_share);

			mShareActionProvider = (ShareActionProvider) item.getActionProvider();

			ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {

				@Override
				public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

					// The share handler rebuilds the shared details from the selected row, not
					// from the intent the provider built.
					Cursor c = mAdapter.getCursor();
					mSelectedShareItem = mAdapter.getSelectedIndex();

					// moveToPosition returns false for a position outside the cursor, and then
					// nothing is shared.
					if (mSelectedShareItem >= 0 && c.moveToPosition(mSelectedShareItem)) {

						String channelName = c.getString(c.getColumnIndex("channelName"));
						String programTitle = c.getString(c.getColumnIndex("title"));
						long startTime = c.getLong(c.getColumnIndex("startTime"));

						// The chosen target app's package name is reported with the channel and
						// title.
						StatisticsManager.getInstance(getActivity()).publishEvent(new ShareDictionary(intent.getComponent().getPackageName(), channelName, programTitle));

						intent.putExtra("channelName", channelName);
						intent.putExtra("title", programTitle);
						intent.putExtra("startTime", startTime);

						SharingHelper.modifyIntent(getSherlockActivity(), intent);

						getSherlockActivity().startActivity(intent);

						// Reset after sharing so no stale position stays recorded.
						mSelectedShareItem = -1;
					}

					return true;
				}
			};

			// Set preferences for the provider
			mShareActionProvider.setShareHistoryFileName(null);
			// A new listener is set each time the action mode is created, so it reads the current
			// adapter.
			mShareActionProvider.setOnShareTargetSelectedListener(listener);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false when nothing is selected leaves the menu as it is.
			if (mAdapter.getSelectedIndex() < 0) {
				return false;
			}

			final int selectedIndex = mAdapter.getSelectedIndex();

			// Child views are indexed from the first visible row, so the adapter position is
			// shifted by the first visible position.
			mGridView.getChildAt(selectedIndex - mGridView.getFirstVisiblePosition()).setSelected(true);
			Cursor c = mAdapter.getCursor();

			if (c.moveToPosition(selectedIndex)) {

				Channel.shouldEnableChannel(getSherlockActivity(), c.getInt(c.getColumnIndex("flags")));
				long now = System.currentTimeMillis();
				long mStartTime = c.getLong(c.getColumnIndex("startTime"));
				long mEndTime = c.getLong(c.getColumnIndex("endTime"));
				final long stationId = c.getLong(c.getColumnIndex("stationId"));

				mode.setTitle(c.getString(c.getColumnIndex("title")));
				// Sharing needs the row's locId; without it the provider keeps whatever intent it
				// had.
				if (c.getString(c.getColumnIndexOrThrow("locId")) != null) {
					mShareActionProvider.setShareIntent(ProgramUtils.createShareProgramIntent(getSherlockActivity(), mStartTime, c.getString(c.getColumnIndexOrThrow("locId")), stationId));
				} else {
					Log.d(TAG, "Loc ID is is null! Share is disabled");
				}

				// Results -1 and 0 both hide the reminder item; 1 hides play.
				switch (ProgramUtils.isPlayingAt(mStartTime, mEndTime, now)) {
					case -1:
						menu.findItem(R.id.menu_reminder).setVisible(false);
					case 0:
						menu.findItem(R.id.menu_reminder).setVisible(false);
						break;
					case 1:
						menu.findItem(R.id.menu_play).setVisible(false);
						break;
				}
				int channelFlags = c.getInt(c.getColumnIndex("flags"));
				// Play is enabled with the same channel test that dims cells in bindView.
				menu.findItem(R.id.menu_play).setEnabled(Channel.shouldEnableChannel(getSherlockActivity(), channelFlags));
				// The favourite icon reflects the channel's current state, so the fav action
				// toggles it.
				if (c.getInt(c.getColumnIndex("channelFavourite")) > 0) {
					menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_favorite_on);
				} else {
					menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_action_favorite_off);
				}
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			final Cursor c = mAdapter.getCursor();
			// Every action reads the long-pressed row, so the cursor is positioned on it first.
			c.moveToPosition(mAdapter.getSelectedIndex());
			String chName = c.getString(c.getColumnIndex("channelName"));

			switch (item.getItemId()) {
				case R.id.menu_play:

					long channelId = c.getLong(c.getColumnIndex("stationId"));
					// Playback is requested by an in-package intent carrying the station ID, the
					// same as a tap.
					Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
					i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", channelId);

					IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
					StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(c.getString(c.getColumnIndex("title")), "liveGrid"));
					mode.finish();
					return true;
				case R.id.menu_share:
					// Records the row and returns false, leaving the action mode open for the
					// share provider.
					mSelectedShareItem = mAdapter.getSelectedIndex();
					break;
				case R.id.menu_fav:

					boolean isFav = c.getInt(c.getColumnIndex("channelFavourite")) > 0;

					// Favourites are updated by channel name with the flag inverted; the
					// favourites observer then restarts the loader.
					FavouriteManager.updateFavChannels(getSherlockActivity(), !isFav, c.getString(c.getColumnIndex("channelName")));
					mode.finish();
					return true;
				case R.id.menu_reminder:

					String locId = c.getString(c.getColumnIndex("locId"));
					// Adds or removes a reminder through DataDownloaderService depending on
					// whether one already exists for this locId.
					boolean isReminder = ReminderManager.hasReminder(getSherlockActivity(), locId);

					if (!isReminder) {
						Intent mReminderIntent = new Intent(getSherlockActivity(), DataDownloaderService.class);
						mReminderIntent.putExtra("addReminder", true);
						mReminderIntent.putExtra("channelName", chName);
						mReminderIntent.putExtra("programTitle", c.getString(c.getColumnIndex("title")));
						mReminderIntent.putExtra("startTime", c.getLong(c.getColumnIndex("startTime")));
						mReminderIntent.putExtra("locId", locId);

						getSherlockActivity().startService(mReminderIntent);
					} else {
						Intent mReminderIntent = new Intent(getSherlockActivity(), DataDownloaderService.class);
						mReminderIntent.putExtra("removeReminder", true);
						mReminderIntent.putExtra("lookupId", locId);
						getSherlockActivity().startService(mReminderIntent);
					}
					mode.finish();
					return true;
				default:
					mode.finish();
					break;
			}

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.i(TAG, "Destroying Action mode");
			// Clearing the index and rebinding removes the highlight from the grid.
			mAdapter.setSelectedIndex(-1);
			mAdapter.notifyDataSetChanged();
			mActionMode = null;
		}
	};

	/**
	 * Any open mode is closed first, so its onDestroyActionMode runs before the new index is set.
	 */
	private void initActionItems(int position) {

		if (mActionMode != null) {
			mActionMode.finish();
		}

		mAdapter.setSelectedIndex(position);

		getSherlockActivity().invalidateOptionsMenu();

		mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
	}

	/**
	 * Null whenever no action mode is open; taps and spinner changes check it.
	 */
	private ActionMode mActionMode;

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> av, View arg1, int arg2, long arg3) {
			// Returning true consumes the long press so no tap follows it.
			initActionItems(arg2);
			return true;
		}
	};

	/** Open the broadcast selected */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// While an action mode is open, a tap only closes it.
			if (mActionMode == null) {

				Cursor c = mAdapter.getCursor();
				c.moveToPosition(pos);
				boolean isChEnabled = Channel.shouldEnableChannel(getSherlockActivity(),
						c.getInt(c.getColumnIndex("flags")));

				if (isChEnabled) {
					Log.d(TAG, "Sending broadcast tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
					long channelId = c.getLong(c.getColumnIndex("stationId"));
					Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
					i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", channelId);

					IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
					StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(c.getString(c.getColumnIndex("title")), "liveGrid"));
				} else {
					final int msg;
					// The message names Wi-Fi or mobile data depending on which connection is
					// available.
					if (NetworkHelper.isWifiAvailable(getSherlockActivity())) {
						msg = R.string.channel_unavailable_wifi;
					} else {
						msg = R.string.channel_unavailable_3g;
					}
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}

			} else {
				mActionMode.finish();
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				// Scroll state 0 is idle; only then are programs requested for the rows now in
				// view.
				case 0:
					loadPrograms(((CursorAdapter) mGridView.getAdapter()).getCursor());
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Recycled children lose the selected state, so it is set again on each scroll;
			// getChildAt returns null past the visible range, and the catch logs that.
			if (mAdapter.getSelectedIndex() - firstVisibleItem >= 0) {
				try {
					mGridView.getChildAt(mAdapter.getSelectedIndex() - firstVisibleItem).setSelected(true);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "Error with adapter selected index: " + mAdapter.getSelectedIndex());
				}
			}
		}
	};

	/** Position of the "tonight" item in the date spinner */
	private static final int SPINNER_TONIGHT_POSITION = 2;

	/**
	 * Runs in the background through mTaskManager; its result refills the channel spinner and sets
	 * the genre lists used for filtering.
	 */
	private void loadSuperGenres() {

		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, List<String>>(getClass()) {
			@Override
			protected void onSafePreExecute() {
			}

			@Override
			protected List<String> doSafeInBackground(Void... params) {
				List<String> genres = null;
				long timeStamp = System.currentTimeMillis();
				try {
					// For tonight the request uses the start of tonight's programs instead of the
					// current time.
					if (mSpinnerDate.getSelectedItemPosition() == SPINNER_TONIGHT_POSITION) {
						timeStamp = Utils.getStartTimeForTonightPrograms(System.currentTimeMillis());
					}

					// The first transaction gives the genre names, and the second, with the extra
					// argument, gives each genre's station IDs in the same order.
					genres = Supergenre.getSupergenres(new SupergenreTransaction(getActivity(), timeStamp).execute());

					mSuperGenrePrograms = Supergenre.getSupergenreFilters(genres, new SupergenreTransaction(getActivity(), timeStamp, 1L).execute());
					// Empty genres are removed from the names only after the station lists are
					// built from the full list.
					genres = Supergenre.removeEmptySupergenres(genres);

				} catch (NetworkUnavailableException e) {
					e.printStackTrace();

				} catch (NotLoggedInException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returns null when any of the caught exceptions occurs.
				return genres;
			}

			@Override
			protected void onSafePostExecute(List<String> result) {

				try {
					// Inserting at index 0 twice gives all, favourites, then the genres, so genre
					// i sits at spinner position i + 2, matching mFilterGenre.
					result.add(0, getString(R.string.favorites));
					result.add(0, getString(R.string.all));
					String[] array = new String[result.size()];
					result.toArray(array);
					mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getSherlockActivity(), -1, array));

				} catch (Exception e) {
					// A null result fails on add and lands here, leaving the spinner's previous
					// adapter in place.
					e.printStackTrace();
				}
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {
			}

		});

	}

}
