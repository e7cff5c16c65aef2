/*
 * Shows the user's VOD bookmarks in a ViewPager, loading them in two steps. onCreateLoader first
 * queries the favourites URI on the calling thread for the bookmarked vodIds, then builds a
 * CursorLoader over the movie-details URI limited to those ids with an IN clause. While resumed, a
 * change to either URI restarts the loader, which repeats both steps, and each resume also asks
 * DataDownloaderService for the favourites list. Bitmaps arriving by local broadcast are cached in
 * mModel, which is shared with the adapter. A long press opens an action mode whose menu item
 * sends the selected id to the service.
 */
package tv.norvator.app.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.BookmarksVodAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.listeners.BookmarksClickListener;
import tv.norvator.app.misc.PermissionManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.receivers.ImageBroadcastReceiver;
import tv.norvator.app.services.DataDownloaderService;

public class BookmarksVodFragment extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ImageCallback, BookmarksClickListener {

    /**
     * Set by onLongBookmarkClick and read by the action mode when its menu item is clicked.
     */
    private String mSelectedBookmarkId;

    private ImageBroadcastReceiver mImageReceiver;

    private View mRoot;

    /**
     * Image cache keyed by request string. The same map instance is given to the adapter, so
     * entries added in handleImage are visible to it.
     */
    private Map<String, Bitmap> mModel;

    private BookmarksVodAdapter mAdapter;

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    /**
     * Loader id on the activity's loader manager; it must differ from the ids of other fragments'
     * loaders in the same activity.
     */
    private final int BOOKMARKS_VOD_ID = 1600;


