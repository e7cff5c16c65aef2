/*
 * Shows one channel's programmes for a time window in a list, loading them through the activity's
 * support loader with id 1. The list reloads when the programs or recordings content changes, when
 * a programme finishes, or when a caller changes the channel or window. Every reload goes through
 * onCreateLoader, which looks up the channel id from the name when it is blank and falls back to a
 * one-day window when no start and end are set. onLoadFinished swaps the cursor into the adapter,
 * notifies the loaded listener, scrolls, and switches between the list and the empty message.
 * Observers and the error receiver live only between onResume and onPause.
 */
package tv.norvator.app.fragments;

import android.content.ContentProviderClient;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Calendar;
import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.ProgramsAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.ProgramsLoadedListener;
import tv.norvator.app.misc.Utils;
import app.norvator.tv.online.ds.network.ErrorCallback;
import tv.norvator.app.receivers.ErrorReceiver;

public class AbstractProgramsListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, ProgramFinishListener, ErrorCallback {

    protected View mRootView;
    protected ListView mProgramsList;
    protected ProgramsAdapter mProgramsAdapter;
    protected View mMainLayout;
    protected View mNoPrograms;
    protected final int MAX_DAYS_FOR_PROGRAMS = 14;

    private ContentProviderClient mEpgProvider;
    private ErrorReceiver mErrorReceiver;
    protected String mChannelName = "";
    protected String mChannelId = "";
    private ProgramsLoadedListener mProgramLoaderListener;

    /**
     * A custom window is used only when both are non-null; if either is null, the loader uses the
     * one-day default. scrollToNow can fill mStartTime alone, and that still leaves the default in
     * effect.
     */
    protected Long mStartTime = null, mEndTime = null;

    private final Handler mHandler = new Handler();

    /**
     * Decides which scroll onLoadFinished performs after each load: to 8 PM, or to the current
     * programme.
     */
    private boolean mScrollToTonight = false;

