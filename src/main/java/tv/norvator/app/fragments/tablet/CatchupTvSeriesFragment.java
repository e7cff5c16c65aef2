/*
 * Shows catch-up series in a grid that can be narrowed by a channel spinner and a genre spinner,
 * and opens a tapped series in the hosting CatchupTvActivity. Creating the view starts a
 * background download of series data and starts loader 0 on the activity's loader manager.
 * onCreateLoader turns the current spinner choices into a query on the series content URI. While
 * resumed, three content observers watch the series, channel and genre URIs. Series changes and
 * any spinner selection restart loader 0, while channel and genre changes re-query and refill the
 * matching spinner.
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
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.CatchupTvActivity;
import tv.norvator.app.adapters.CatchupSeriesProgramsListAdapter;
import tv.norvator.app.adapters.SimpleSpinnerAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupTvSeriesFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private CatchupSeriesProgramsListAdapter mSeriesAdapter;
	private GridView mSeriesGrid;
	private IcsSpinner mSpinnerGenres;
	private IcsSpinner mSpinnerChannels;
	private SimpleSpinnerAdapter mChannelsAdapter;
	private SimpleSpinnerAdapter mGenresAdapter;

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructed it,
	 * and the observers below deliver onChange there.
	 */
	private final Handler mHandler = new Handler();
	private View mRoot;
	
	/**
	 * Restarting forces onCreateLoader to run again, so new series rows are queried with the
	 * spinner filters as they stand at that moment.
	 */
	private final ContentObserver mSeriesDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, CatchupTvSeriesFragment.this);
		}
	};
	
	private final ContentObserver mChannelsDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			updateChannelsModel();
		}
	};
	
	private final ContentObserver mGenresDataObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			updateGenresModel();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.catchup_tv_series_fragment_t, container, false);
		
		mSpinnerGenres = (IcsSpinner) mRoot.findViewById(R.id.spinnerGenres);
		mSpinnerChannels = (IcsSpinner) mRoot.findViewById(R.id.spinnerChannels);	
		mSeriesGrid = (GridView) mRoot.findViewById(R.id.gridView);
		
		mSeriesAdapter = new CatchupSeriesProgramsListAdapter(getSherlockActivity(), null, true);
		mSeriesGrid.setAdapter(mSeriesAdapter);
		mSeriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The series id comes from the ViewHolder tag the adapter attaches to each cell,
				// not from the grid's row id; in any other host activity the tap is ignored.
				int seriesId = ((CatchupSeriesProgramsListAdapter.ViewHolder)view.getTag()).seriesId;
				if(getSherlockActivity() instanceof CatchupTvActivity){
					CatchupTvActivity h = (CatchupTvActivity) getSherlockActivity();
					h.showProgramDetails(seriesId);
				}
			}
		});
		
		// Results do not come back here directly; they show up once the series URI changes and the
		// series observer restarts the loader.
		loadSeries();
		getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so both spinner adapters and listeners are rebuilt each time, and
		// each spinner holds only its "all" entry until the provider data is read.
		initSpinnerData();
		
		// Descendant notification is on, so changes below these URIs also trigger; onPause removes
		// all three, so no callback reaches a paused fragment.
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_SERIES_URI, true, mSeriesDataObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_CHANNELS_URI, true, mChannelsDataObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_GENRES_URI, true, mGenresDataObserver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mSeriesDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mChannelsDataObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mGenresDataObserver);
	}

	private void initSpinnerData() {
		List<String> genres = new LinkedList<String>();
		genres.add(getString(R.string.all_genres));
		mGenresAdapter = new SimpleSpinnerAdapter(getSherlockActivity(), -1, genres);
		
		List<String> channels = new LinkedList<String>();
		channels.add(getString(R.string.all_channels));		
		mChannelsAdapter = new SimpleSpinnerAdapter(getSherlockActivity(), -1, channels);
		
		mSpinnerGenres.setAdapter(mGenresAdapter);
		mSpinnerChannels.setAdapter(mChannelsAdapter);
		
		// Any selection, including the "all" entry at position 0, restarts the loader;
		// onCreateLoader reads both spinners itself, so the two listeners share one query path.
		mSpinnerChannels.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
			
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {				
				getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, CatchupTvSeriesFragment.this);				
			}
		});
		
		mSpinnerGenres.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
			
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {				
				getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, CatchupTvSeriesFragment.this);
			}
		});
		
		updateGenresModel();
		updateChannelsModel();
	}
	
	/**
	 * Builds the list as the "all" entry followed by one genreName per row, e.g. rows "Drama" and
	 * "Comedy" give "all, Drama, Comedy". A null or empty cursor leaves the adapter unchanged, and
	 * the cursor is closed whenever it exists.
	 */
	private void updateGenresModel() {
		Cursor c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_GENRES_URI, null, null, null, null);
		if(c!=null && c.getCount() >0){
			List<String> genres = new LinkedList<String>();
			genres.add(getString(R.string.all_genres));
			for (int i=0; i<c.getCount(); i++) {
				c.moveToPosition(i);
				
				genres.add(c.getString(c.getColumnIndex("genreName")));
			}

			mGenresAdapter.clear();
			for (int i = 0; i < genres.size(); i++) {
				mGenresAdapter.add(genres.get(i));			
			}

			mGenresAdapter.notifyDataSetChanged();		
		}
		if (c != null) {
			c.close();
		}
	}

	private void updateChannelsModel() {
		Cursor c = getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
		if(c!=null && c.getCount() >0){
			List<String> channels = new LinkedList<String>();
			channels.add(getString(R.string.all_channels));
			for (int i=0; i<c.getCount(); i++) {
				c.moveToPosition(i);
				
				channels.add(c.getString(c.getColumnIndex("name")));
			}
		
			mChannelsAdapter.clear();
			for (int i = 0; i < channels.size(); i++) {
				mChannelsAdapter.add(channels.get(i));			
			}

			mChannelsAdapter.notifyDataSetChanged();
		}
		if (c != null) {
			c.close();
		}
	}
	
	private void loadSeries() {
		Intent intent = new Intent(getSherlockActivity(), DataDownloaderService.class);
		intent.putExtra("getCatchupSeries", true);
		getSherlockActivity().startService(intent);
	}

	/**
	 * Position 0 in each spinner is the "all" entry and adds no condition. Channel "X" alone gives
	 * " channelName like ? " with args ["X"]; adding genre "Y" gives " channelName like ?  AND
	 * categories like ? " with ["X","Y"]. With neither chosen, the selection string and the args
	 * array are both empty.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		StringBuffer selection = new StringBuffer();
		String[] selectionArgs;
		List<String> args1 = new LinkedList<String>();
		
		if (mSpinnerChannels.getSelectedItemPosition() > 0) {
			selection.append(" channelName like ? ");
			args1.add(""+mSpinnerChannels.getSelectedItem());
		}
		if (mSpinnerGenres.getSelectedItemPosition() > 0) {
			// AND is written only when the channel clause already exists, which is exactly when
			// args1 is non-empty.
			if (args1.size() > 0)
				selection.append(" AND ");
			
			selection.append(" categories like ? ");
			args1.add(""+mSpinnerGenres.getSelectedItem());
		}
		
		selectionArgs = args1.toArray(new String[args1.size()]);
		
		CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(), CatchupDataAccess.CONTENT_SERIES_URI, null, selection.toString(), selectionArgs, null);
		return cursorLoader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the previous cursor open, because the CursorLoader owns and closes the
		// cursors it delivers.
		mSeriesAdapter.swapCursor(cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
