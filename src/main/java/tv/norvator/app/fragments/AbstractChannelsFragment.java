/*
 * Shows a scrollable list of channels with their programs for a chosen day, channel filter and
 * time slot, and keeps it current. onCreateView fills the date, channel and time spinners and
 * starts loader 0, whose query is built from the spinners' current selections. Content observers
 * and local broadcast receivers are registered in onResume and removed in onPause; any EPG change
 * restarts the loader. onLoadFinished hands the cursor to the shared adapter, possibly filtered by
 * genre, then requests program data for rows without a title and starts image downloads through
 * DataDownloaderService. Background tasks fetch an ad zone id for the banner and the super-genre
 * names that refill the channel spinner.
 */
package tv.norvator.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.AbstractChannelsAdapter;
import tv.norvator.app.adapters.SimpleSpinnerAdapter;
import tv.norvator.app.adapters.SpinnerDateAdapter;
import tv.norvator.app.adapters.SpinnerTimeAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.misc.FilterCursorWrapper;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Supergenre;
import tv.norvator.app.networking.ImageCallback;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.receivers.ImageBroadcastReceiver;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.BannerDictionary;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.transactions.AdZoneIdTransaction;
import tv.norvator.app.transactions.SupergenreTransaction;

/**
 * Fragment for displaying channels and programs in a grid.
 * This fragment is responsible for loading data on the first launch
 */
