/*
 * Lists the user's reminders from the EPG content provider and lets the user open or delete them.
 * A CursorLoader queries the reminders-with-details URI. On each load, the fragment starts a
 * channel image download for every row and swaps the cursor into RemindersAdapter. Downloaded
 * bitmaps arrive through a local broadcast handled by ImageBroadcastReceiver, are stored in
 * mChannelImages (the map passed to the adapter), and trigger a redraw. A long press copies the
 * row's reminder fields into this fragment and opens an action mode whose delete item sends them
 * to DataDownloaderService. A tap opens the program in the TV guide on tablets or in program
 * details on phones.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.adapters.RemindersAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.misc.PermissionManager;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.receivers.ImageBroadcastReceiver;
import tv.norvator.app.services.DataDownloaderService;

public class RemindersFragment extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ImageCallback {

    /**
     * Together with the fields below it, holds the reminder picked by the last long press. They
     * are set before the action mode starts and read when its delete item is clicked.
     */
    private String mProgramLocId;
    private RemindersAdapter mAdapter;

    private ListView mListView;
    private View mRoot;

    private ActionMode mActionMode;

    private String mProgramTitle;
    private String mChannelName;
    private String mRemindedLookId;
    private long mStationId;

    private ImageBroadcastReceiver mImageReceiver;
    /**
     * Keyed by the request string received in handleImage. The same map instance is passed to
     * RemindersAdapter in onCreateView.
     */
    private Map<String, Bitmap> mChannelImages;


	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.reminder_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			switch (item.getItemId()) {

			case R.id.menu_reminder:

				// Without the SetReminder permission the click does nothing and the action mode
				// stays open. Otherwise removeReminder true and add false ask the service to
				// delete the reminder described by the selected fields, and the mode is closed.
				if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.SetReminder)) {
					Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
					i.putExtra("removeReminder", true);
					i.putExtra("channelName", mChannelName);
					i.putExtra("programTitle", mProgramTitle);
					i.putExtra("locId", mProgramLocId);
					i.putExtra("lookupId", mRemindedLookId);
					i.putExtra("statiomId", mStationId);
					i.putExtra("add", false);
					getSherlockActivity().startService(i);
					mode.finish();
				}
				break;
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the lookup id marks that no reminder is selected once the mode ends,
			// whether through delete, back, or a new long press.
			mActionMode = null;
			mRemindedLookId = null;
		}

	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.list_view_fragment, container, false);
        mListView = (ListView) mRoot.findViewById(R.id.listView);

        mChannelImages = new HashMap<String, Bitmap>();
        mAdapter = new RemindersAdapter(getSherlockActivity(), null, true, mChannelImages);
        mListView.setAdapter(mAdapter);

        TextView empty = (TextView) mRoot.findViewById(android.R.id.empty);
        empty.setText(R.string.empty_notifications);
        mListView.setEmptyView(empty);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // Only one action mode is kept: an open one is finished before the new selection
                // is read and a new mode is started.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                // Row data comes from the ViewHolder that RemindersAdapter stores as each row
                // view's tag. The title is read from that holder's TextView.
                mRemindedLookId = ((RemindersAdapter.ViewHolder) view.getTag()).mReminderLookId;
                mChannelName = ((RemindersAdapter.ViewHolder) view.getTag()).mChannelName;
                mProgramLocId = ((RemindersAdapter.ViewHolder) view.getTag()).mProgramLocId;
                mStationId = ((RemindersAdapter.ViewHolder) view.getTag()).mStationId;
                mProgramTitle = ((RemindersAdapter.ViewHolder) view.getTag()).mProgramTitle.getText()
                        .toString();
                mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);

                return true;
            }
        });

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				RemindersAdapter.ViewHolder vh = ((RemindersAdapter.ViewHolder) view.getTag());
				// On tablets, the TV guide replaces this screen, which is finished. On phones, the
				// details open on top, so back returns here.
				if (SystemHelper.isTablet(getSherlockActivity())) {
					Intent intent = new Intent(getSherlockActivity(), TvGuideActivity.class);
					intent.putExtra("programLocId", vh.mProgramLocId);
					intent.putExtra("channelName", vh.mChannelName);
					intent.putExtra("startTime", vh.mStartTime);
					startActivity(intent);
					getSherlockActivity().finish();
				} else {
					Intent i = new Intent(getSherlockActivity(), ProgramDetailsActivity.class);
					i.putExtra("locId", vh.mProgramLocId);
					i.putExtra("channelName", vh.mChannelName);
					i.putExtra("startTime", vh.mStartTime);
					getSherlockActivity().startActivity(i);
                }

            }
        });

        mImageReceiver = new ImageBroadcastReceiver(this);

        // Loader id 500 is registered with the activity's loader manager, not the fragment's, with
        // this fragment as the callback.
        getSherlockActivity().getSupportLoaderManager().initLoader(500, null, this);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("tv.norvator.app.networking");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver,
                filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        // The current time in milliseconds is passed as the only selection argument, with a null
        // selection. The time is fixed when the loader is created, not on each requery.
        return new CursorLoader(getSherlockActivity(), EpgDataAccess.CONTENT_REMINDERS_WITH_DETAILS_URI, null,
                null, new String[] {
                    "" + System.currentTimeMillis()
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // Results arriving while the fragment has no activity are dropped without swapping.
        if (getSherlockActivity() != null) {
            // Watches the plain reminders URI, so a change there, such as a deletion, makes the
            // loader requery and deliver a new cursor.
            cursor.setNotificationUri(getSherlockActivity().getContentResolver(),
                    EpgDataAccess.CONTENT_REMINDERS_URI);
            String channelName;
            // Sends one image request per row on every load. Rows sharing a channel name each
            // trigger their own request.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                channelName = cursor.getString(cursor.getColumnIndex("channelName"));
                Utils.runServiceToLoadChannelImage(getSherlockActivity(), channelName);
            }
            // swapCursor hands the new cursor to the adapter without closing the old one, which
            // stays owned by the loader.
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void handleImage(String requestString, Bitmap bitmap) {
        // The first bitmap for a key is kept. Later deliveries for the same key are ignored and do
        // not redraw the list.
        if (!mChannelImages.containsKey(requestString)) {
            mChannelImages.put(requestString, bitmap);
            mAdapter.notifyDataSetChanged();
        }
    }
}
