/*
 * Lists catch-up series for the channel chosen in the spinner. The spinner is filled with channel
 * names read at once from CONTENT_CHANNELS_URI, and the loader queries CONTENT_SERIES_URI filtered
 * on channelName. Each spinner change restarts the loader and asks DataDownloaderService to fetch
 * programs for that channel name. A tap opens CatchupProgramDetailsActivity with the row's series
 * id.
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

public class CatchupChannelSeriesListFragment extends AbstractCatchupProgramsListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model and adapter are created before super.onCreateView, which attaches the adapter
        // to the spinner.
        mSpinnerModel = new LinkedList();
        mSpinnerAdapter = new SimpleSpinnerAdapter(getSherlockActivity(), -1, mSpinnerModel);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onSpinnerItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
        // Restarting makes onCreateLoader run again with the new selection, while the service is
        // asked to fetch programs for the chosen channel.
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);
        Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
        i.putExtra("getCatchupProgramForChannel", true);
        i.putExtra("DATA", mSpinner.getSelectedItem().toString());
        getSherlockActivity().startService(i);
    }

    @Override
    protected void initSpiner() {
        // The cursor is read synchronously and walked in its own order, adding each row's name
        // column; it is closed after the adapter has been notified.
        Cursor c =  getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            mSpinnerModel.add(c.getString(c.getColumnIndex("name")));
        }
        mSpinnerAdapter.notifyDataSetChanged();
        c.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String channelName = "";
        if (mSpinner.getSelectedItem() != null) {
            channelName = mSpinner.getSelectedItem().toString();
        }

        // The channel name is bound to the selection placeholder as an argument instead of being
        // built into the SQL text.
        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
                CatchupDataAccess.CONTENT_SERIES_URI, null, "channelName =? ", new String[]{channelName}, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        cursor.getCount();
        // Setting the series URI as the notification URI lets changes there make the loader
        // reload.
        cursor.setNotificationUri(getSherlockActivity().getContentResolver(), CatchupDataAccess.CONTENT_SERIES_URI);
        mProgramAdapter.swapCursor(cursor);

    }

    @Override
    protected void onItemSelected(View view, int position) {
        Intent i = new Intent(getSherlockActivity(), CatchupProgramDetailsActivity.class);
        // The series id comes from the tapped row's ViewHolder tag, not from the position.
        i.putExtra("seriesId", ((CatchupSeriesProgramsListAdapter.ViewHolder)view.getTag()).seriesId );
        getSherlockActivity().startActivity(i);
    }
}
