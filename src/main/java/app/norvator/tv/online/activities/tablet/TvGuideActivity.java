/*
 * Builds the tablet TV guide, which shows a channel list, the programs of the selected channel and
 * a program details pane side by side. Intent extras decide what opens on launch: a program's
 * details, just a channel, and optionally a jump to prime time once programs load.
 * showProgramDetail keeps a single details fragment, and onSaveInstanceState stores its program so
 * that onCreate can reopen it after recreation. Each time details are shown, the channel fragment
 * is told the channel, keeping the list in step with the pane.
 */
package app.norvator.tv.online.activities.tablet;

import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.AbstractProgramsListFragment;
import app.norvator.tv.online.fragments.tablet.ChannelsFragment;
import app.norvator.tv.online.fragments.tablet.ProgramDetailsFragment;
import app.norvator.tv.online.fragments.tablet.ProgramsFragment;
import app.norvator.tv.online.listeners.ProgramsLoadedListener;
import app.norvator.tv.online.misc.TabsMenu;

public class TvGuideActivity extends AbstractActivity implements AbstractProgramsListFragment.TabEvents {


    /**
     * Intent and saved-state keys; in saved state, START_TIME holds a recording's start time.
     */
    public static final String SET_PRIMETIME = "setPrimetime";
    public static final String CHANNEL_NAME = "channelName";
    public static final String PROGRAM_LOC_ID = "programLocId";
    public static final String LANG_STATION_ID = "langStationId";
    public static final String START_TIME = "startTime";
    private ChannelsFragment mChannelsListFragment;
    private ProgramsFragment mProgramsListFragment;
    private ProgramDetailsFragment mProgramDetailsFragment;
    private int mTabName = TabsMenu.TvGuide.ordinal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.TvGuide);
        setContentView(R.layout.tv_guide_tablet_layout);
        mChannelsListFragment = new ChannelsFragment();
        mProgramsListFragment = new ProgramsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.channels_container, mChannelsListFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.programs_container, mProgramsListFragment).commit();
        Bundle enterData = getIntent().getExtras();
        if (enterData != null) {
            // -1 marks a missing start time, and the branches below rely on that value.
            long startTime = enterData.getLong(START_TIME, -1);
            String programLocId = enterData.getString(PROGRAM_LOC_ID);
            String channelName = enterData.getString(CHANNEL_NAME);
            boolean setPrimetime = enterData.getBoolean(SET_PRIMETIME);
            boolean isRecording = enterData.getBoolean("isRecording", false);
            // A missing expiry time reads as 0.
            Long expiryTime = enterData.getLong("expiryTime");
            // Branch order: a program id wins. Otherwise a channel alone is only selected when no
            // start time came, and opens details with a null program id when a start time of 0 or
            // more was given. For example, a channelName with no start time gives -1, so only the
            // channel is selected.
            if (programLocId != null) {
                showProgramDetail(programLocId, channelName, startTime, isRecording, expiryTime);
            } else if (channelName != null && startTime == -1) {
                updateProgramOnStart(channelName);
            } else if (channelName != null && startTime > -1) {
                showProgramDetail(programLocId, channelName, startTime, isRecording, expiryTime);
            }
            // Prime time is armed whichever of the branches above ran.
            if (setPrimetime)
                setAutoPrimetime();
        }

        // Restored state reopens the details pane. A nonzero saved START_TIME means the saved
        // program was a recording; otherwise it is shown as a non-recording with start time -1.
        if (savedInstanceState != null && savedInstanceState.containsKey(CHANNEL_NAME)) {
            String programLocId = savedInstanceState.getString(PROGRAM_LOC_ID);
            String channelName = savedInstanceState.getString(CHANNEL_NAME);
            long recStartTime;
            if ((recStartTime = savedInstanceState.getLong(START_TIME)) != 0) {
                showProgramDetail(programLocId, channelName, recStartTime, true, 0L);
            } else {
                showProgramDetail(programLocId, channelName, -1, false, 0L);
            }
        }
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("Epg"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until details have been shown once; the start time is stored only for
        // recordings, and the restore code reads it as the recording flag.
        if (mProgramDetailsFragment != null) {
            outState.putString(PROGRAM_LOC_ID, mProgramDetailsFragment.getLocId());
            outState.putString(CHANNEL_NAME, mProgramDetailsFragment.getChannelName());
            if (mProgramDetailsFragment.getIsRecording()) {
                outState.putLong(START_TIME, mProgramDetailsFragment.getRecordingStartTime());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers this activity for TabEvents before loading, so the callback is in place even when
     * channelName is null and no list is loaded.
     */
    public void updateProgramsFragment(String channelName) {
        mProgramsListFragment.setTabEvents(this);
        if (channelName != null) {
            mProgramsListFragment.updateProgramList(channelName, true);
        }
    }

    public void updateProgramsFragment(Long startTime, Long endTime) {
        mProgramsListFragment.updateProgramList(startTime, endTime);
    }

    /**
     * Creates the details fragment once. While it is not attached, the bundle goes in as arguments
     * and the fragment is placed in details_container; once attached, the bundle is passed to
     * loadProgram instead.
     */
    public void showProgramDetail(String locId, String channelName, long startTime, boolean isRecording, Long expiryTime) {
        if (mProgramDetailsFragment == null)
            mProgramDetailsFragment = new ProgramDetailsFragment();

        Bundle bundle = createProgramBundle(locId, channelName, startTime, isRecording, expiryTime);
        if (!mProgramDetailsFragment.isAdded()) {
            mProgramDetailsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mProgramDetailsFragment).commit();
        } else {
            mProgramDetailsFragment.loadProgram(bundle);
        }

        // Also selects the program's channel in the channel list.
        updateProgramOnStart(channelName);
    }

    protected Bundle createProgramBundle(String locId, String channelName, long startTime, boolean isRecording, Long expiryTime) {
        Bundle bundle = new Bundle();
        bundle.putString("locId", locId);
        bundle.putString("channelName", channelName);
        bundle.putLong("startTime", startTime);
        bundle.putBoolean("isRecording", isRecording);
        // expiryTime is unboxed, so a null value would throw NullPointerException.
        bundle.putLong("expiryTime", expiryTime);

        return bundle;
    }

    /**
     * Overload for callers without an expiry time; it passes 0.
     */
    public void showProgramDetail(String locId, String channelName, long startTime, boolean isRecording) {
        showProgramDetail(locId, channelName, startTime, isRecording, 0L);
    }

    public void setScrollToTonight(boolean scroll) {
        mProgramsListFragment.setScrollToTonight(scroll);
    }

    public void updateProgramOnStart(String channelName) {
        mChannelsListFragment.setChannelNameForPrograms(channelName);
    }

    public void setAutoPrimetime() {
        // One-shot listener: on the first programs load it turns on prime time in the channel
        // fragment and then unregisters itself, so later loads do not repeat it.
        mProgramsListFragment.setProgramsLoadedListener(new ProgramsLoadedListener() {
            @Override
            public void onProgramsLoaded() {
                mChannelsListFragment.setAutoPrimetime(true);
                mProgramsListFragment.setProgramsLoadedListener(null);
            }
        });
    }

    @Override
    public int getTabName() {
        return mTabName;
    }

    @Override
    public void onProgramsLoadedAndChannelClicked() {
        mProgramsListFragment.onChannelClicked();
    }

}
