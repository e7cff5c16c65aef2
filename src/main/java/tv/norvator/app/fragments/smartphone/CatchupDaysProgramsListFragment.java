/*
 * Lists catch-up programs that aired on the day chosen in the spinner. The spinner is filled with
 * long date values from CONTENT_DAYS_URI, and the loader queries CONTENT_PROGRAMS_URI for rows
 * whose airdate equals the selected value written as text. Spinner changes restart the loader and
 * start DataDownloaderService with that date. After the base view is built, the program adapter is
 * replaced with one created with an extra true argument and the click listener is set again; a tap
 * opens details with the row's programId.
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
import android.widget.AdapterView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

import java.util.LinkedList;

import tv.norvator.app.activities.smartphone.CatchupProgramDetailsActivity;
import tv.norvator.app.adapters.CatchupSeriesProgramsListAdapter;
import tv.norvator.app.adapters.smartphone.CatchupDateListAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.services.DataDownloaderService;

public class CatchupDaysProgramsListFragment extends AbstractCatchupProgramsListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model and adapter are set before super.onCreateView, which attaches the adapter to
        // the spinner.
        mSpinnerModel = new LinkedList();
        mSpinnerAdapter = new CatchupDateListAdapter(getSherlockActivity(), -1, mSpinnerModel);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // This replaces the adapter that super.onCreateView installed, so later cursors go to this
        // one.
        mProgramAdapter = new CatchupSeriesProgramsListAdapter(getSherlockActivity(), null, true, true);
        mProgramsList.setAdapter(mProgramAdapter);
        mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(view, position);
            }
        });

        return v;
    }


    @Override
    protected void onSpinnerItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);
        Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
        i.putExtra("getCatchupProgramForDay", true);
        // The spinner returns an Object, so it is cast to Long to send the selected date.
        i.putExtra("DATA", (Long)mSpinner.getSelectedItem());
        getSherlockActivity().startService(i);
    }

    @Override
    protected void initSpiner() {
        Cursor c =  getSherlockActivity().getContentResolver().query(CatchupDataAccess.CONTENT_DAYS_URI, null, null, null, null);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            // The date column is read as a long, so spinner items are Long objects that the other
            // methods cast back.
            mSpinnerModel.add(c.getLong(c.getColumnIndex("date")));
        }

        mSpinnerAdapter.notifyDataSetChanged();
        c.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Without a selection, -1 is bound, so only rows with that airdate could match.
        long date = -1;
        if (mSpinner.getSelectedItem() != null) {
            date = (Long) mSpinner.getSelectedItem();
        }

        // The date is turned into decimal text for the argument; for example, 42 becomes "42".
        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
                CatchupDataAccess.CONTENT_PROGRAMS_URI, null, "airdate =? ", new String[]{date+""}, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The programs URI is the notification URI, so changes there make the loader reload.
        cursor.setNotificationUri(getSherlockActivity().getContentResolver(), CatchupDataAccess.CONTENT_PROGRAMS_URI);
        mProgramAdapter.swapCursor(cursor);
    }

    @Override
    protected void onItemSelected(View view, int position) {
        Intent i = new Intent(getSherlockActivity(), CatchupProgramDetailsActivity.class);
        // The program id is taken from the tapped row's ViewHolder tag.
        i.putExtra("programId", ((CatchupSeriesProgramsListAdapter.ViewHolder)view.getTag()).programId );
        getSherlockActivity().startActivity(i);
    }
}
