/*
 * Lists series for one genre. The spinner is filled from the genres table. Choosing a genre
 * restarts the series loader filtered on that genre and asks DataDownloaderService to fetch
 * programs for it. Tapping a row opens program details with that row's seriesId. Layout, list and
 * click wiring come from AbstractCatchupProgramsListFragment, which calls back into the hooks
 * overridden here.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

import java.util.LinkedList;

import tv.norvator.app.activities.smartphone.CatchupProgramDetailsActivity;
import tv.norvator.app.adapters.CatchupSeriesProgramsListAdapter;
import tv.norvator.app.adapters.SimpleSpinnerAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupGenresSeriesListFragment extends
		AbstractCatchupProgramsListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The model and adapter are built before delegating to super.onCreateView, so they already
		// exist while it runs.
		mSpinnerModel = new LinkedList<String>();
		mSpinnerAdapter = new SimpleSpinnerAdapter(getSherlockActivity(),
				-1, mSpinnerModel);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onSpinnerItemSelected(IcsAdapterView<?> parent, View view,
			int position, long id) {
		// Restarting makes onCreateLoader read the newly selected genre; the service request then
		// names the same genre.
		getSherlockActivity().getSupportLoaderManager().restartLoader(
				0, null, this);
		Intent i = new Intent(getSherlockActivity(),
				DataDownloaderService.class);
		i.putExtra("getCatchupProgramForCategory", true);
		i.putExtra("DATA", mSpinner.getSelectedItem().toString());
		getSherlockActivity().startService(i);

	}

	@Override
	protected void initSpiner() {
		Cursor c = getSherlockActivity().getContentResolver().query(
				CatchupDataAccess.CONTENT_GENRES_URI, null, null, null, null);
		// Adds each row's genreName, in cursor order, to the list the adapter was built with, then
		// notifies the adapter.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			mSpinnerModel.add(c.getString(c.getColumnIndex("genreName")));
		}
		mSpinnerAdapter.notifyDataSetChanged();
		c.close();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With nothing selected, the filter becomes categories = "", which matches only rows whose
		// categories value is empty.
		String channelName = "";
		if (mSpinner.getSelectedItem() != null) {
			channelName = mSpinner.getSelectedItem().toString();
		}
		CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
				CatchupDataAccess.CONTENT_SERIES_URI, null, "categories =? ",
				new String[] { channelName }, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Registers the series URI on the cursor, so a change notified there makes the loader
		// reload the list.
		cursor.setNotificationUri(getSherlockActivity().getContentResolver(),
				CatchupDataAccess.CONTENT_SERIES_URI);
		mProgramAdapter.swapCursor(cursor);
	}

	@Override
	protected void onItemSelected(View view, int position) {
		Intent i = new Intent(getSherlockActivity(),
				CatchupProgramDetailsActivity.class);
		i.putExtra("seriesId",
				((CatchupSeriesProgramsListAdapter.ViewHolder) view.getTag()).seriesId);
		getSherlockActivity().startActivity(i);
	}

}
