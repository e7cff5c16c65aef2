/*
 * Base for fragments that list VOD movies. It loads every row of the VOD movies content URI
 * through a CursorLoader and hands the cursor to the adapter that a subclass assigns to
 * mMoviesAdapter. Subclasses call initFragment to start loading. While the fragment is resumed,
 * any change under that URI restarts the loader, so the adapter is refilled with fresh rows. It
 * also stores the menu type chosen for the list.
 */
package tv.norvator.app.fragments;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import tv.norvator.app.adapters.AbstractVodMoviesAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.vod.VodMenuType;

public abstract class AbstractVodMoviesFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Both observers post onChange through this handler, so reloads run on the thread that created
     * the fragment.
     */
    private final Handler mHandler = new Handler();
    private final ContentObserver mVodDataObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateMoviesList();
        }
    };

    protected AQuery mAQ;
    protected AbsListView mMoviesList;
    protected AbstractVodMoviesAdapter mMoviesAdapter;

    protected final ContentObserver mVodFavDataObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    };

    private VodMenuType mMenuType;

    /**
     * Id 4 is also used by updateMoviesList. Because the activity's loader manager is used, the id
     * must not clash with loaders of other fragments in the same activity. initLoader reuses a
     * loader that already exists under this id instead of querying again.
     */
    protected void initFragment() {
        getSherlockActivity().getSupportLoaderManager().initLoader(
                4, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so changes are tracked only while the fragment is
        // resumed; true also matches URIs nested below the movies URI.
        getSherlockActivity().getContentResolver().registerContentObserver(
                VodContentProvider.CONTENT_VOD_MOVIES_URI, true, mVodDataObserver);
    }


    @Override
    public void onPause() {
        super.onPause();
        getSherlockActivity().getContentResolver().unregisterContentObserver(
                mVodDataObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getSherlockActivity(), VodContentProvider.CONTENT_VOD_MOVIES_URI,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        cursor.getCount();
        // The cursor is not kept if no subclass has set the adapter yet.
        if (mMoviesAdapter != null) {
            mMoviesAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mMoviesAdapter.swapCursor(null);
    }

    public void updateMoviesList() {
        // A detached fragment has no activity, so the restart is skipped in that case.
        if (getSherlockActivity() != null) {
            getSherlockActivity()
                    .getSupportLoaderManager()
                    .restartLoader(4, null,
                            this);
        }
    }

    public void setGenreFilter(String selectedValue) {
        mMenuType = VodMenuType.Genre;
    }

    public void setVodMenuType(VodMenuType menuType) {
        mMenuType = menuType;
    }

    public VodMenuType getVodMenuType() {
        return mMenuType;
    }
}
