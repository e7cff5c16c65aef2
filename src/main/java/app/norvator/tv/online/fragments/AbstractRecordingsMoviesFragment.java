/*
 * Shows the user's recordings in a list filtered to finished rows, finished rows whose flag is 1,
 * or rows not yet finished, with a long-press action mode to play or delete one. Loading is a
 * chain of callbacks. onResume requests the channel list, and its result starts a recordings
 * fetch. The recordings are merged into mAllRecordingMovies, and rows without a location id get
 * EPG details, after which refreshModelByMode rebuilds mFilteredMovies, which the adapter reads
 * directly. A local broadcast from RecordingsManager restarts the chain from the recordings fetch
 * while the fragment is resumed, and subclasses receive taps on usable rows through
 * onRecordingClicked.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.RecordingsMoviesAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.RecordingMovie;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.listeners.RecordingsAvailableTimeListener;
import app.norvator.tv.online.misc.DevicesManagement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an abstract fragment for recordings list. It defines and handles
 * adapter and data receiving. It also handles the context menu.
 * <p/>
 * The class derived from this one must handle click on recording item.
 * <p/>
 * Flow:
 * - get channels
 * - get recordings
 * - for recordings without a location id, get their details via EPG
 * - keep only recordings with a known, non-adult channel
 */
public abstract class AbstractRecordingsMoviesFragment extends SafeFragment {

    /**
     * Set while the long-press action mode is shown and cleared in onDestroyActionMode; subclasses
     * can read it to tell whether the mode is open.
     */
    protected ActionMode mActionMode;
    private ListView mMoviesList;
    private RecordingsMoviesAdapter mAdapter;
    private View mEmptyView;

    /**
     * Every recording from the last fetch, each wrapped so the EPG step can add title, cover,
     * location id and channel data; refreshModelByMode filters it.
     */
    private List<RecordingMovie> mAllRecordingMovies;
    /**
     * The same list object is handed to the adapter in onCreateView, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<RecordingMovie> mFilteredMovies;
    private List<Channel> mAllChannels;

    /**
     * Position in mFilteredMovies of the long-pressed row; null when nothing is selected, as after
     * an adult-channel row is rejected or a delete is sent.
     */
    private Integer mSelectedIndex;
    /**
     * One of MODE_ALL, MODE_UNWATCHED or MODE_PLANNED; any other value leaves the filtered list as
     * it is on refresh.
     */
    private int mMode;

    /**
     * Milliseconds added to a recording's end time before comparing it with the clock, so a
     * recording counts as finished only that long after it ends.
     */
    private long mNpvrEndOverlap;

    public static final int MODE_ALL = 0;
    public static final int MODE_UNWATCHED = 1;
    public static final int MODE_PLANNED = 2;

