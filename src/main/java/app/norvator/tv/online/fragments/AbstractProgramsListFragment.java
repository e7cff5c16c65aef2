/*
 * Shows the program guide for one channel as a list, along with the user's recordings and
 * reminders. The view is built in onCreateView, and onActivityCreated attaches the adapter and
 * downloads the channel list. If a channel name was already set, the download copies that
 * channel's details and then loads its programs. mChannel is the same object placed in mChannels,
 * so setChannelName changes the channel that getPrograms queries. Recordings and reminders are
 * fetched in onResume and refetched on local broadcasts only while the fragment is resumed,
 * because onPause unregisters the receivers.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.ProgramsAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.RecordingsManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.ProgramsLoadedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AbstractProgramsListFragment extends Fragment implements ProgramFinishListener {

    protected final int MAX_DAYS_FOR_PROGRAMS = 14;
    /**
     * Replaced in every onResume by the value from ReplayManager, so a value given through
     * setReplayDays lasts only until the next resume.
     */
    protected int REPLAY_DAYS = 0;
    protected List<Recording> mRecordingsList;
    protected List<Reminder> mRemindersList;
    protected ProgramsAdapter mProgramsAdapter;
    protected List<Program> mProgramsModel;
    protected TabEvents mProgramEvents;
    /**
     * The only entry of mChannels once onActivityCreated runs, and it is changed in place. Beyond
     * the name, its fields hold whatever setChannelName last copied from mAllChannels.
     */
    protected Channel mChannel = new Channel();
    protected ProgramsLoadedListener mProgramLoaderListener;
    /**
     * mChannels is the list passed to the program query. mAllChannels is the downloaded channel
     * catalogue; it stays empty until a channel download completes.
     */
    List<Channel> mChannels = new ArrayList<>();
    List<Channel> mAllChannels = new ArrayList<>();
    protected ListView mProgramsList;
    /**
     * The query window applies only when both ends are non-null. The scroll helpers fill
     * mStartTime with the current time when it is null, but that alone does not change the query
     * window.
     */
    protected Long mStartTime = null;
    protected Long mEndTime = null;
    protected boolean mScrollToTonight = false;
    protected View mNoPrograms, mRootView, mMainLayout;


    /**
     * Called only after a load that was started by a channel click finds the channel. It must be
     * set through setTabEvents before updateProgramList(name, true) is used.
     */
    public interface TabEvents {
        public void onProgramsLoadedAndChannelClicked();
    }

    private void showProgramsLayout(boolean show) {
        // Skips the change when the fragment is detached or its views were never inflated.
        if (getActivity() == null || mNoPrograms == null || mMainLayout == null) {
            return;
        }

        if (show) {
            mNoPrograms.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);
        } else {
            mNoPrograms.setVisibility(View.VISIBLE);
            mMainLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The backing lists are recreated each time the view is created, and onActivityCreated
        // hands them to the adapter.
        mRootView = inflater.inflate(R.layout.tv_guide_programs_fragment, container, false);
        mProgramsList = (ListView) mRootView.findViewById(R.id.listView);
        mRecordingsList = new LinkedList<>();
        mRemindersList = new LinkedList<>();
        mProgramsModel = new ArrayList<>();
        mNoPrograms = mRootView.findViewById(R.id.textNoProgram);
        mMainLayout = mRootView.findViewById(R.id.mainLayout);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChannels.add(mChannel);
        mProgramsAdapter = new ProgramsAdapter(getActivity(), mProgramsModel, this, mRecordingsList, mRemindersList);
        mProgramsList.setAdapter(mProgramsAdapter);

        // A name set before the activity existed means the catalogue must arrive first so the
        // channel's details can be copied before loading programs. Without a name, the catalogue
        // is only cached.
        if (mChannel.getName() != null) {
            EpgAqDataAccess.getChannelsList(getActivity(), mChannelsDownloadedAndSetChannelListener);
        } else {
            EpgAqDataAccess.getChannelsList(getActivity(), mChannelsDownloadedListener);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        checkForReplayDays();

        // Only the list form of the callback is used; the Object form is ignored.
        RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {
            @Override
            public void onCompleted(List<Recording> results) {
                onRecordingsResult(results);
            }

            @Override
            public void onCompleted(Object results) {

            }
        });
        EpgAqDataAccess.getReminders(getActivity(), new AQueryOnCompleteListener<Reminder>() {
            @Override
            public void onCompleted(List<Reminder> results) {
                onRemindersResult(results);
            }

            @Override
            public void onCompleted(Object results) {

            }
        });
        // Paired with the unregister calls in onPause, so change broadcasts are handled only while
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecordingsChangedReceiver, RecordingsManager.getFilter());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRemindersChangedReceiver, EpgAqDataAccess.getReminderFilter());
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecordingsChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRemindersChangedReceiver);
    }

    public void updateProgramList(String channelName, boolean isChannelClicked) {
        // The name is stored even when detached, so a later load uses it.
        setChannelName(channelName);
        if (getActivity() != null) {
            getPrograms(isChannelClicked);
            clearSelection();
        }
    }


    /**
     * Both ends must be non-null for this window to replace the default of the current day.
     */
    public void updateProgramList(Long startTime, Long endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        getPrograms(false);
    }

    /**
     * The checks only log. getPrograms runs regardless and does its own activity check.
     */
    protected void updateListView() {
        if (getActivity() == null) {
            Log.e(this.getClass().getName(), "Activity is null");
        } else if (getActivity().getSupportLoaderManager() == null) {
            Log.e(this.getClass().getName(), "manager is null");
        }
        getPrograms(false);
    }


    private void getPrograms(final boolean isChannelClicked) {

        if (getActivity() != null) {
            final long startTime;
            final long endTime;
            // With no explicit window, the start comes from Utils for the current time and the end
            // is the end of that start's day.
            if (mStartTime != null && mEndTime != null) {
                startTime = mStartTime;
                endTime = mEndTime;
            } else {
                startTime = Utils.getStartTimeForProgramList(new Date().getTime(), getActivity());
                endTime = ProgramUtils.getEndOfDayTime(startTime);
            }

            EpgAqDataAccess.getProgramsForChannels(getActivity(), mChannels, startTime, endTime,
                    new AQueryOnCompleteListener<Channel>() {

                        // The first result whose name matches mChannel is shown and the method
                        // returns. If none matches, including when mChannel has no name, the
                        // empty-state view is shown instead.
                        @Override
                        public void onCompleted(List<Channel> results) {
                            //We need to search for the channel with given name in list of downloaded programs
                            for (int i = 0; i < results.size(); i++) {
                                if (results.get(i).getName().equals(mChannel.getName())) {
                                    mProgramsModel.clear();
                                    mProgramsModel.addAll(results.get(i).getPrograms());
                                    mProgramsAdapter.notifyDataSetChanged();
                                    showProgramsLayout(true);

                                    // A click-triggered load also tells the tab listener, which is
                                    // not null-checked here.
                                    if(isChannelClicked) {
                                        mProgramEvents.onProgramsLoadedAndChannelClicked();
                                    }

                                    if (mProgramLoaderListener != null) {
                                        mProgramLoaderListener.onProgramsLoaded();
                                    }
                                    // After each successful load, the list jumps to tonight or to
                                    // now according to the flag from setScrollToTonight.
                                    if (mScrollToTonight) {
                                        scrollToTonight();
                                    } else {
                                        scrollToNow();
                                    }
                                    return;
                                }
                            }
                            showProgramsLayout(false);
                        }

                        @Override
                        public void onCompleted(Object results) {

                        }
                    }
            );

        }
    }


    public void setTabEvents(TabEvents programEvents) {
        this.mProgramEvents = programEvents;
    }


    @Override
    public void onProgramFinished(String locId) {
        updateListView();
    }

    public void setStartTime(Long startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.mEndTime = endTime;
    }

    public void setReplayDays(int days) {
        REPLAY_DAYS = days;
    }

    /**
     * The name is always set. Flags, station id, recording offer and replay subscription are
     * copied from the first catalogue entry with that name, and the cached programs are cleared.
     * With no match, those fields keep the previous channel's values.
     */
    public void setChannelName(String channelName) {
        mChannel.setName(channelName);
        for (Channel ch : mAllChannels) {
            if (ch.getName().equals(channelName)) {
                mChannel.setFlags(ch.getFlags());
                mChannel.setStationId(ch.getStationId());
                mChannel.getPrograms().clear();
                mChannel.setNpvrOffer(ch.getNpvrOffer());
                mChannel.setSubscribeReplay(ch.getSubscribeReplay());
                break;
            }
        }
    }

    public void clearSelection() {
        if (mProgramsAdapter != null) {
            // -1 means no row is selected.
            mProgramsAdapter.setSelectedIndex(-1);
            mProgramsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to tonight only when the flag goes from false to true; every other call, including
     * true to true, scrolls to now. The stored flag then steers later loads.
     */
    public void setScrollToTonight(boolean scroll) {
        //Check if current state of fragment is already to scroll to tonight
        if (!mScrollToTonight && scroll) {
            scrollToTonight();
        } else {
            scrollToNow();
        }

        mScrollToTonight = scroll;
    }

    protected void scrollToTonight() {

        long time = getTimeForEightPM();
        final int position = mProgramsAdapter.getFirstPositionForStarTime(time);

        // A negative position means the adapter found no match, so the list is left where it is.
        if (position >= 0) {
            mProgramsList.setSelection(position);
        }

    }

    /**
     * Builds a target time on mStartTime's day with the current hour, minute and second. For
     * example, a start on any day with the clock at 14:30:15 targets 14:30:15 on that day;
     * milliseconds stay as in mStartTime.
     */
    protected void scrollToNow() {
        final Calendar cNow = Calendar.getInstance();
        final Calendar cFuture = Calendar.getInstance();

        if (mStartTime == null) {
            this.mStartTime = System.currentTimeMillis();
        }
        cFuture.setTime(new Date(this.mStartTime));

        cFuture.set(Calendar.HOUR_OF_DAY, cNow.get(Calendar.HOUR_OF_DAY));
        cFuture.set(Calendar.MINUTE, cNow.get(Calendar.MINUTE));
        cFuture.set(Calendar.SECOND, cNow.get(Calendar.SECOND));


        int position = mProgramsAdapter.getPositionForNow(cFuture.getTimeInMillis());
        // For example, position 5 selects row 4, 0 stays 0, and -1 is skipped by the check below.
        position = position > 0 ? position - 1 : position;//List item should be dislocated one item above so user can see 1 item before
        if (position >= 0) {
            mProgramsList.setSelection(position);
        }
    }

    /**
     * Computes the same target time as scrollToNow but returns the adapter position without the
     * one-row offset.
     */
    protected int getPositionForChannel() {
        final Calendar cNow = Calendar.getInstance();
        final Calendar cFuture = Calendar.getInstance();

        if (mStartTime == null) {
            this.mStartTime = System.currentTimeMillis();
        }

        cFuture.setTime(new Date(this.mStartTime));

        cFuture.set(Calendar.HOUR_OF_DAY, cNow.get(Calendar.HOUR_OF_DAY));
        cFuture.set(Calendar.MINUTE, cNow.get(Calendar.MINUTE));
        cFuture.set(Calendar.SECOND, cNow.get(Calendar.SECOND));

        int position = mProgramsAdapter.getPositionForNow(cFuture.getTimeInMillis());
        return position;
    }


    /**
     * Only the hour is forced to 20. Minutes, seconds and milliseconds are kept from mStartTime,
     * so a start of 09:15:30 gives 20:15:30 on that day.
     */
    private long getTimeForEightPM() {
        final Calendar c = Calendar.getInstance();
        if (mStartTime == null) {
            this.mStartTime = System.currentTimeMillis();
        }
        c.setTimeInMillis(mStartTime);
        c.set(Calendar.HOUR_OF_DAY, 20);
        return c.getTimeInMillis();
    }


    public void setProgramsLoadedListener(ProgramsLoadedListener listener) {
        this.mProgramLoaderListener = listener;
    }

    private void onRecordingsResult(List<Recording> results) {
        // The list is cleared and refilled rather than replaced, keeping the instance that was
        // passed to the adapter.
        mRecordingsList.clear();
        for (Recording rec : results) {
            mRecordingsList.add(rec);

        }
        mProgramsAdapter.notifyDataSetChanged();
    }

    private void checkForReplayDays() {

        // Overwrites any value from setReplayDays.
        REPLAY_DAYS = ReplayManager.checkReplayParameter(getActivity());
    }

    private void onRemindersResult(List<Reminder> results) {
        mRemindersList.clear();
        mRemindersList.addAll(results);

        mProgramsAdapter.notifyDataSetChanged();
    }
    /**
     * Any broadcast matching the recordings filter triggers a full refetch, not an incremental
     * update.
     */
    private BroadcastReceiver mRecordingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecordingsManager.getRecording(getActivity(), new AQueryOnCompleteListener<Recording>() {
                @Override
                public void onCompleted(List<Recording> results) {
                    onRecordingsResult(results);

                }

                @Override
                public void onCompleted(Object results) {

                }
            });
        }
    };
    /**
     * Works like the recordings receiver but refetches reminders.
     */
    private BroadcastReceiver mRemindersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EpgAqDataAccess.getReminders(getActivity(), new AQueryOnCompleteListener<Reminder>() {
                @Override
                public void onCompleted(List<Reminder> results) {
                    onRemindersResult(results);
                }

                @Override
                public void onCompleted(Object results) {

                }
            });
        }
    };


    /**
     * Refreshes the catalogue, then reapplies the current name so mChannel gets the matching
     * details before the program query runs.
     */
    AQueryOnCompleteListener<Channel> mChannelsDownloadedAndSetChannelListener = new AQueryOnCompleteListener<Channel>() {
        @Override
        public void onCompleted(List<Channel> results) {
            mAllChannels.clear();
            mAllChannels.addAll(results);
            setChannelName(mChannel.getName());

            getPrograms(false);
        }

        @Override
        public void onCompleted(Object results) {

        }
    };

    /**
     * Only caches the catalogue for later setChannelName calls; it starts no program load.
     */
    AQueryOnCompleteListener<Channel> mChannelsDownloadedListener = new AQueryOnCompleteListener<Channel>() {
        @Override
        public void onCompleted(List<Channel> results) {
            mAllChannels.clear();
            mAllChannels.addAll(results);
        }

        @Override
        public void onCompleted(Object results) {

        }
    };
}
