/*
 * Lists catch-up genres from a CursorLoader on the genres content URI and keeps the list current.
 * onCreateView starts loader 0, a content observer registered only while the fragment is resumed
 * restarts that loader on every change to the URI, and onLoadFinished swaps each new cursor into
 * the adapter. Tapping a row reads the genre name from the row's view holder and opens the
 * programs activity filtered by it.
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

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.CatchupProgramsListActivity;
import tv.norvator.app.adapters.smartphone.CatchupGenresListAdapter;
import tv.norvator.app.data.CatchupDataAccess;

/**
 * Catch-up genres with their program counts. Tapping a genre opens its programs.
 */
public class CatchupGenresListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mGenresList;
    /**
     * Declared above mGenresDataObserver, whose initializer uses it.
     */
    private final Handler mHandler = new Handler();
    private CatchupGenresListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_fragment, container, false);
        mGenresList = (ListView) view.findViewById(R.id.listView);
        // No cursor yet; rows appear once the loader delivers its first result.
        mAdapter = new CatchupGenresListAdapter(getSherlockActivity(), null, true);
        mGenresList.setAdapter(mAdapter);
        mGenresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getSherlockActivity(), CatchupProgramsListActivity.class);
                // The genre name comes from the ViewHolder that the adapter stored as the row
                // view's tag.
                i.putExtra(CatchupProgramsListActivity.GENRE_NAME, ((CatchupGenresListAdapter.ViewHolder) view.getTag()).genreName);
                startActivity(i);
            }
        });

        // Registered with the activity's loader manager under id 0, so an existing loader with
        // that id is reused rather than re-queried.
        getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);

        return view;
    }

    /**
     * Change notifications are posted through mHandler, which ties the restart below to the thread
     * that created the fragment.
     */
    private final ContentObserver mGenresDataObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // restartLoader discards the running query and starts a fresh one on the genres URI.
            getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, CatchupGenresListFragment.this);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Descendant URIs count as changes too. Registration is paired with onPause, so changes
        // made while the fragment is not resumed do not restart the loader.
        getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_GENRES_URI, true, mGenresDataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getSherlockActivity().getContentResolver().unregisterContentObserver(mGenresDataObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getSherlockActivity(), CatchupDataAccess.CONTENT_GENRES_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter takes the new cursor and redraws the genre rows from it.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }
}
