/*
 * Shows a list of catch-up channels with their images; tapping one opens
 * CatchupProgramsListActivity for that channel name. A loader over CONTENT_CHANNELS_URI fills the
 * adapter, and onLoadFinished asks Utils to load an image for each channel whose image URL is not
 * yet a key in mImagesMap. Images arrive as local broadcasts handled by mImageReceiver, which
 * stores each bitmap in the map shared with the adapter and refreshes the list. While the fragment
 * is resumed, a content observer on the channels URI restarts the loader and the receiver is
 * registered; both are removed in onPause.
 */
package tv.norvator.app.fragments.smartphone;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.CatchupProgramsListActivity;
import tv.norvator.app.adapters.smartphone.CatchupChannelsListAdapter;
import tv.norvator.app.data.CatchupDataAccess;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.receivers.ImageBroadcastReceiver;

public class CatchupChannelsListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private ListView mChannelsList;
    /**
     * The Handler is bound to the thread that builds the fragment, and the observer posts onChange
     * through it.
     */
    private final Handler mHandler = new Handler();

    private ImageBroadcastReceiver mImageReceiver;
    private CatchupChannelsListAdapter mAdapter;
    /**
     * This map is shared with the adapter and keyed by each image's request string; onLoadFinished
     * looks keys up through Utils.getUrlToImageForChannel, so a channel is skipped only when both
     * give the same string. The map is created again with each view, so images are requested again
     * after the view is rebuilt.
     */
    private Map<String, Bitmap> mImagesMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_fragment, container, false);
        mChannelsList = (ListView) view.findViewById(R.id.listView);
        mImagesMap = new HashMap<String, Bitmap>();

        mAdapter = new CatchupChannelsListAdapter(getSherlockActivity(), null, true, mImagesMap);
        mChannelsList.setAdapter(mAdapter);
        mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getSherlockActivity(), CatchupProgramsListActivity.class);
                i.putExtra("channelName", ((CatchupChannelsListAdapter.ViewHolder) view.getTag()).objectName.toString());
                startActivity(i);
            }
        });

        // Each image stored from the broadcast triggers a full list refresh so that rows can pick
        // up the new bitmap.
        mImageReceiver = new ImageBroadcastReceiver( new ImageCallback() {
            @Override
            public void handleImage(String requestString, Bitmap bitmap) {
                mImagesMap.put(requestString, bitmap);
                mAdapter.notifyDataSetChanged();
            }
        });

        getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);

        return view;
    }


    /**
     * Field initializers run in declaration order, so mHandler is already set when this observer
     * is built.
     */
    private final ContentObserver mChannelsDataObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Restarting the loader runs the channels query again instead of reusing the old
            // result.
            getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, CatchupChannelsListFragment.this);
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Passing true also reports changes on URIs below the channels URI.
        getSherlockActivity().getContentResolver().registerContentObserver(CatchupDataAccess.CONTENT_CHANNELS_URI, true, mChannelsDataObserver);
        IntentFilter filter = new IntentFilter("tv.norvator.app.networking");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, filter);
    }


    @Override
    public void onPause() {
        super.onPause();

        // These removals pair with the registrations in onResume, so neither callback runs while
        // the fragment is paused.
        getSherlockActivity().getContentResolver().unregisterContentObserver(mChannelsDataObserver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
                CatchupDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row's channel name is checked against the map; a channel whose image is still on
        // its way has no key yet, so a reload before the image arrives requests it again.
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            String channelName = cursor.getString(cursor.getColumnIndex("name"));
            if(!mImagesMap.containsKey(Utils.getUrlToImageForChannel(channelName))) {
                Utils.runServiceToLoadChannelImage(getSherlockActivity(), channelName);
            }
        }
        // swapCursor does not close the old cursor, which the CursorLoader owns.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }
}
