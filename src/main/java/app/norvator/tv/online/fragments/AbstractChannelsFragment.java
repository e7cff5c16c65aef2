/*
 * Shows a TV guide channel list filtered by three spinners: the day, a channel category or genre,
 * and now or tonight. When the activity is created, it requests the channels, the favourites, the
 * genre names and the replay-day count. When channels arrive, filterModel sorts and filters them
 * into mCurrentChannelsModel and requests their programs, and subclasses are then told through
 * onChannelsLoaded. While resumed, a local broadcast triggers a refetch of the favourites, which
 * refilters the list when the favourites filter is selected. A contextual action mode on the
 * selected channel offers play, watch on TV, favourite toggle and record; subclasses supply the
 * adapter, the selection and extra menu setup.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.AbstractChannelsAdapter;
import app.norvator.tv.online.adapters.SimpleSpinnerAdapter;
import app.norvator.tv.online.adapters.SpinnerDateAdapter;
import app.norvator.tv.online.adapters.SpinnerTimeAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.AdZoneIdTransaction;
import app.norvator.tv.online.ds.transactions.GenreTransaction;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.views.AdvertView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses must set mChannelsAdapter, because filterModel, the programs listener and the action
 * mode call it without a null check.
 */
@SuppressWarnings("ConstantConditions")
public abstract class AbstractChannelsFragment extends Fragment {

    /**
     * Number of date spinner entries from today onward; the spinner holds REPLAY_DAYS +
     * MAX_NUM_DAYS dates in total.
     */
    protected static final int MAX_NUM_DAYS = 14;
    /**
     * Count of leading channel spinner entries (all, subscribed, favourites) that are not genres;
     * positions from this value upward map to genre bits in filterModel.
     */
    public static final int NUM_NO_GENRES_FILTERS = 3;

    protected ListView mChannelsList;
    protected View mRoot;
    protected Spinner mSpinnerDate;
    protected Spinner mSpinnerChannel;
    protected Spinner mSpinnerTime;
    /**
     * This class only passes the flag on to RecordingsManager.onRecButtonClicked.
     */
    protected boolean mIsRecordingSet = false;

    /**
     * Number of past days listed before today in the date spinner, set in checkForReplayDays; date
     * positions below this value are past days.
     */
    public int REPLAY_DAYS = 0;

    // stats
    private boolean mCanSendChannelsStats = false, mCanSendTimeStats = false, mCanSendDateStats = false;


    /**
     * Filtered, number-sorted subset of mChannelsModel that the list shows; mSelectedChannel
     * indexes into this list.
     */
    protected List<Channel> mCurrentChannelsModel;
    /**
     * Full downloaded channel list; its contents are replaced only in mChannelsDowloadedListener.
     */
    protected List<Channel> mChannelsModel;

    protected AbstractChannelsAdapter mChannelsAdapter;
    /**
     * Only reset here, in onDestroyActionMode; subclasses decide when it is set.
     */
    protected boolean mShouldNotifyChannelAdapter = false;
    /**
     * Position in mCurrentChannelsModel that the action mode acts on; it is unboxed on use, so it
     * must be set before initActionItems runs.
     */
    protected Integer mSelectedChannel = null;
    protected List<Recording> mRecordingsList;

    // spinner model
    private Date[] mSpinnerDateModel;
    private String[] mSpinnerTimeModel;
    private String[] mSpinnerChannelModel;
    /**
     * Favourite channel names, compared with Channel.getName() by the favourites filter and by the
     * action mode.
     */
    protected List<String> mFavouriteList;

    /**
     * Receives the fetched favourite names; only the single-list callback does anything.
     */
    private VodAQueryOnCompleteListener<String, String> mOnFavListener = new VodAQueryOnCompleteListener<String, String>() {
        @Override
        public void onCompleted(Object results) {

        }

        @Override
        public void onCompleted(List<String> results) {

            // The list is created in onCreateView, so results that arrive before that are dropped.
            if (mFavouriteList != null) {

                mFavouriteList.clear();

                // The contents are swapped while the same list instance is kept, so code holding
                // this reference sees the new names.
                mFavouriteList.addAll(results);

                updateFavList();
            }

        }

        @Override
        public void onCompleted(List<String> results1, List<String> results2) {

        }
    };