    private final Handler mHandler = new Handler();
    private final ContentObserver mVodBookmarksDataObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A restart runs onCreateLoader again, which reads the favourite ids afresh, so added
            // or removed bookmarks change the IN list itself, not only the rows.
            getSherlockActivity().getSupportLoaderManager().restartLoader(BOOKMARKS_VOD_ID, null, BookmarksVodFragment.this);
        }
    };


    private final ContentObserver mVodMovieDetailsDataObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A change to movie details takes the same full reload path as a change to the
            // bookmarks.
            getSherlockActivity().getSupportLoaderManager().restartLoader(BOOKMARKS_VOD_ID, null, BookmarksVodFragment.this);
        }
    };

    private final com.actionbarsherlock.view.ActionMode.Callback mActionModeCallback = new com.actionbarsherlock.view.ActionMode.Callback() {


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_fav_channels, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.menu_fav:
                    // Without the SetVodBookmark permission nothing is sent and the action mode
                    // stays open.
                    if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.SetVodBookmark)) {
                        Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
                        i.putExtra("updateFavVod", true);
                        i.putExtra("vodId", mSelectedBookmarkId);
                        // The stored id is sent with addToFav false. Any resulting change to the
                        // favourites URI is picked up by mVodBookmarksDataObserver while the
                        // fragment is resumed.
                        i.putExtra("addToFav", false);
                        getSherlockActivity().startService(i);
                        mode.finish();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every item click, including ids not handled here.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.view_pager_fragment, container, false);

        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
        // The tab indicator is hidden but is still bound to the pager below.
        mIndicator.setVisibility(View.GONE);


        mModel = new HashMap<>();
        mAdapter = new BookmarksVodAdapter(getSherlockActivity(), mModel, this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        // initLoader reuses a loader that already exists under this id when the view is recreated;
        // otherwise it calls onCreateLoader.
        getSherlockActivity().getSupportLoaderManager().initLoader(
                BOOKMARKS_VOD_ID, null, this);

        // Created here but registered only in onResume; the images it receives are delivered to
        // handleImage.
        mImageReceiver = new ImageBroadcastReceiver(this);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts with this action reach the receiver, which is registered and
        // unregistered in step with onResume and onPause.
        IntentFilter filter = new IntentFilter("tv.norvator.app.networking");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);
        getSherlockActivity().getContentResolver().registerContentObserver(
                VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, true, mVodBookmarksDataObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(
                VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, true, mVodMovieDetailsDataObserver);

        // Runs after both observers are registered, so changes to the favourites URI during this
        // refresh can trigger a reload.
        startLoadingVodBookmarks();
    }

    @Override
    public void onPause() {
        super.onPause();
        getSherlockActivity().getContentResolver().unregisterContentObserver(
                mVodBookmarksDataObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(
                mVodMovieDetailsDataObserver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(
                mImageReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int cursorId, Bundle args) {

        // The favourites query runs here, before the loader starts. Example: vodIds a, b and c
        // give the selection vodId IN (?,?,?) with the args a, b and c.
        String[] selectionArgs = getVodFavIds();
        return new CursorLoader(getSherlockActivity(),
                VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId IN (" + makePlaceholders(selectionArgs.length) + ")", selectionArgs, null);
    }

    private String[] getVodFavIds() {

        // Returned when the favourites query finds no rows or throws. It holds one argument to
        // match the single placeholder that makePlaceholders always emits.
        String[] selectionArgs = {""};
        Cursor c = null;
        try {
            c = getSherlockActivity().getContentResolver().query(
                    VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null, null, null);

            if (c.moveToFirst()) {
                selectionArgs = new String[c.getCount()];

                // The cursor position serves as the array index: row 0 fills slot 0, and each
                // moveToNext fills the next slot, up to getCount() - 1.
                selectionArgs[c.getPosition()] = c.getString(c.getColumnIndex("vodId"));
                while (c.moveToNext()) {
                    selectionArgs[c.getPosition()] = c.getString(c.getColumnIndex("vodId"));
                }

            }
        } catch (Exception e) {
            // Any failure, including a null cursor from the query, is logged, and the array built
            // so far or the default is returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                // Closed on every path, since only the copied ids are needed after this method.
                c.close();
            }
        }

        return selectionArgs;
    }

    /**
     * Builds the comma-separated ? list for the IN clause. A len of 3 gives ?,?,? and a len of 0
     * or 1 gives a single ?.
     */
    private String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {


        // A null cursor or a detached fragment leaves the adapter unchanged.
        if (cursor == null || getSherlockActivity() == null) {
            return;
        }


        // Ties the cursor to the details URI, so a notification there makes the CursorLoader query
        // again.
        cursor.setNotificationUri(getSherlockActivity().getContentResolver(), VodContentProvider.CONTENT_VOD_MOVIE_DETAILS);
        mAdapter.swapVodCursor(cursor);

        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
            }
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void handleImage(String requestString, Bitmap bitmap) {
        // Each request string is stored once. Later bitmaps for the same key are ignored and do
        // not refresh the list.
        if(!mModel.containsKey(requestString)) {
            mModel.put(requestString, bitmap);
            mAdapter.refreshVodList();
        }

    }

    @Override
    public void onBookmarkClick(String vodId, String broadcasterId) {

        // On tablets the landing page opens with extCallForDetails and the current activity is
        // finished; on phones the details activity opens on top of the current one.
        if (SystemHelper.isTablet(getSherlockActivity())) {
            Intent i = new Intent(getSherlockActivity(), VodLandingPageActivity.class);
            i.putExtra("vodId", vodId);
            i.putExtra("extCallForDetails", true);
            startActivity(i);
            getSherlockActivity().finish();
        } else {
            Intent i = new Intent(getSherlockActivity(), VodDetailsActivity.class);
            i.putExtra(VodDetailsActivity.VOD_ID, vodId);
            startActivity(i);

        }
    }

    @Override
    public void onLongBookmarkClick(String bookmarkId) {
        // The id must be stored before startActionMode, because the callback reads it when the
        // menu item is clicked.
        mSelectedBookmarkId = bookmarkId;
        getSherlockActivity().invalidateOptionsMenu();
        getSherlockActivity().startActionMode(mActionModeCallback);
    }



    private void startLoadingVodBookmarks() {
        // The service is started with only the getVodFavouritesList flag set on the intent.
        Intent intent = new Intent(getSherlockActivity(), DataDownloaderService.class);
        intent.putExtra("getVodFavouritesList", true);
        getSherlockActivity().startService(intent);
    }


}
