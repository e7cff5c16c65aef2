/*
 * Shows the first feed's description as a heading and a list of up to five random recommended
 * programs. A change to the feeds table re-runs updateView, which also asks DataDownloaderService
 * for that feed's programs. A change to the programs table restarts loader 110, which picks a new
 * random set. Tapping a program passes its id to CatchupTvActivity.showProgramDetails when that
 * activity hosts the fragment.
 */
package tv.norvator.app.fragments.tablet;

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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.CatchupTvActivity;
import tv.norvator.app.adapters.CatchupProgramListAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupTvRecommendationFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private View mRoot;
	private TextView mName;

	private ListView mList;

	private CatchupProgramListAdapter mProgramAdapter;
	
    private final Handler mHandler = new Handler();
	/**
	 * Re-reads the feed heading and re-requests the feed's programs whenever the feeds table
	 * changes.
	 */
	private final ContentObserver mFeedsDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateView();
		}

	};
	/**
	 * Restarts loader 110 on each change to the programs table, so the random set of
	 * recommendations is picked again.
	 */
	private final ContentObserver mProgramsDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSherlockActivity().getSupportLoaderManager().restartLoader(110, null, CatchupTvRecommendationFragment.this);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.catchup_tv_recomm_fragment_t, container, false);

		mName = (TextView) mRoot.findViewById(R.id.textName);
		mList = (ListView) mRoot.findViewById(R.id.programsList);
		mProgramAdapter = new CatchupProgramListAdapter(getSherlockActivity(), null, true);
		mList.setAdapter(mProgramAdapter);

		// Runs once at view creation, before the observers are registered in onResume, so the
		// first download request is made here.
		updateView();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing unless the host activity is a CatchupTvActivity.
				if (getSherlockActivity() instanceof CatchupTvActivity) {
					CatchupProgramListAdapter.ViewHolder vh = (CatchupProgramListAdapter.ViewHolder) view.getTag();
					((CatchupTvActivity) getSherlockActivity()).showProgramDetails(vh.movieId);

				}

			}
		});

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both observers are registered here and removed in onPause, so no changes are handled
		// while the fragment is paused.
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_FEEDS_URI, true, mFeedsDataObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_PROGRAMS_URI, true, mProgramsDataObserver);
		getSherlockActivity().getSupportLoaderManager().initLoader(110, null, this);

	}

	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mFeedsDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mProgramsDataObserver);
	}

	private void updateView() {
        Cursor c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_FEEDS_URI, null, null, null, null);

		// Only the first feed row is used, for both the heading and the download request.
		if (c!=null && c.getCount() > 0) {
			c.moveToFirst();
			mName.setText(c.getString(c.getColumnIndex("description")));
			Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
			i.putExtra("getCatchupProgramForFeed", true);
			i.putExtra("DATA", c.getString(c.getColumnIndex("feedId")));
			getSherlockActivity().startService(i);
		}
		c.close();

	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The sort order " RANDOM() LIMIT 5 " relies on the provider putting it at the end of an
		// SQL query. Each load then returns at most five rows with recommended = 1, in random
		// order.
		Loader loader = new CursorLoader(getSherlockActivity(), CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "recommended =? ", new String[] { "1" }, " RANDOM() LIMIT 5 ");

		return loader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mProgramAdapter.swapCursor(cursor);

	}

	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