    /**
     * Ignores the intent contents and fetches the whole favourites list again on every
     * favourites-changed broadcast.
     */
    private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);

        }
    };

    /**
     * Replaces the full channel model and refilters; filterModel then asks for programs of the
     * filtered channels.
     */
    protected AQueryOnCompleteListener<Channel> mChannelsDowloadedListener = new AQueryOnCompleteListener<Channel>() {

        @Override
        public void onCompleted(List<Channel> results) {
            mChannelsModel.clear();
            mChannelsModel.addAll(results);

            filterModel();
        }

        @Override
        public void onCompleted(Object results) {
        }
    };

    private AdvertView mBanner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and model lists are created here, so filterModel and the spinner listeners
        // rely on onCreateView having run first.
        mRoot = inflater.inflate(R.layout.tv_guide_channels_fragment_s, container, false);

        mChannelsList = (ListView) mRoot.findViewById(R.id.listView);
        mChannelsList.setDivider(new ColorDrawable(0xFFCCCCCC));
        mChannelsList.setDividerHeight(1);

        mSpinnerDate = (Spinner) mRoot.findViewById(R.id.spinnerDate);
        mSpinnerChannel = (Spinner) mRoot.findViewById(R.id.spinnerChannels);
        mSpinnerTime = (Spinner) mRoot.findViewById(R.id.spinnerTime);
        mChannelsModel = new ArrayList<>();
        mCurrentChannelsModel = new ArrayList<>();
        mFavouriteList = new LinkedList<>();

        // init banner
        mBanner = (AdvertView) mRoot.findViewById(R.id.webView);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These requests are asynchronous; their listeners can run after initSpinnersData below,
        // which filterModel needs because it reads the date and time spinners.
        EpgAqDataAccess.getChannelsList(getActivity(), mChannelsDowloadedListener);
        EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);

        //load super-genres
        loadSuperGenres();
        // With a non-zero replay count, checkForReplayDays already calls initSpinnersData, so it
        // runs twice; the second run rebuilds the same models and reattaches the listeners.
        checkForReplayDays();
        initSpinnersData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are not received; the favourites are fetched again instead.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFavChangedReceiver, EpgAqDataAccess.getFavChannelFilter());
        EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);
        mBanner.startLoadAd(AdZoneIdTransaction.AdType.EPG);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFavChangedReceiver);
    }


    /**
     * Builds mCurrentChannelsModel from mChannelsModel using the three spinners, then requests
     * programs for the result starting at the chosen moment; it returns early when the fragment
     * has no activity or is detached.
     */
    protected void filterModel() {
        Context ctx = getActivity();
        if (ctx == null || isDetached())
            return;

        //get start time from date spinner
        long startTime = ((Date) mSpinnerDate.getSelectedItem()).getTime();


        // Keeps the calendar day from the date spinner but takes the hour, minute, second and
        // millisecond from now, so choosing tomorrow at 14:30 asks for programs from tomorrow at
        // 14:30.
        Calendar now = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date(startTime));

        selectedDate.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        selectedDate.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        selectedDate.set(Calendar.SECOND, now.get(Calendar.SECOND));
        selectedDate.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
        long selectedDateLong = selectedDate.getTimeInMillis();


        // Compares the selected time label with the localized tonight text; when they match, Utils
        // derives the tonight start time from the chosen day.
        if (mSpinnerTime.getSelectedItem().toString().equals(ctx.getString(R.string.tonight))) {
            selectedDateLong = Utils.getStartTimeForTonightPrograms(selectedDateLong);
        }

        // 0 is all channels, 1 subscribed, 2 favourites, and 3 or more a genre.
        int genre = mSpinnerChannel.getSelectedItemPosition();

        // filter by flags
        int type = -1;

        // Sorted in place before filtering, so mCurrentChannelsModel follows channel number order.
        Collections.sort(mChannelsModel, Channel.numberCompare);
        mCurrentChannelsModel.clear();

        // genre represent selected category, 0 = all channels, 1 = subscribed channels, 2 = favorite channels, 3+ represent all genre selected
        boolean isSubscribed = genre == 1;
        boolean isFavorite = genre == 2;
        for (Channel ch : mChannelsModel) {

            // Because type is fixed at -1, the mask branch runs, and a channel with flag bit 0x80
            // or 0x10 set is left out.
            boolean fitsType = true;
            if (type >= 0)
                fitsType = (ch.getFlags() & type) != 0;
            else {
                // remove channels with flag in mask
                fitsType = (ch.getFlags() & (0x80L | 0x10L)) == 0;
            }

            // All four tests must hold; for genres, position 3 tests genre bit 0 and position 5
            // tests bit 2 (mask 4) of ch.getGenres().
            if (
                    fitsType &&
                            (!isSubscribed || ch.getPlayable() > 0 && ch.getSubscribeLive() > 0) &&
                            (genre < NUM_NO_GENRES_FILTERS || (ch.getGenres() & (1 << (genre - NUM_NO_GENRES_FILTERS))) != 0) &&
                            (!isFavorite || mFavouriteList.contains(ch.getName()))) {
                mCurrentChannelsModel.add(ch);
            }

        }

        // The adapter is notified right away so the filtered list shows before programs arrive,
        // and again once they do.
        EpgAqDataAccess.getProgramsForChannels(getActivity(), mCurrentChannelsModel, selectedDateLong, -1, mProgramsDownloadedListener);
        mChannelsAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once programs are attached to the requested channels; it refreshes the list and hands
     * control to the subclass.
     */
    AQueryOnCompleteListener<Channel> mProgramsDownloadedListener = new AQueryOnCompleteListener<Channel>() {
        @Override
        public void onCompleted(List<Channel> results) {

            mChannelsAdapter.notifyDataSetChanged();

            onChannelsLoaded();
        }

        @Override
        public void onCompleted(Object results) {

        }

    };

    /**
     * Builds the date, channel and time spinner models and adapters and attaches the selection
     * listeners; today sits at position REPLAY_DAYS.
     */
    private void initSpinnersData() {
        mSpinnerDateModel = new Date[REPLAY_DAYS + MAX_NUM_DAYS];
        Calendar c = Calendar.getInstance();
        // Fills positions REPLAY_DAYS down to 0 going one day back each step; with REPLAY_DAYS 2,
        // position 2 is today, 1 is yesterday and 0 is two days ago.
        for (int i = REPLAY_DAYS; i >= 0; i--) {
            mSpinnerDateModel[i] = c.getTime();
            c.add(Calendar.DAY_OF_YEAR, -1);
        }

        c = Calendar.getInstance();
        // Fills forward from today, writing today at REPLAY_DAYS again; with REPLAY_DAYS 2,
        // positions 3 to 15 are the next 13 days, 16 entries in all.
        for (int i = REPLAY_DAYS; i < REPLAY_DAYS + MAX_NUM_DAYS; i++) {
            mSpinnerDateModel[i] = c.getTime();
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        //channel spinner
        String s1 = getString(R.string.all_channels);
        String s2 = getString(R.string.channels_in_offer);
        String s3 = getString(R.string.favorites);

        // Default categories only; loadSuperGenres later sets an adapter with the same three
        // entries followed by the genres.
        mSpinnerChannelModel = new String[]{s1, s2, s3};
        mSpinnerTimeModel = new String[]{getString(R.string.now), getString(R.string.tonight)};

        //set array adapters
        mCanSendDateStats = false;
        // Each stats flag is cleared before its adapter is set, so the selection event for the
        // spinner's initial item only re-arms the flag and publishes nothing.
        mSpinnerDate.setAdapter(new SpinnerDateAdapter(getActivity(), -1, mSpinnerDateModel));

        mCanSendChannelsStats = false;
        // Keeps any adapter already set, either the genre list from loadSuperGenres or the adapter
        // from the first run.
        if (mSpinnerChannel.getAdapter() == null)
            mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getActivity(), -1, mSpinnerChannelModel));

        mCanSendTimeStats = false;
        mSpinnerTime.setAdapter(new SpinnerTimeAdapter(getActivity(), -1, mSpinnerTimeModel));

        //set position of date
        mSpinnerDate.setSelection(REPLAY_DAYS);

        //set spinners listener
        mSpinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Publishes only user-driven changes; the first event after the flag is cleared
                // just sets it.
                if (mCanSendDateStats) {
                    StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("app", "date"));
                } else {
                    mCanSendDateStats = true;
                }

                if (mChannelsAdapter != null) {
                    mChannelsAdapter.notifyDataSetChanged();
                }
                // Hook for subclasses; the base implementation does nothing.
                onSpinnerDateItemSelected((Date) mSpinnerDate.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mCanSendChannelsStats) {
                    // Position 0 publishes "all"; every other position, including subscribed and
                    // genres, publishes "favorite".
                    if (position == 0) {
                        StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("app", "all"));
                    } else {
                        StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("app", "favorite"));
                    }

                } else {
                    mCanSendChannelsStats = true;
                }

                onSpinnerChannelItemSelected(mSpinnerChannel.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mCanSendTimeStats) {
                    // Position 0 is now; position 1, tonight, is published as "primetime".
                    if (position == 0) {
                        StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("app", "now"));
                    } else {
                        StatisticsManager.getInstance(getActivity()).publishEvent(new AppDictionary("app", "primetime"));
                    }

                } else {
                    mCanSendTimeStats = true;
                }

                onSpinnerTimeItemSelected(mSpinnerTime.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Contextual menu for the channel at mSelectedChannel; destroying it clears the adapter
     * selection.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu_epg, menu);

            Channel ch = mCurrentChannelsModel.get(mSelectedChannel);
            if (ch != null) {
                // Shows the filled favourite icon when the channel is already a favourite.
                if (mFavouriteList.contains(ch.getName())) {
                    MenuItem item = menu.findItem(R.id.menu_fav);
                    item.setIcon(R.drawable.ic_action_favorite_on);
                }

                // The record item is always hidden here; prepareActionMode in the subclass runs
                // last and can change the menu.
                MenuItem item = menu.findItem(R.id.menu_rec);
                item.setVisible(false);
                boolean isChannelPlayable = ch.getPlayable() > 0;
                // Play is hidden on past days or for channels that are not playable; with
                // REPLAY_DAYS 2, position 1 is yesterday, so play is hidden.
                if (mSpinnerDate.getSelectedItemPosition() < REPLAY_DAYS ||
                        !isChannelPlayable) {
                    item = menu.findItem(R.id.menu_play);
                    item.setVisible(false);
                }

                prepareActionMode(menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false tells the framework the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returns false, so nothing is handled, when there is no filtered list or no channel
            // at the selected position.
            if (mCurrentChannelsModel == null || mCurrentChannelsModel.isEmpty() ||
                    mCurrentChannelsModel.get(mSelectedChannel) == null) {
                return false;
            }

            boolean result = true;
            Channel ch = mCurrentChannelsModel.get(mSelectedChannel);
            Program pr = null;
            // The channel's first program is used for play and record; with no programs pr stays
            // null and recording is skipped.
            if (ch.getPrograms().size() > 0) {
                pr = ch.getPrograms().get(0);
            }
            String channelName = ch.getName();
            switch (item.getItemId()) {
                case R.id.menu_play:
                    Utils.playChannel(getActivity(), ch, pr, new LiveDictionary(channelName, "channelList"));
                    mode.finish();
                    break;
                case R.id.menu_watch_on_tv:

                    DevicesManagement.WatchOnTvStationId(getActivity(), ch.getStationId());

                    mode.finish();
                    break;
                case R.id.menu_fav:
                    // Adds the channel when it is not a favourite and removes it otherwise;
                    // mFavouriteList itself is not changed here and only updates when the
                    // favourites are fetched again.
                    FavouriteManager.updateFavChannels(getActivity(), !mFavouriteList.contains(channelName), channelName);
                    mode.finish();
                    break;
                case R.id.menu_rec:
                    if (isAdded() && mRecordingsList != null && pr != null) {
                        RecordingsManager.onRecButtonClicked(getActivity(), pr, ch, mRecordingsList, mIsRecordingSet);
                    }
                    mode.finish();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the reference and the highlighted row so a new action mode can be started.
            mActionMode = null;
            mChannelsAdapter.setSelectedPosition(null);
            mChannelsAdapter.notifyDataSetChanged();
            mShouldNotifyChannelAdapter = false;
        }
    };

    protected ActionMode mActionMode;

    protected abstract void prepareActionMode(Menu menu);

    protected abstract void onChannelsLoaded();

    /**
     * Starts the contextual action mode; its callback reads mSelectedChannel at once, so that must
     * be set before this call.
     */
    protected void initActionItems() {
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Refilters only when the favourites filter (position 2) is selected, since the other filters
     * do not depend on favourites; otherwise it just redraws the list, for example to update
     * favourite markers.
     */
    private void updateFavList() {
        if (mSpinnerChannel != null) {
            if (mSpinnerChannel.getSelectedItemPosition() == 2) {
                filterModel();
            }
        }
        if (mChannelsAdapter != null) {
            mChannelsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hook for subclasses, called after each date selection; the base implementation does nothing.
     */
    protected void onSpinnerDateItemSelected(Date date) {

    }

    /**
     * Hook for subclasses, called with the selected category or genre label.
     */
    protected void onSpinnerChannelItemSelected(String data) {

    }

    /**
     * Hook for subclasses, called with the selected time label.
     */
    protected void onSpinnerTimeItemSelected(String data) {

    }

    /**
     * Fetches the genre names and replaces the channel spinner adapter with the three fixed
     * entries followed by the genres.
     */
    private void loadSuperGenres() {
        GenreTransaction.getGenres(getActivity(), new AQueryOnCompleteListener<String>() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onCompleted(List<String> result) {
                Context ctx = getActivity();
                if (result == null || ctx == null || isDetached())
                    return;

                // Each insert goes to index 0, so the final order is all, subscribed, favourites,
                // then genres, which matches NUM_NO_GENRES_FILTERS and the genre bit mapping in
                // filterModel.
                result.add(0, ctx.getString(R.string.favorites));
                result.add(0, ctx.getString(R.string.channels_in_offer));
                result.add(0, ctx.getString(R.string.all_channels));

                String[] array = new String[result.size()];
                result.toArray(array);
                mSpinnerChannel.setAdapter(new SimpleSpinnerAdapter(getActivity(), -1, array));
            }

            @Override
            public void onCompleted(Object results) {
                //no use
            }
        });
    }

    /**
     * Selects tonight in the time spinner; clearing the flag keeps this programmatic change out of
     * the statistics.
     */
    public void setAutoPrimetime(boolean autoPrimetime) {
        mCanSendTimeStats = false;
        mSpinnerTime.setSelection(1);
    }

    /**
     * Reads the replay-day count and rebuilds the spinners when it is non-zero, so the date
     * spinner gains the past days.
     */
    private void checkForReplayDays() {
        REPLAY_DAYS = ReplayManager.checkReplayParameter(getActivity());
        if (REPLAY_DAYS != 0) {
            initSpinnersData();
        }

    }
}