public class AbstractChannelsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These are the channels we intend to load on the application start. Typically, few channels that are visible
     * on the first screen.
     */
    protected static final int CHANNELS_TO_LOAD = 10;
    /**
     * Size of the date spinner: initSpinnersData builds today plus the 13 following days.
     */
    protected static final int MAX_NUM_DAYS = 14;
    protected ListView mChannelsList;
    protected ImageBroadcastReceiver mImageReceiver;
    protected LoadingBroadcastReceiver mLoadingReceiver;
    protected AbstractChannelsAdapter mChannelsAdapter;
    /**
     * The selected items of all three spinners are read by onCreateLoader, so they must have
     * adapters before the loader is first created.
     */
    protected IcsSpinner mSpinnerDate, mSpinnerChannel, mSpinnerTime;
    /**
     * Filled by the image receiver's callback, keyed by the request string; a new empty map is
     * created on each onCreateView.
     */
    protected Map<String, Bitmap> mImagesModel; // cached icons for quick access.
    protected ActionMode mActionMode;
    /**
     * Restored into the adapter when the action mode ends; it stays null unless something else
     * assigns it.
     */
    protected Integer mSelectedChannel = null;
    protected boolean mShouldNotifyChannelAdapter = false;
    /**
     * Set only after a load that returns at least one row, so empty results leave the first-load
     * branch armed for the next load.
     */
    protected boolean mIsFirstChannelsLoaded = false; // this flag is to check if first time we are loading channels
    protected View mRoot;
    private Date[] mSpinnerDateModel;
    private String[] mSpinnerChannelModel, mSpinnerTimeModel;

    /**
     * Created with the fragment, so observer callbacks are delivered on that thread's message
     * queue.
     */
    private final Handler mHandler = new Handler();

    // In response to changes in the EPG database, update the Guide
    private final ContentObserver mEpgDataObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Restarting loader 0 reruns the query with whatever the spinners currently show.
            updateListView();
        }
    };

    /**
     * Drives the contextual menu for the row at the adapter's selected position.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu_epg, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Cursor c = mChannelsAdapter.getCursor();
            boolean isFavourite = false;
            boolean playable = false;
            // If that position has no row, both flags stay false: the play item is hidden and the
            // favourite icon is left as inflated.
            if (c.moveToPosition(mChannelsAdapter.getSelectedPosition())) {
                isFavourite = (c.getInt(c.getColumnIndex("channelFavourite")) > 0);
                playable = c.getInt(c.getColumnIndex("playable")) > 0;
            }
            if (isFavourite) {
                MenuItem favItem = menu.findItem(R.id.menu_fav);
                favItem.setIcon(R.drawable.ic_action_favorite_on);
            }
            if (!playable) {
                menu.findItem(R.id.menu_play).setVisible(false);

            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            Cursor c = mChannelsAdapter.getCursor();
            boolean isFavourite = false;
            String channelName = "";
            // Without a row, channelName stays empty and isFavourite false; play is skipped but
            // the favourite branch still runs.
            boolean hasRow = c.moveToPosition(mChannelsAdapter.getSelectedPosition());
            if (hasRow) {
                isFavourite = (c.getInt(c.getColumnIndex("channelFavourite")) > 0);
                channelName = c.getString(c.getColumnIndex("channelName"));
            }
            switch (item.getItemId()) {
                case R.id.menu_play:
                    if (hasRow) {
                        // The play intent carries the row's stationId as a long extra and is
                        // delivered within the application package.
                        Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
                        i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", c.getLong(c.getColumnIndex("stationId")));
                        IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
                        StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(channelName, "channelList"));
                    }

                    mode.finish();
                    break;
                case R.id.menu_fav:
                    // Passes the negation of the current flag, so a favourite channel is removed
                    // and any other channel is added.
                    FavouriteManager.updateFavChannels(getSherlockActivity(), !isFavourite, channelName);
                    mode.finish();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference and restoring mSelectedChannel as the adapter selection
            // returns the list to its state before the action mode began.
            mActionMode = null;
            mChannelsAdapter.setSelectedPosition(mSelectedChannel);
            mChannelsAdapter.notifyDataSetChanged();
            mShouldNotifyChannelAdapter = false;

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.tv_guide_channels_fragment_norvator, container, false);
        mChannelsList = (ListView) mRoot.findViewById(R.id.listView);
        mSpinnerDate = (IcsSpinner) mRoot.findViewById(R.id.spinnerDate);
        mSpinnerChannel = (IcsSpinner) mRoot.findViewById(R.id.spinnerChannels);
        mSpinnerTime = (IcsSpinner) mRoot.findViewById(R.id.spinnerTime);
        mImagesModel = new HashMap<String, Bitmap>();
        // Stores downloaded images and refreshes the list
        mImageReceiver = new ImageBroadcastReceiver(new ImageCallback() {
            @Override
            public void handleImage(String requestString, Bitmap bitmap) {
                mImagesModel.put(requestString, bitmap);
                mChannelsAdapter.notifyDataSetChanged();
            }

        });
        mLoadingReceiver = new LoadingBroadcastReceiver();
        // Must run before initLoader, because onCreateLoader calls getSelectedItem on all three
        // spinners.
        initSpinnersData();
        // Loader id 0 is the same id that updateListView restarts.
        getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, since the background task reads the date and time spinners.
        loadSuperGenres();
    }


    @Override
    public void onResume() {
        super.onResume();


        // notifyForDescendants is true, so changes on URIs below each of these three also trigger
        // a reload.
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_CHANNELS_URI, true, mEpgDataObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_PROGRAMS_URI, true, mEpgDataObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(EpgDataAccess.CONTENT_CHANNELS_FAV_URI, true, mEpgDataObserver);
        IntentFilter f = new IntentFilter("tv.norvator.app.networking");
        // Downloaded images arrive as local broadcasts with this action and end up in
        // mImagesModel.
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mImageReceiver, f);
        IntentFilter f2 = new IntentFilter();
        f2.addAction(LoadingBroadcastReceiver.INTENT_ACTION);
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(mLoadingReceiver, f2);

        // Observers were unregistered while paused, so the list is reloaded to pick up changes
        // made in the meantime.
        updateListView();
        startLoadAd();
    }

    @Override
    public void onPause() {
        super.onPause();

        // One call removes the observer from all three URIs it was registered on.
        getSherlockActivity().getContentResolver().unregisterContentObserver(mEpgDataObserver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mImageReceiver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(mLoadingReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {


        // Every loader created here serves the purpose of loading the channels + programs for display
        // in a simplified but fast grid.
        String[] projection = new String[0];
        // The date item keeps the clock time at which the spinner model was built; the steps below
        // replace it with the current time of day.
        long startTime = ((Date) mSpinnerDate.getSelectedItem()).getTime();

        Calendar rightNowCal = Calendar.getInstance();
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(new Date(startTime));
        // Example: the item is day+2 at 09:15:00.000 and now is 14:30:05.120, so startTime becomes
        // day+2 at 14:30:05.120.
        selectedCal.set(Calendar.HOUR_OF_DAY, rightNowCal.get(Calendar.HOUR_OF_DAY));
        selectedCal.set(Calendar.MINUTE, rightNowCal.get(Calendar.MINUTE));
        selectedCal.set(Calendar.SECOND, rightNowCal.get(Calendar.SECOND));
        selectedCal.set(Calendar.MILLISECOND, rightNowCal.get(Calendar.MILLISECOND));

        startTime = selectedCal.getTimeInMillis();

        // The selection is null, so the provider receives only these positional arguments: start
        // in milliseconds, channel spinner label, time spinner label and a fixed fourth flag.
        String[] selectionArgs = new String[]{"" + startTime, mSpinnerChannel.getSelectedItem().toString(),
                mSpinnerTime.getSelectedItem().toString(), "emptyToo"};

        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(),
                EpgDataAccess.CONTENT_CHANNELS_PROGRAMS_URI,
                projection,
                null,
                selectionArgs,
                null);
        return cursorLoader;

    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader, Cursor cursor) {

        // The adapter's filter is the channel spinner position minus 2, so "All" gives -2,
        // "Favourites" -1 and the first genre 0; only values of 0 or more filter.
        int filterGenre = mChannelsAdapter.getFilterGenre();
        if (filterGenre >= 0 && mChannelsAdapter.getSuperGenrePrograms() != null) {
            // Filter programs by a genre.
            FilterCursorWrapper c = new FilterCursorWrapper(cursor, FilterCursorWrapper.createFilterMap(cursor, (ArrayList) mChannelsAdapter.getSuperGenrePrograms().get(filterGenre)));
            Log.d(getClass().getSimpleName(), "Items in grid: " + c.getCount());
            mChannelsAdapter.swapCursor(c);

        } else {
            mChannelsAdapter.swapCursor(cursor);

        }

        // First load: set the empty view and fetch data for the first channels.
        if (!mIsFirstChannelsLoaded && cursor.moveToFirst()) {
            View emptyText =
                    mRoot.findViewById(android.R.id.empty);
            mChannelsList.setEmptyView(emptyText);

            // from the first N channels all are loaded because most probably they are
            // the only ones visible to the user
            int i;
            List<String> channelsId = new LinkedList<String>();
            // Reads at most 10 rows from the first; each row queues a channel logo and a cover
            // download, and rows whose title is null contribute their stationId.
            for (i = 0; i < CHANNELS_TO_LOAD; i++) {
                String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
                long stationId = cursor.getLong(cursor.getColumnIndex("stationId"));
                String programName = cursor.getString(cursor.getColumnIndex("title"));
                String imgUrl = cursor.getString(cursor.getColumnIndex("cover"));

                if (programName == null) {
                    channelsId.add(stationId + "");
                }
                runServiceToLoadChannelImage(channelName);
                runServiceToLoadImage(imgUrl);

                if (!cursor.moveToNext()) {
                    break;
                }
            }
            if (channelsId.size() > 0) {
                // The window is the selected date item's raw time, not adjusted to now as in
                // onCreateLoader, through 24 hours later; for an item at 09:15 it ends at 09:15
                // the next day.
                long startTime = ((Date) mSpinnerDate.getSelectedItem()).getTime();
                long endTime = startTime + TimeUnit.DAYS.toMillis(1);
                String[] channels = new String[channelsId.size()];
                channelsId.toArray(channels);
                // The loading flag stays set until LoadingBroadcastReceiver receives a broadcast
                // whose loadingMode is false.
                mChannelsAdapter.setIsLoading(true);
                mChannelsAdapter.setSelectedTime(startTime);
                mChannelsAdapter.updateProgramsList(channels, startTime);
                mChannelsAdapter.notifyDataSetChanged();
                // The returned cursor is closed without being read, so only the call's own effects
                // matter here.
                Cursor c = EpgProviderHelper.getPrograms(getSherlockActivity(), channels, startTime, endTime);
                c.close();
            }
            mIsFirstChannelsLoaded = true;
        } else {
            List<String> channelsId = new LinkedList<String>();
            // On later loads, only rows from the first visible position up to, but not including,
            // the last visible position are checked for a missing title.
            for (int i = mChannelsList.getFirstVisiblePosition(); i < mChannelsList.getLastVisiblePosition(); i++) {
                // If there are any empty programs in the grid, we need to fill them.
                Cursor c = mChannelsAdapter.getCursor();
                if (c.moveToPosition(i)) {
                    String stationId = c.getString(c.getColumnIndex("stationId"));
                    String programName = c.getString(c.getColumnIndex("title"));
                    if (programName == null) {
                        channelsId.add(stationId);
                    }
                }
            }

            if (channelsId.size() > 0) {
                long startTime = ((Date) mSpinnerDate.getSelectedItem()).getTime();
                long endTime = startTime + TimeUnit.DAYS.toMillis(1);
                String[] channels = new String[channelsId.size()];
                channelsId.toArray(channels);
                mChannelsAdapter.setIsLoading(true);
                mChannelsAdapter.setSelectedTime(startTime);
                mChannelsAdapter.updateProgramsList(channels, startTime);
                mChannelsAdapter.notifyDataSetChanged();

                // As in the first-load branch, the cursor is closed unread.
                Cursor c = EpgProviderHelper.getPrograms(getSherlockActivity(), channels, startTime, endTime);
                c.close();

            }

        }
        // request icons for the visible channels
        for (int i = mChannelsList.getFirstVisiblePosition(); i < mChannelsList.getLastVisiblePosition(); i++) {
            // Uses the adapter's cursor, which may be the genre-filtered wrapper, so positions
            // match what the list shows.
            Cursor c = mChannelsAdapter.getCursor();
            if (c.moveToPosition(i)) {
                String channelName = c.getString(c.getColumnIndex("channelName"));
                runServiceToLoadChannelImage(channelName);
                // The next iteration repositions with moveToPosition, so this step does not change
                // which row is read.
                c.moveToNext();
            }
        }
    }


    /**
     * Nothing is released here; the adapter keeps its current cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void initSpinnersData() {
        // Example: built at 09:15 today, the entries are 14 dates, each at 09:15 on consecutive
        // days starting today.
        mSpinnerDateModel = new Date[MAX_NUM_DAYS];
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < MAX_NUM_DAYS; i++) {
            mSpinnerDateModel[i] = c.getTime();
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The channel model starts with two entries; loadSuperGenres later replaces the adapter
        // with these two followed by the genre names.
        mSpinnerChannelModel = new String[]{getString(R.string.all), getString(R.string.favorites)};
        mSpinnerTimeModel = new String[]{getString(R.string.now), getString(R.string.tonight)};
        mSpinnerDate.setAdapter(new SpinnerDateAdapter(getSherlockActivity(), -1, mSpinnerDateModel));
        mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getSherlockActivity(), -1, mSpinnerChannelModel));
        mSpinnerTime.setAdapter(new SpinnerTimeAdapter(getSherlockActivity(), -1, mSpinnerTimeModel));

        // Genres depend on the date, so a new date refetches them before the subclass hook runs.
        mSpinnerDate.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> iAdapterView, View view, int i, long l) {
                if (mChannelsAdapter != null) {
                    loadSuperGenres();
                    mChannelsAdapter.notifyDataSetChanged();
                }

                StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("Epg", "date"));
                onSpinnerDateItemSelected(((Date) mSpinnerDate.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> iAdapterView) {
            }
        });

        // This listener is attached from a posted Runnable, so it is registered only after the
        // current message has been handled, later than the other two listeners.
        mSpinnerChannel.post(new Runnable() {
            @Override
            public void run() {
                mSpinnerChannel.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(IcsAdapterView<?> iAdapterView, View view, int i, long l) {
                        if (mChannelsAdapter != null) {
                            // Index minus 2 turns spinner positions into genre indexes, with the
                            // two fixed entries mapping to negative values.
                            mChannelsAdapter.setFilterGenre(i - 2);
                        }

                        if(getString(R.string.favorites).equals(mSpinnerChannel.getSelectedItem().toString())) {
                            StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("Epg", "favorite"));
                        } else if(getString(R.string.all_channels).equals(mSpinnerChannel.getSelectedItem().toString())) {
                            StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("Epg", "all"));
                        }

                        onSpinnerChannelItemSelected(mSpinnerChannel.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(IcsAdapterView<?> iAdapterView) {
                    }
                });
            }
        });

        mSpinnerTime.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> iAdapterView, View view, int i, long l) {
                // The subclass hook runs first; then a "primetime" event is logged for the tonight
                // label and a "now" event for any other label.
                onSpinnerTimeItemSelected(mSpinnerTime.getSelectedItem().toString());

                if(getString(R.string.tonight).equals(mSpinnerTime.getSelectedItem().toString())) {
                    StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("Epg", "primetime"));
                } else {
                    StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new AppDictionary("Epg", "now"));
                }
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> iAdapterView) {
            }
        });

    }

    /**
     * The URL for the channel logo comes from Utils; the service performs the download.
     */
    protected void runServiceToLoadChannelImage(String channelName) {
        Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
        i.putExtra("getImage", true);
        i.putExtra("imageUrl", Utils.getUrlToImageForChannel(channelName));
        getSherlockActivity().startService(i);
    }

    protected void runServiceToLoadImage(String cover) {
        Intent i = new Intent(getSherlockActivity(), DataDownloaderService.class);
        i.putExtra("getImage", true);
        // The cover path is appended to WebServiceRequest.baseUrl to form the absolute image URL.
        i.putExtra("imageUrl", WebServiceRequest.baseUrl + cover);
        getSherlockActivity().startService(i);
    }

    protected void updateListView() {
        // getSherlockActivity() returns null while the fragment is detached; the
        // NullPointerException is caught so an observer firing then does not crash.
        try {
            getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invalidates the options menu, then starts the contextual action mode and keeps its reference
     * until onDestroyActionMode.
     */
    protected void initActionItems() {
        getSherlockActivity().invalidateOptionsMenu();
        mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
    }

    /**
     * Empty hook for subclasses, called after a date is selected.
     */
    protected void onSpinnerDateItemSelected(Date s) {

    }

    /**
     * Empty hook for subclasses, called with the channel spinner's label.
     */
    protected void onSpinnerChannelItemSelected(String s) {

    }

    /**
     * Empty hook for subclasses, called with the time spinner's label.
     */
    protected void onSpinnerTimeItemSelected(String s) {
    }

    /**
     * Fetches the ad zone id off the main thread; network or login exceptions are printed and
     * produce a null id, and onPostExecute passes the result on the main thread.
     */
    private void startLoadAd() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdZoneIdTransaction adtransaction = null;
                String id = null;
                try {
                    adtransaction = new AdZoneIdTransaction(SystemHelper.isTablet(getSherlockActivity()));
                    id = adtransaction.execute();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                }
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                onAdIdRetrieved(id);
            }
        }.execute();

    }

    /**
     * The view lookup and resize run in a try block; if mRoot or the WebView is missing the
     * NullPointerException ends the method before any setting is changed.
     */
    private void onAdIdRetrieved(String id) {
        WebView adWebView;

        try {
            adWebView = (WebView) mRoot.findViewById(R.id.webView);
            // Sets the banner height to 80 density-independent pixels, converted to pixels by
            // Utils.dip.
            adWebView.getLayoutParams().height = Utils.dip(adWebView.getContext(), 80.0F);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A banner is shown only when the fragment is attached and an id was retrieved; otherwise
        // the WebView is hidden.
        if (getSherlockActivity() != null && id != null) {
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.setVerticalScrollBarEnabled(false);
            adWebView.setHorizontalScrollBarEnabled(false);
            adWebView.getSettings().setUseWideViewPort(true);
            adWebView.getSettings().setLoadWithOverviewMode(true);

            adWebView.setVisibility(View.VISIBLE);
            // The HTML is generated locally by Utils.getAdBody; the base URL only serves as the
            // base for relative references in that page.
            adWebView.loadDataWithBaseURL("file:///not_used/anyway", Utils.getAdBody(id), "text/html", "UTF-8", null);
            StatisticsManager.getInstance(getSherlockActivity()).publishEvent(new BannerDictionary("epg"));

        } else {
            adWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Load super-genres
     */
    private void loadSuperGenres() {


        // Fetches genre names and genre-to-program filters off the main thread, then rebuilds the
        // channel spinner on the main thread.
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> data = null;
                SupergenreTransaction supergenreTransaction = null;
                long selectedDateTime = ((Date) mSpinnerDate.getSelectedItem()).getTime();
                // Position 1 of the time spinner is the tonight entry, for which Utils shifts the
                // start time before querying.
                if (mSpinnerTime.getSelectedItemPosition() == 1) {
                    selectedDateTime = Utils.getStartTimeForTonightPrograms(selectedDateTime);
                }
                try {
                    supergenreTransaction = new SupergenreTransaction(getActivity(), selectedDateTime);
                    // The first transaction yields the genre names; a second transaction with the
                    // extra 1L argument supplies the data from which per-genre filters are built
                    // and stored in the adapter.
                    data = Supergenre.getSupergenres(supergenreTransaction.execute());
                    if (mChannelsAdapter != null) {
                        mChannelsAdapter.setSuperGenrePrograms(
                                Supergenre.getSupergenreFilters(data,
                                        new SupergenreTransaction(getActivity(), selectedDateTime, 1L).execute()));
                    }
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return data;

            }

            @Override
            protected void onPostExecute(List<String> result) {
                try {
                    // Inserting at index 0 twice gives the order All, Favourites, then genres,
                    // which matches the minus-2 mapping in the channel listener; a null result
                    // throws here and is caught, leaving the spinner unchanged.
                    result.add(0, getString(R.string.favorites));
                    result.add(0, getString(R.string.all));
                    String[] array = new String[result.size()];
                    result.toArray(array);
                    mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getSherlockActivity(), -1, array));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.execute();

    }

    /**
     * Selects the primetime ("tonight") entry of the time spinner.
     */
    public void setAutoPrimetime(boolean b) {
        // Index 1 is the tonight entry of the time model; changing the selection triggers the time
        // spinner's listener.
        mSpinnerTime.setSelection(1);
    }


    /**
     * Clears the adapter's loading state once a broadcast reports that loading has finished.
     */
    private class LoadingBroadcastReceiver extends BroadcastReceiver {

        /**
         * Must match the action registered in onResume for this receiver.
         */
        protected static final String INTENT_ACTION = "tv.norvator.app.networking.loading";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so a broadcast without loadingMode also clears
            // the adapter's loading state; only true leaves it set.
            boolean mode = intent.getBooleanExtra("loadingMode", false);

            if (!mode) {
                mChannelsAdapter.setIsLoading(mode);
                mChannelsAdapter.notifyDataSetChanged();
            }
        }
    }
}
