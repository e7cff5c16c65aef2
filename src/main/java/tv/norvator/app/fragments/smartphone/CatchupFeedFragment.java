/*
 * Shows the catch-up start screen: a spinner whose first entry is the current feed's description,
 * followed by Channels, Genres and Days, above a list of programs flagged as recommended. Picking
 * spinner positions 1 to 3 opens the matching browse activity, and tapping a row opens program
 * details. While the fragment is resumed, two content observers watch the feeds and programs URIs.
 * A feeds change rebuilds the spinner and asks DataDownloaderService for that feed's programs; a
 * programs change restarts the loader behind the list. onResume registers both observers and then
 * loads the feed, and onPause unregisters them.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.CatchupChannelsListActivity;
import tv.norvator.app.activities.smartphone.CatchupDaysListActivity;
import tv.norvator.app.activities.smartphone.CatchupGenresListActivity;
import tv.norvator.app.activities.smartphone.CatchupProgramDetailsActivity;
import tv.norvator.app.adapters.CatchupSeriesProgramsListAdapter;
import tv.norvator.app.adapters.SimpleSpinnerAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupFeedFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id of the recommended-programs loader in the activity's loader manager; the programs
	 * observer restarts this same id.
	 */
	private static final int LOADER_ID_PROGRAMS = 0;

	private IcsSpinner mSpinner;
	private SimpleSpinnerAdapter mSpinnerAdapter;
	private CatchupSeriesProgramsListAdapter mProgramAdapter;
	private List<String> mModel;
	private ListView mProgramList;

	/**
	 * Created with the fragment, so both observers deliver onChange on the looper of the thread
	 * that created the fragment.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Rereads the feed on any change under the feeds URI, which also sends the download request
	 * again.
	 */
	private final ContentObserver mFeedsDataObserver = new ContentObserver(
			mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadFeed();
		}
	};

	/**
	 * Restarts rather than inits the loader, so a fresh query runs against the programs table.
	 */
	private final ContentObserver mProgramsDataObserver = new ContentObserver(
			mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSherlockActivity().getSupportLoaderManager().restartLoader(
					LOADER_ID_PROGRAMS, null, CatchupFeedFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catchup_feed_fragment_s,
				container, false);
		mSpinner = (IcsSpinner) view.findViewById(R.id.spinnerCategories);
		// Starts as four entries with an empty first slot; loadFeed replaces them with the feed
		// name once onResume runs.
		mModel = new LinkedList<String>();
		mModel.add("");
		mModel.add(getString(R.string.channels));
		mModel.add(getString(R.string.genres));
		mModel.add(getString(R.string.days));
		mSpinnerAdapter = new SimpleSpinnerAdapter(getSherlockActivity(),
				-1, mModel);
		mSpinner.setAdapter(mSpinnerAdapter);

		mProgramAdapter = new CatchupSeriesProgramsListAdapter(
				getSherlockActivity(), null, true, true);
		mProgramList = (ListView) view.findViewById(R.id.listPrograms);
		mProgramList.setAdapter(mProgramAdapter);

		mSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 holds the feed name and does nothing, so onResume can return the
				// spinner there without opening an activity.
				switch (position) {
				case 1:
					startActivity(new Intent(getSherlockActivity(),
							CatchupChannelsListActivity.class));
					break;

				case 2:
					startActivity(new Intent(getSherlockActivity(),
							CatchupGenresListActivity.class));
					break;

				case 3:
					startActivity(new Intent(getSherlockActivity(),
							CatchupDaysListActivity.class));
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}
		});

		mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getSherlockActivity(),
						CatchupProgramDetailsActivity.class);
				// The row's tag must be the adapter's ViewHolder, and its programId is what the
				// details screen receives.
				i.putExtra("programId",
						((CatchupSeriesProgramsListAdapter.ViewHolder) view.getTag()).programId);
				startActivity(i);
			}
		});

		getSherlockActivity().getSupportLoaderManager().initLoader(
				LOADER_ID_PROGRAMS, null, this);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity()
				.getContentResolver()
				.registerContentObserver(CatchupDataAccess.CONTENT_FEEDS_URI,
						true, mFeedsDataObserver);
		getSherlockActivity()
				.getContentResolver()
				.registerContentObserver(CatchupDataAccess.CONTENT_PROGRAMS_URI,
						true, mProgramsDataObserver);
		loadFeed();
		// Returning to position 0 after a browse screen lets the user pick the same category
		// again, because a spinner does not report reselecting the item already shown.
		mSpinner.setSelection(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(
				mFeedsDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(
				mProgramsDataObserver);
	}

	/**
	 * Only the first feeds row is used. A feed described as "Main" gives the entries Main,
	 * Channels, Genres and Days; with no rows or an empty description, the spinner ends up with no
	 * entries and no download starts.
	 */
	private void loadFeed() {
		Cursor c = getSherlockActivity().getContentResolver().query(
				CatchupDataAccess.CONTENT_FEEDS_URI, null, null, null, null);
		boolean loadForFeed = false;
		String feedName = null;
		List<String> model = new LinkedList<String>();
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			feedName = c.getString(c.getColumnIndex("description"));
			loadForFeed = true;
		}

		if (feedName == null || feedName.length() == 0) {
			feedName = getString(R.string.catchup_no_feeds);
		} else {
			model.add(feedName);
			model.add(getString(R.string.channels));
			model.add(getString(R.string.genres));
			model.add(getString(R.string.days));
		}

		mSpinnerAdapter.clear();
		for (int i = 0; i < model.size(); i++) {
			mSpinnerAdapter.add(model.get(i));
		}
		mSpinnerAdapter.notifyDataSetChanged();
		// The request carries the first feed's feedId as a string under "DATA"; the cursor is
		// still positioned on that row here.
		if (loadForFeed) {
			Intent intent = new Intent(getSherlockActivity(),
					DataDownloaderService.class);
			intent.putExtra("getCatchupProgramForFeed", true);
			intent.putExtra("DATA",
					c.getString(c.getColumnIndex("feedId")));
			getSherlockActivity().startService(intent);
		}
		c.close();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects program rows whose recommended column equals "1", with the argument bound as a
		// string.
		CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
				CatchupDataAccess.CONTENT_PROGRAMS_URI, null,
				"recommended =? ", new String[] { "1" }, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// swapCursor does not close the previous cursor; the loader closes the cursors it
		// delivered.
		mProgramAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {

	}

}