    /**
     * Registered only between onResume and onPause; each broadcast re-fetches the recordings
     * without reloading channels.
     */
    private BroadcastReceiver mRecordingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchUncachedRecording();
        }
    };

    /**
     * Channels are kept so the EPG step can look up each recording's channel name and flags; the
     * recordings fetch starts only after they arrive.
     */
    AQueryOnCompleteListener<Channel> onChannelsLoaded = new AQueryOnCompleteListener<Channel>() {
        @Override
        public void onCompleted(List<Channel> results) {
            mAllChannels.clear();
            mAllChannels.addAll(results);
            fetchUncachedRecording();
        }

        @Override
        public void onCompleted(Object results) {
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recording_movies_layout, container, false);

        mNpvrEndOverlap = SharedPreferencesHelper.getNpvrEndOverlap(getActivity());
        // A negative stored value falls back to 2000 ms; with -1 stored, a recording ending at
        // 20:00:00.000 is listed as finished only after 20:00:02.000.
        mNpvrEndOverlap = (mNpvrEndOverlap < 0) ? 2000 : mNpvrEndOverlap;

        mEmptyView = view.findViewById(android.R.id.empty);

        mMoviesList = (ListView) view.findViewById(R.id.listRecordings);

        mAllRecordingMovies = new LinkedList<>();
        mFilteredMovies = new LinkedList<>();

        mAllChannels = new ArrayList<>();

        // The adapter reads mFilteredMovies by reference, which is why refreshModelByMode mutates
        // it in place and then calls notifyDataSetChanged.
        mAdapter = new RecordingsMoviesAdapter(getActivity(), mFilteredMovies);
        mMoviesList.setAdapter(mAdapter);

        mMoviesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A row on an adult channel gets no action mode and the selection is cleared; true
                // is still returned, so the long press is consumed and no item click follows.
                mSelectedIndex = position;
                final RecordingMovie recMovie = mFilteredMovies.get(mSelectedIndex);
                if (Channel.isChannelAdult(recMovie.getChannelsFlag())) {
                    mSelectedIndex = null;
                    return true;
                }
                // mSelectedIndex is set before the mode starts because the action mode callback
                // reads it.
                getActivity().invalidateOptionsMenu();
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                return true;
            }
        });

        mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRecordingItemClicked(position);
            }
        });

        // Each new view starts in the unwatched filter, whatever mode was used before.
        mMode = MODE_UNWATCHED;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecordingsChangedReceiver, RecordingsManager.getFilter());
        // Starts the load chain on every resume, so returning to the fragment always reloads
        // channels and recordings.
        EpgAqDataAccess.getChannelsList(getActivity(), onChannelsLoaded);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so recording change broadcasts are not handled
        // while paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecordingsChangedReceiver);
    }

    /**
     * The list callback merges the recordings and requests EPG details for those still lacking a
     * location id; the object callback gets a JSON object with duration and durationLimit, which
     * updateTime forwards to the activity.
     */
    protected void fetchUncachedRecording() {
        RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {

            @Override
            public void onCompleted(List<Recording> results) {

                onRecordingsResult(results);
                // Each pair is the station id and the start time divided by 1000, one per
                // recording whose location id is still null.
                List<Pair<Long, Long>> list = new LinkedList<Pair<Long, Long>>();
                for (RecordingMovie rec : mAllRecordingMovies) {
                    if (rec.getLodId() == null) {
                        list.add(new Pair(
                                rec.getRecording().getStationId(),
                                rec.getRecording().getStartTime() / 1000));
                    }
                }

                getAndUpdateEPGDetails(list);
            }

            @Override
            public void onCompleted(Object results) {
                updateTime(results);
            }
        });
    }

    /**
     * With fewer results than held, held entries with no result matching start, end and station
     * are dropped and the rest keep their EPG data, unless a result is new or a watched flag
     * changed; otherwise everything is rebuilt from the results without it.
     */
    private void onRecordingsResult(List<Recording> results) {
        if (results.size() < mAllRecordingMovies.size()){
            RecordingMovie recMovie;
            Recording rec;
            boolean remove;
            boolean changed = false;
            // i is stepped back after a removal so the entry that slides into the current index is
            // still checked.
            for (int i = 0 ; i < mAllRecordingMovies.size(); i++){
                recMovie = mAllRecordingMovies.get(i);
                remove = true;
                for (Recording r : results){
                    rec = r;
                    // A held entry survives only if some result has the same start, end and
                    // station; a flag difference on any match forces a rebuild below.
                    if (rec.getStartTime() == recMovie.getRecording().getStartTime()
                            && rec.getEndTime() == recMovie.getRecording().getEndTime()
                            && rec.getStationId() == recMovie.getRecording().getStationId()){
                        remove = false;
                        changed |= rec.getFlag() != recMovie.getRecording().getFlag();
                        break;
                    }
                }
                if (remove) {
                    mAllRecordingMovies.remove(recMovie);
                    i--;
                }
            }
            // Example: 5 held and 4 returned; 2 unmatched held entries are removed, leaving 3,
            // which is fewer than 4, so the list is rebuilt from all 4 results and loses its EPG
            // data.
            if (changed || mAllRecordingMovies.size() < results.size()) {
                mAllRecordingMovies.clear();
                for (Recording r : results)
                    mAllRecordingMovies.add(new RecordingMovie(r));
            }
        } else{
            mAllRecordingMovies.clear();
            for (Recording r : results)
                mAllRecordingMovies.add(new RecordingMovie(r));
        }

        // The empty view is attached only once recordings have arrived, not in onCreateView.
        mMoviesList.setEmptyView(mEmptyView);
    }

    /**
     * Uses the long-pressed row, so mSelectedIndex must still be set; the local list is not
     * changed here, only the removal request is sent and its response handed to RecordingsManager
     * with the title.
     */
    private void onDeletePressed() {
        final RecordingMovie recMovie = mFilteredMovies.get(mSelectedIndex);
        Recording rec = recMovie.getRecording();
        if (rec != null)
            RecordingsManager.removeRecording(getActivity(), rec.getStartTime(), rec.getStationId(), new OnCompleteListener<Integer>() {
                @Override
                public void onCompleted(Integer results) {
                    RecordingsManager.handleOnRemoveRecordingResponse(getActivity(), results, recMovie.getTitle());
                }
            });

    }


    /**
     * A null or empty request list just re-applies the current filter. Otherwise each element of
     * the JSON array answer is applied to mAllRecordingMovies at the same index, and only entries
     * whose channel is found and not adult are kept, each getting that channel's name and flags.
     */
    private void getAndUpdateEPGDetails(final List<Pair<Long, Long>> list) {
        if (list == null || list.isEmpty())
            refreshModelByMode();
        else {
            int mask = 1219;
            RecordingsManager.getEpgDetails(getActivity(), list, new AQueryOnCompleteListener<String>() {
                @Override
                public void onCompleted(List<String> results) {
                }

                @Override
                public void onCompleted(Object results) {
                    // A null answer leaves both lists unchanged and skips the refresh.
                    if (results == null) return;

                    List<RecordingMovie> recordingsWithChannel = new ArrayList<RecordingMovie>(mAllRecordingMovies.size());

                    try {
                        // If the answer is not a JSON array, recordingsWithChannel stays empty and
                        // the held list is cleared below.
                        JSONArray array = new JSONArray(results.toString());
                        for (int i = 0; i < array.length(); i++) {
                            // A bad element drops only that entry, and the loop carries on with
                            // the next index.
                            try {
                                JSONObject ob = array.getJSONObject(i);
                                RecordingMovie recMovie = mAllRecordingMovies.get(i);
                                recMovie.setTitle(ob.optString("title"));
                                recMovie.setLocId(ob.optString("locId"));
                                recMovie.setCover(ob.optString("cover"));
                                final Channel ch = Channel.findChannelByStationId(recMovie.getRecording().getStationId(), mAllChannels);
                                // The channel flags are narrowed to int before the adult check and
                                // stored on the movie, so the long-press handler can reject adult
                                // rows.
                                if (ch != null && !Channel.isChannelAdult((int) ch.getFlags())) {
                                    recMovie.setChannelName(ch.getName());
                                    recMovie.setChannelsFlag((int) ch.getFlags());
                                    recordingsWithChannel.add(recMovie);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Replacing the held list means recordings without a matching channel stay out
                    // until the next fetch rebuilds it.
                    mAllRecordingMovies.clear();
                    mAllRecordingMovies.addAll(recordingsWithChannel);
                    refreshModelByMode();
                }
            }, mask);
        }
    }

    /**
     * Ignored before onCreateView has created the lists and when the mode is unchanged, so
     * repeated calls cause no extra refresh.
     */
    public void setMode(int mode) {
        if (mFilteredMovies != null && mMode != mode) {
            mMode = mode;
            refreshModelByMode();
        }
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu_recordings, menu);

            MenuItem watchRec = menu.findItem(R.id.watch_recording);
            MenuItem watchOnTvRec = menu.findItem(R.id.watch_recording_on_tv);

            // Planned recordings get no watch actions.
            if (mMode == MODE_PLANNED) {
                watchRec.setVisible(false);
                watchOnTvRec.setVisible(false);
            } else {
                watchRec.setVisible(true);
                watchOnTvRec.setVisible(true);
            }

            /* Currently to watch recording on TV is disabled. */
            watchOnTvRec.setVisible(false);
            // These lines run after the mode branch, so the on-TV action ends up hidden and
            // disabled in every mode.
            watchOnTvRec.setEnabled(false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean onClickEnable = true;
            // Reads the row chosen by the long press through mSelectedIndex.
            RecordingMovie movie = mFilteredMovies.get(mSelectedIndex);
            switch (item.getItemId()) {
                case R.id.watch_recording:
                    RecordingsManager.playRecording(getActivity(), movie);
                    mode.finish();
                    break;

                case R.id.watch_recording_on_tv:
                    DevicesManagement.WatchOnTvRecording(getActivity(), movie.getRecording().getStationId(), movie.getRecording().getStartTime(), movie.getRecording().getDuration(), true, null);
                    mode.finish();
                    break;

                case R.id.delete_recording:
                    // Without the permission the mode stays open and the selection is kept, yet
                    // the click is still reported as handled.
                    if (PermissionManager.isAllowed(getActivity(), PermissionManager.Action.SetRecordings)) {
                        onDeletePressed();
                        mSelectedIndex = null;
                        mode.finish();
                    }
                    break;

                default:
                    // Item ids not listed above return false, meaning not handled.
                    onClickEnable = false;
                    break;
            }
            return onClickEnable;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };

    /**
     * Rebuilds mFilteredMovies from mAllRecordingMovies against the clock at call time. Example
     * with the 2000 ms overlap: a recording that ended 1000 ms ago counts as planned and is not in
     * MODE_ALL; one that ended 3000 ms ago is in MODE_ALL, and in MODE_UNWATCHED only if its flag
     * is 1.
     */
    private void refreshModelByMode() {
        final long now = System.currentTimeMillis();
        switch (mMode) {
            case MODE_ALL:
                mFilteredMovies.clear();
                for (RecordingMovie recMovie : mAllRecordingMovies) {
                    if (recMovie.getRecording().getEndTime() + mNpvrEndOverlap < now)
                        mFilteredMovies.add(recMovie);
                }
                break;
            case MODE_UNWATCHED:
                mFilteredMovies.clear();
                for (RecordingMovie recMovie : mAllRecordingMovies) {
                    if ((recMovie.getRecording().getEndTime() + mNpvrEndOverlap < now)
                            && recMovie.getRecording().getFlag() == 1)
                        mFilteredMovies.add(recMovie);
                }
                break;
            case MODE_PLANNED:
                filterPlannedRecordings();
                break;
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps recordings whose end plus overlap is still ahead of now; one that ended exactly the
     * overlap ago matches neither this filter nor the finished ones.
     */
    private void filterPlannedRecordings() {
        mFilteredMovies.clear();
        long now = System.currentTimeMillis();
        for (RecordingMovie recMovie : mAllRecordingMovies) {
            if (recMovie.getRecording().getEndTime() + mNpvrEndOverlap > now)
                mFilteredMovies.add(recMovie);
        }
    }

    /**
     * Rows lacking a location id or channel name are ignored, so the subclass always gets
     * non-empty values; the expiry time is passed as the endTime argument.
     */
    private void onRecordingItemClicked(int position) {
        String locId = mFilteredMovies.get(position).getLodId();
        String channelName = mFilteredMovies.get(position).getChannelName();
        long startTime = mFilteredMovies.get(position).getRecording().getStartTime();
        long expiryTime = mFilteredMovies.get(position).getRecording().getExpiryTime();

        if (locId != null && !locId.isEmpty() && channelName != null && !channelName.isEmpty()) {
            onRecordingClicked(locId, channelName, startTime, expiryTime);
        }
    }

    /**
     * Called when a recording with a location id and a channel name is clicked.
     *
     * @param locID       Id of movie to play
     * @param channelName Name of channel associated with played movie.
     */
    protected abstract void onRecordingClicked(String locID, String channelName, long startTime, long endTime);


    /**
     * Only an activity implementing RecordingsAvailableTimeListener is told; the answer must be a
     * JSON object with long duration and durationLimit fields, otherwise the error is printed and
     * nothing is reported.
     */
    private void updateTime(Object results) {
        if (getActivity() instanceof RecordingsAvailableTimeListener) {
            RecordingsAvailableTimeListener listener = (RecordingsAvailableTimeListener) getActivity();
            JSONObject ob;
            long duration;
            long limit;
            try {
                ob = new JSONObject(results.toString());
                duration = ob.getLong("duration");
                limit = ob.getLong("durationLimit");
                listener.onTimeChanged(duration, limit);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
