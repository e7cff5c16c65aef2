/*
 * Shows channels as a grid filtered by the genre in the fragment arguments, and plays a channel
 * when its cell is tapped. onCreateView requests the full channel list; its listener fills
 * mChannelsList and calls filterModel. filterModel sorts the list, rebuilds mCurrentChannelsList
 * (the list the adapter holds) and requests programs for those channels. The programs listener
 * refreshes the grid and, once, plays the channel whose station id came in the activity intent.
 * Favourite names are reloaded on resume and on local broadcasts, and their listener then either
 * refilters the grid or just re-marks the channels.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.CategoryActivity;
import app.norvator.tv.online.adapters.ProgramGridAdapter;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.listeners.ProgramFinishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment represents a grid of programs.
 * Grid can be filter by program genre.
 */
public class ProgramsGrid extends SafeFragment implements
        ProgramFinishListener,
        ProgramGridAdapter.favCallback {

    public static final String TAG = "ProgramsGrid";
    /**
     * Genre value for the favourites page; filterModel then keeps only channels whose names are in
     * mFavouriteList.
     */
    private static int GENRE_FAV = 2;//favorites index
    private ViewGroup mRoot;

    private GridView mGridView;
    /**
     * List of all channels received
     */
    private List<Channel> mChannelsList;
    /**
     * List of currently active channels based on applied filter
     */
    private List<Channel> mCurrentChannelsList;

    /**
     * Favourite channel names; channels are matched against it by getName().
     */
    private List<String> mFavouriteList;

    private ProgramGridAdapter mAdapter;

    /**
     * Genre from the arguments: -2 and -1 select by channel flag, 1 keeps playable subscribed
     * channels, 2 keeps favourites, and 3 and up select one genre bit. 0 keeps every channel
     * without the 0x10 or 0x80 flag.
     */
    private int mFilterGenre;

    /**
     * Station id from the intent extra; when set, the next programs download plays that channel
     * and then clears the id.
     */
    private Long mStationId;

    /**
     * Statistics dictionary
     */
    private LiveDictionary dictionary = null;

    private ChromecastManager mChromecastManager;

    /**
     * Registered for the "favouritesChanged" action, while mFavChangedReceiver below listens on
     * the data layer's own filter; both reload favourites through mOnFavListener.
     */
    private final BroadcastReceiver favoritesChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    EpgAqDataAccess.updateFavorites(getActivity(),
                            null, false, mOnFavListener);
                }
            };

    private VodAQueryOnCompleteListener<String,String> mOnFavListener = new VodAQueryOnCompleteListener<String, String> ()
    {

        @Override
        public void onCompleted(List<String>results)
        {
            // Still null before onCreateView has built the lists, in which case the result is
            // dropped.
            if(mFavouriteList != null)
            {
                mFavouriteList.clear();
                mFavouriteList.addAll(results);
                // On the favourites page the set of rows changes, so the grid is rebuilt;
                // elsewhere only the marks change, so the existing rows are updated in place.
                if (mFilterGenre == GENRE_FAV) {
                    filterModel();
                } else {
                    mergeChannelModelWithFavs();
                    mAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onCompleted(List<String> res1, List<String> res2) {
        }

        @Override
        public void onCompleted(Object res)
        {

        }

    }
            ;

    private void mergeChannelModelWithFavs() {
        //merge model with downloaded Fav
        if (mCurrentChannelsList != null && mFavouriteList != null) {
            for (Channel ch : mCurrentChannelsList) {
                // Unlike filterModel, which only sets marks, this also clears the mark on channels
                // no longer in the list.
                if (mFavouriteList.contains(ch.getName())) {
                    ch.setFav(true);
                } else {
                    ch.setFav(false);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        //favorite view need to reload the model whe moved
        if (isVisibleToUser && mFilterGenre == GENRE_FAV) {
            filterModel();
        }
    }

    AQueryOnCompleteListener<Channel> mChannelsDowloadedListener = new AQueryOnCompleteListener<Channel>() {

        @SuppressWarnings("deprecation")
        @Override
        public void onCompleted(List<Channel> results) {
            //update model
            mChannelsList.clear();
            mChannelsList.addAll(results);
            filterModel();

        }

        public void onCompleted(Object res)
        {

        }
    };

    AQueryOnCompleteListener<Channel> mProgramsDownloadedListener = new AQueryOnCompleteListener<Channel>() {

        @SuppressWarnings("deprecation")
        @Override
        public void onCompleted(List<Channel> results) {
            //update UI
            mAdapter.notifyDataSetChanged();
            // Set only from the intent extra and reset after the first programs download, so later
            // refilters do not play the channel again.
            if (mStationId != null) {
                Program program;
                for (Channel ch : results) {

                    if (ch.getStationId() == mStationId.longValue()) {
                        if (ch.getPrograms().size() > 0) {

                            program = ch.getPrograms().get(0);
                        } else
                            program = null;

                        // With no programs the dictionary is not replaced, so the previous one, or
                        // null, is passed to playChannel.
                        if (program != null) {
                            dictionary = new LiveDictionary(program.getTitle(), "liveGrid");
                        }

                        Utils.playChannel(getActivity(), ch, program, dictionary);
                    }
                }
                //reset
                mStationId = null;
            }

        }

        @Override
        public void onCompleted(Object res)
        {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRoot = (ViewGroup)inflater.inflate(R.layout.programs_grid, container, false);
        mGridView = (GridView)mRoot.findViewById(R.id.watch_tv_gridview);
        //add empty view for empty channel group
        View view = mRoot.findViewById(android.R.id.empty);
        mGridView.setEmptyView(view);
        //init lists
        mFavouriteList = new ArrayList<>();
        mChannelsList = new ArrayList<>();
        mCurrentChannelsList = new ArrayList<>();
        // The adapter holds mCurrentChannelsList itself, so filterModel must clear and refill this
        // same instance rather than assign a new one.
        mAdapter = new ProgramGridAdapter(getActivity(), mCurrentChannelsList);
        //add extras from intents
        Bundle extra = getActivity().getIntent().getExtras();

        if (extra != null && extra.containsKey("langStationId")) {
            mStationId = extra.getLong("langStationId");
        }
        //set filter category get from arguments(e.g. Favorites, Sports etc...)
        if (getArguments() != null) {
            mFilterGenre = getArguments().getInt(CategoryActivity.GENRE);

            // mChannelsList is still empty here, so this yields an empty grid until the channel
            // download below calls filterModel again.
            filterModel();
        }

        mGridView.setAdapter(mAdapter);
        mAdapter.setmFavCallback(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel ch = mCurrentChannelsList.get(position);
                Program pr = null;

                if (ch.getPrograms().size() > 0) {
                    pr = ch.getPrograms().get(0);
                    dictionary = new LiveDictionary(pr.getTitle(), "liveGrid");
                }
                // A channel with a playable value of 0 or less shows a toast instead; when the
                // channel has no programs, the dictionary from an earlier tap is reused.
                if (ch.getPlayable() > 0) {
                    Utils.playChannel(getActivity(), ch, pr, dictionary);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.channel_unavailable, Toast.LENGTH_SHORT
                            ).show();
                }
            }
        });
        //get channels from provider
        EpgAqDataAccess.getChannelsList(getActivity(), mChannelsDowloadedListener);

        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void filterModel() {

        final long currentTime = System.currentTimeMillis();

        int genre = mFilterGenre;
        // A flag of 0 or more selects channels that carry that bit; -1 instead drops channels that
        // carry 0x10 or 0x80 (0x90 together).
        int flag = -1;

        switch (genre) {
            case -2: {
                flag = 16;
                Log.i(TAG, "Radio selected!");
                break;
            }
            case -1: {
                flag = 128;
                Log.i(TAG, "Webcam selected!");
                break;
            }
            default:
                flag = -1;
        }
        // Re-sort the list
        Collections.sort(mChannelsList, Channel.numberCompare);
        //clear current list
        mCurrentChannelsList.clear();
        //Filter channels based to selected filter/category
        for (Channel ch : mChannelsList) {

            // Example: with genre 0, a channel with flags 0x10 fails because 0x10 & 0x90 is
            // non-zero; with genre -2 the same channel passes because 0x10 & 16 is non-zero.
            if (flag >= 0 ? (ch.getFlags() & flag) != 0 : (ch.getFlags() & 0x90L) == 0) {
                // Genre 1 needs playable and live-subscribed values above 0, and genre 2 needs the
                // name in favourites. Genre 3 and up tests bit genre-3, so genre 5 needs genres &
                // 4. Genres 0, -1 and -2 pass all three tests.
                if ((genre != 1 || (ch.getPlayable() > 0 && ch.getSubscribeLive() > 0)) &&
                        (genre <= 2 || (ch.getGenres() & (1 << (genre - 3))) != 0) && (genre != 2 ||
                        mFavouriteList.contains(ch.getName()))) {

                    // Only sets marks; a channel marked earlier keeps its mark until
                    // mergeChannelModelWithFavs runs.
                    if (mFavouriteList.contains(ch.getName())) {
                        ch.setFav(true);
                    }
                    mCurrentChannelsList.add(ch);
                }
            }
        }
        // download programs for channels
        EpgAqDataAccess.
        getProgramsForChannels(getActivity(), mCurrentChannelsList, currentTime, -1, mProgramsDownloadedListener
                );
        //notify adapter to refresh UI
        mAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EpgAqDataAccess.updateFavorites(getActivity(), null, false, mOnFavListener);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Each registration here is undone in onPause; unregistering a receiver that was never
        // registered throws, so the two methods must stay paired.
        getActivity().registerReceiver(mNetworkReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFavChangedReceiver,
                EpgAqDataAccess.getFavChannelFilter());

        // Loads favourites at once instead of waiting for a broadcast.
        EpgAqDataAccess.updateFavorites(getActivity(),
                null, false, mOnFavListener);

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(favoritesChangedReceiver,
                        new IntentFilter("favouritesChanged"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mNetworkReceiver);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFavChangedReceiver);

        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(favoritesChangedReceiver);

        // Playing the channel from the intent is dropped once the fragment pauses.
        mStationId = null;
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the cells when connectivity changes; no data is reloaded.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onProgramFinished(final String locId) {
        // Redraws the cells so each one is bound again from the current channel data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateFav(int position) {

        // On the favourites page the row at that position is removed directly instead of
        // refiltering; on other pages the cell is only redrawn.
        if (mFilterGenre == GENRE_FAV) {
            mCurrentChannelsList.remove(position);
        }
        mAdapter.notifyDataSetChanged();
    }

}
