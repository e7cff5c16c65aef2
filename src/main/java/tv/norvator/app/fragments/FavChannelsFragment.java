/*
 * Shows favourite TV channels in a ViewPager. A CursorLoader reads the channel rows whose
 * channelFavourite is 1 and swaps them into the adapter. For each loaded channel without a cached
 * bitmap it starts a service to load the channel image. The images come back by local broadcast to
 * handleImage, which caches them in mModel, the map shared with the adapter, and refreshes the
 * list. A tap opens the channel's guide or programs screen, and a long press opens an action mode
 * whose menu item calls FavouriteManager.updateFavChannels with false for that channel.
 */
package tv.norvator.app.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.adapters.FavChannelsAdapter;
import tv.norvator.app.data.EpgDataAccess;
import app.norvator.tv.online.listeners.FavChannelsClickListener;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.receivers.ImageBroadcastReceiver;

public class FavChannelsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, ImageCallback, FavChannelsClickListener {

    /**
     * Set by onLongChannelClick before the action mode starts and read when its menu item is
     * clicked.
     */
    private String mSelectedChannelName;

    /**
     * Holds the running action mode from onLongChannelClick until onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode mActionMode;

    private ImageBroadcastReceiver mImageReceiver;

    private View mRoot;

    /**
     * Bitmaps keyed by the request string of the image broadcast. onLoadFinished looks channels up
     * by channelName in this same map to decide whether to request an image.
     */
    private Map<String, Bitmap> mModel;

    private FavChannelsAdapter mAdapter;

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    /**
     * Loader id on the activity's loader manager; it must differ from the ids used by other
     * fragments in the same activity.
     */
    private final int LOADER_TV_ID = 601;

    private final com.actionbarsherlock.view.ActionMode.Callback mActionModeCallback = new com.actionbarsherlock.view.ActionMode.Callback() {


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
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
                    FavouriteManager.updateFavChannels(getSherlockActivity(), false, mSelectedChannelName);
                    // finish closes the action mode, which leads to onDestroyActionMode clearing
                    // mActionMode.
                    mode.finish();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.view_pager_fragment, container, false);

        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.GONE);


        mModel = new HashMap<String, Bitmap>();
        mAdapter = new FavChannelsAdapter(getSherlockActivity(), mModel, this);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        getSherlockActivity().getSupportLoaderManager().initLoader(
                LOADER_TV_ID, null, this);

        mImageReceiver = new ImageBroadcastReceiver(this);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("tv.norvator.app.networking");
        // Image broadcasts are received only while resumed; none reach handleImage while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(
                mImageReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int cursorId, Bundle args) {
        CursorLoader loader = null;
        // Only LOADER_TV_ID is handled; any other id returns a null loader.
        switch (cursorId) {
            case LOADER_TV_ID:
                loader = new CursorLoader(getSherlockActivity(),
                        EpgDataAccess.CONTENT_CHANNELS_URI, null, "channelFavourite = ?", new String[]{"1"}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_TV_ID:
                if (cursor == null || getSherlockActivity() == null) {
                    return;
                }

                // The cursor watches the favourite-channels URI rather than the URI it was queried
                // from, so notifications on CONTENT_CHANNELS_FAV_URI make the loader query again.
                cursor.setNotificationUri(getSherlockActivity().getContentResolver(), EpgDataAccess.CONTENT_CHANNELS_FAV_URI);
                mAdapter.swapTvCursor(cursor);

                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
                        // Example: if channels A and B load and mModel already holds A, only B
                        // gets an image request, and A's cached bitmap is reused.
                        if(!mModel.containsKey(channelName)) {
                            Utils.runServiceToLoadChannelImage(getSherlockActivity(), channelName);
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void handleImage(String requestString, Bitmap bitmap) {
        // Each key is stored once. A repeated bitmap for the same request string is ignored and
        // does not refresh the list.
        if(!mModel.containsKey(requestString)) {
            mModel.put(requestString, bitmap);
            mAdapter.refreshTvList();
        }

    }

    @Override
    public void onChannelClick(String channelName) {

        // Tablets open the TV guide for the channel and finish the current activity; phones open
        // ProgramsActivity on top of it.
        if (SystemHelper.isTablet(getSherlockActivity())) {
            Intent i = new Intent(getSherlockActivity(), TvGuideActivity.class);
            i.putExtra("channelName", channelName);
            startActivity(i);
            getSherlockActivity().finish();
        } else {
            Intent i = new Intent(getSherlockActivity(), ProgramsActivity.class);
            i.putExtra("channelName", channelName);
            startActivity(i);
        }
    }

    @Override
    public void onLongChannelClick(String channelName) {
        mSelectedChannelName = channelName;
        getSherlockActivity().invalidateOptionsMenu();
        mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
    }
}