    /**
     * Callbacks run on mHandler, which is bound to the thread that built the fragment. Any change
     * under either registered URI restarts loader 1.
     */
    private final ContentObserver mEpgDataObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);

            updateListView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tv_guide_programs_fragment, container, false);

        mProgramsList = (ListView) mRootView.findViewById(R.id.listView);
        mProgramsAdapter = new ProgramsAdapter(getSherlockActivity(), null, true, this);
        mProgramsList.setAdapter(mProgramsAdapter);
        mErrorReceiver = new ErrorReceiver(this);

        mNoPrograms = mRootView.findViewById(R.id.textNoProgram);
        mMainLayout = mRootView.findViewById(R.id.mainLayout);

        // Uses the activity's loader manager rather than the fragment's, so id 1 is shared with
        // anything else in that activity that uses it. Every later restart replaces this loader.
        getSherlockActivity().getSupportLoaderManager().initLoader(1, null, this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mEpgProvider = getSherlockActivity().getContentResolver().acquireContentProviderClient(EpgDataAccess.CONTENT_PROGRAMS_URI);
        // The same observer is registered for both URIs, with descendants included.
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI, true, mEpgDataObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_RECORDINGS_URI, true, mEpgDataObserver);

        // mChannelId starts as "" and is null only if a caller sets it so. The restart picks up
        // channel or window changes made while the fragment was paused.
        if (mChannelId != null) {
            getSherlockActivity().getSupportLoaderManager().restartLoader(1, null, this);
        }

        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mErrorReceiver, ErrorReceiver.getFilter());
    }

    @Override
    public void onPause() {
        super.onPause();

        // A single unregister call removes the observer from both URIs.
        getSherlockActivity().getContentResolver().unregisterContentObserver(mEpgDataObserver);
        mEpgProvider.release();

        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mErrorReceiver);
    }

    /**
     * When the fragment is not attached, only the id is stored, and it takes effect on the restart
     * in onResume. The selection is cleared because its index belonged to the previous channel's
     * rows.
     */
    public void updateProgramList(String channelId) {

        mChannelId = channelId;
        if (getSherlockActivity() != null) {
            getSherlockActivity().getSupportLoaderManager().restartLoader(1, null, this);
            clearSelection();
        }
    }

    /**
     * Both values must be non-null for onCreateLoader to use this window instead of the default
     * day.
     */
    public void updateProgramList(Long startTime, Long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        getSherlockActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }

    protected void updateListView() {
        if (getSherlockActivity() == null) {
            Log.e(getClass().getName(), "Activity is null");

        } else if (getSherlockActivity().getSupportLoaderManager() == null) {
            Log.e(getClass().getName(), "manager is null");
        }
        // The restart is attempted even after a null was logged above.
        try {
            getSherlockActivity().getSupportLoaderManager().restartLoader(1, null, this);
        } catch (NullPointerException ie) {
        }

    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection = new String[]{
                "_id",
                "locId",
                "channelId",
                "startTime",
                "endTime",
                "title",
                "genre"
        };

        // The looked-up id is stored, so later loads skip the name lookup until the id is cleared
        // again.
        if (mChannelId == null || "".equals(mChannelId)) {
            mChannelId = Long.toString(EpgProviderHelper.getChannelId(getSherlockActivity(), mChannelName));
        }


        long startTimeOfDay;
        long endTimeOfDay;
        if (mStartTime != null && mEndTime != null) {
            startTimeOfDay = mStartTime;
            endTimeOfDay = mEndTime;
        } else {
            // The default end is start plus 86,400,000 ms. For example, a start of 1,000,000 gives
            // an end of 87,400,000.
            long time = new Date().getTime();
            startTimeOfDay = Utils.getStartTimeForProgramList(time);
            endTimeOfDay = startTimeOfDay + 24 * 60 * 60 * 1000;
        }


        // The selection string is null, so the provider for this URI binds these arguments by
        // position. The order is the channel, the start, then the end three times, and it must
        // stay that way.
        String[] selectionArgs = new String[]{
                mChannelId,
                startTimeOfDay + "",
                endTimeOfDay + "",
                endTimeOfDay + "",
                endTimeOfDay + "",
        };

        CursorLoader loader = new CursorLoader(getSherlockActivity(), EpgDataAccess.CONTENT_PROGRAMS_REMINDERS_RECORDINGS_URI, projection, null, selectionArgs, null);

        return loader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The cursor also watches the reminders URI, so reminder changes reload it through the
        // CursorLoader.
        cursor.setNotificationUri(getSherlockActivity().getContentResolver(), EpgDataAccess.CONTENT_REMINDERS_URI);
        mProgramsAdapter.swapCursor(cursor);

        if (mProgramLoaderListener != null) {
            mProgramLoaderListener.onProgramsLoaded();
        }

        // Scrolling happens after the swap so that adapter positions refer to the new rows.
        if (mScrollToTonight) {
            scrollToTonight();
        } else {
            scrollToNow();
        }

        cursor.getCount();
        if (cursor != null && cursor.getCount() > 0) {
            mNoPrograms.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);
        } else {
            mNoPrograms.setVisibility(View.VISIBLE);
            mMainLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Drops the adapter's cursor before the loader closes it.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        mProgramsAdapter.swapCursor(null);
    }

    public void onProgramFinished(long channelId, String locId) {
        updateListView();
    }

    public void setStartTime(Long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(Long endTime) {
        mEndTime = endTime;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    /**
     * Index -1 means no row is selected, and the notify call redraws the rows without that
     * highlight.
     */
    public void clearSelection() {
        if (mProgramsAdapter != null) {
            mProgramsAdapter.setSelectedIndex(-1);
            mProgramsAdapter.notifyDataSetChanged();
        }
    }

    public void setScrollToTonight(boolean s) {
        // Jumps to tonight at once only on a switch from false to true; every other call,
        // including true to true, scrolls to now. The stored flag then steers later loads.
        if (!mScrollToTonight && s) {
            scrollToTonight();
        } else {
            scrollToNow();
        }

        mScrollToTonight = s;
    }

    private void scrollToTonight() {
        long time = getTimeForEightPM();
        // A negative position means no programme starts at that time, and the list is left where
        // it is.
        int pos = mProgramsAdapter.getFirstPositionForStarTime(time);

        if (pos >= 0) {
            mProgramsList.setSelection(pos);
        }
    }

    private void scrollToNow() {
        // Takes the date of mStartTime and the current clock time. For example, with mStartTime
        // three days ahead and the clock at 14:05:30, the target is 14:05:30 on that later day.
        Calendar cNow = Calendar.getInstance();
        Calendar cFuture = Calendar.getInstance();
        if (mStartTime == null) {
            mStartTime = System.currentTimeMillis();
        }
        cFuture.setTime(new Date(mStartTime));
        cFuture.set(Calendar.HOUR_OF_DAY, cNow.get(Calendar.HOUR_OF_DAY));
        cFuture.set(Calendar.MINUTE, cNow.get(Calendar.MINUTE));
        cFuture.set(Calendar.SECOND, cNow.get(Calendar.SECOND));

        int pos = mProgramsAdapter.getPositionForNow(cFuture.getTimeInMillis());

        // Steps back one row so the previous programme stays visible above: position 5 becomes 4,
        // while 0 stays 0.
        if (pos > 0) {
            pos = pos - 1;
        }

        if (pos >= 0) {
            mProgramsList.setSelection(pos);
        }
    }

    private long getTimeForEightPM() {
        Calendar c = Calendar.getInstance();

        // Only the hour is set to 20, so the minutes, seconds and milliseconds of mStartTime
        // remain: 09:15 becomes 20:15.
        c.setTimeInMillis(mStartTime);
        c.set(Calendar.HOUR_OF_DAY, 20);

        return c.getTimeInMillis();

    }

    /**
     * Called from the error broadcast receiver; the message is shown as a short toast.
     */
    public void onError(int errorcode, final String errorMessage) {
        Toast.makeText(getSherlockActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the listener that is notified when this list has loaded its data.
     *
     * @param listener
     */
    public void setProgramsLoadedListener(ProgramsLoadedListener listener) {
        mProgramLoaderListener = listener;
    }
}
