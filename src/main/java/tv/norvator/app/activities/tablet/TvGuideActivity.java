/*
 * Tablet programme guide that places three fragments side by side: channels, programmes, and a
 * details pane that starts as recommendations and is swapped for programme details. Intent extras
 * decide what opens first, either a programme's details, a channel alone, or a channel at a start
 * time. An optional one-shot jump to prime time can follow once programmes load. The open
 * programme's locId is saved across re-creation and its details reopened, and the public update
 * and set methods forward to the channels or programmes fragment.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.fragments.AbstractProgramDetailsFragment;
import tv.norvator.app.fragments.tablet.ChannelsFragment;
import tv.norvator.app.fragments.tablet.ProgramDetailsFragment;
import tv.norvator.app.fragments.tablet.ProgramsFragment;
import tv.norvator.app.fragments.tablet.RecommendationsFragment;
import tv.norvator.app.fragments.tablet.ReplayProgramDetailsFragment;
import app.norvator.tv.online.listeners.ProgramsLoadedListener;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class TvGuideActivity extends AbstractActivity {

	private ChannelsFragment mChannelsListFragment;
    private ProgramsFragment mProgramsListFragment;
    private RecommendationsFragment mRecommendationsFragment;
    /**
     * Holds a ProgramDetailsFragment or a ReplayProgramDetailsFragment once details are shown;
     * null before that.
     */
    private AbstractProgramDetailsFragment mProgramDetailsFragment;

    /**
     * Keys of the intent extras read in onCreate; PROGRAM_LOC_ID also keys the saved state.
     */
    public static final String START_TIME = "startTime";
    public static final String PROGRAM_LOC_ID = "programLocId";
    public static final String CHANNEL_NAME = "channelName";
    public static final String SET_PRIMETIME = "setPrimetime";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.tv_guide_tablet_layout);
		setSelectedTab(Tabs.TvGuide.ordinal());

        // On first creation the three fragments are made and added, each in its own transaction.
        if(savedInstanceState == null) {
            mChannelsListFragment = new ChannelsFragment();
            mProgramsListFragment = new ProgramsFragment();
            mRecommendationsFragment = new RecommendationsFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.channels_container, mChannelsListFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.programs_container, mProgramsListFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.details_container, mRecommendationsFragment).commit();
        } else {
            // On re-creation the manager has restored the fragments, so they are found by
            // container; the details container holds either kind, and only the matching field is
            // filled.
            mChannelsListFragment = (ChannelsFragment) getSupportFragmentManager().findFragmentById(R.id.channels_container);
            mProgramsListFragment = (ProgramsFragment) getSupportFragmentManager().findFragmentById(R.id.programs_container);
            Object details = getSupportFragmentManager().findFragmentById(R.id.details_container);
            if(details instanceof AbstractProgramDetailsFragment) {
                mProgramDetailsFragment = (AbstractProgramDetailsFragment) details;
            } else if(details instanceof RecommendationsFragment) {
                mRecommendationsFragment = (RecommendationsFragment) details;
            }
        }

        Bundle b = getIntent().getExtras();
        if(b != null) {
            // -1 marks "no start time", so 0 and above count as a given time.
            long startTime = b.getLong(START_TIME, -1);
            String programLocId = b.getString(PROGRAM_LOC_ID);
            String channelName = b.getString(CHANNEL_NAME);
            boolean setPrimetime = b.getBoolean(SET_PRIMETIME);

            // Example: extras with channelName "X" and startTime 1000 but no programLocId reach
            // the third branch and call showProgramDetail with a null locId; with startTime absent
            // only the channel is set.
            if(programLocId != null) {
                showProgramDetail(programLocId, channelName, startTime);
            } else if(channelName != null && startTime == -1){
                updateProgramOnStart(channelName);
            } else if(channelName != null && startTime > -1) {
                showProgramDetail(programLocId, channelName, startTime);
            }

            // The listener is registered here and acts on the next programme load.
            if(setPrimetime) {
                setAutoPrimetime();
            }

        }
        // restore state on rotation or switch to other activity
        if(savedInstanceState != null) {
        	// The locId stored by onSaveInstanceState reopens that detail, without channel or
        	// date.
        	String programLocId = savedInstanceState.getString(PROGRAM_LOC_ID);
        	if(programLocId != null) {
        		showProgramDetail(programLocId, null, -1);
        	}
        }

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("Epg"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the details fragment's locId is saved; the recommendations pane keeps no state
		// here.
		if(mProgramDetailsFragment != null) {
			outState.putString(PROGRAM_LOC_ID, mProgramDetailsFragment.getLocId());
		}
		super.onSaveInstanceState(outState);
	}

	

    /**
     * Reloads programmes for a named channel; the overload below reloads a start-to-end time
     * window.
     */
    public void updateProgramsFragment(String name) {
        mProgramsListFragment.updateProgramList(name);
    }

    public void updateProgramsFragment(Long startTime, Long endTime) {
        mProgramsListFragment.updateProgramList(startTime, endTime);
    }

    /**
     * Uses the channel-and-date overload only when both are known. The first show adds the detail
     * fragment to the back stack, so Back returns to recommendations. Later calls reload the same
     * fragment, or swap the other kind (replay or not) in for it on that one entry.
     */
    public void showProgramDetail(String locID, String channelName, long showDate) {
        // a programme that is over (its locId holds its end) shows its replay details
        boolean over = ProgramUtils.hasEnded(locID);
        // Read before a swap below can replace the field with a fragment that is not yet added.
        boolean detailShown = mProgramDetailsFragment != null && mProgramDetailsFragment.isAdded();
        if(mProgramDetailsFragment == null || (mProgramDetailsFragment instanceof ReplayProgramDetailsFragment) != over)
            mProgramDetailsFragment = over ? new ReplayProgramDetailsFragment() : new ProgramDetailsFragment();
        if(channelName != null && showDate > -1) {
            mProgramDetailsFragment.setProgramData(locID, channelName, showDate);
        } else {
            mProgramDetailsFragment.setProgramData(locID);
        }
        if(!mProgramDetailsFragment.isAdded()) {
            // When a new fragment replaces a shown one, the old back stack entry is popped first,
            // so only one details entry stays on the stack.
            if(detailShown)
                getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.details_container, mProgramDetailsFragment).addToBackStack(null).commit();
        }
        // The channel name is passed on as given, null included on the restore path.
        updateProgramOnStart(channelName);
    }

    public void setScrollToTonight(boolean value) {
        mProgramsListFragment.setScrollToTonight(value);
    }

    public void updateProgramOnStart(String channelName) {
        mChannelsListFragment.setChannelNameForPrograms(channelName);
    }

    /**
     * Registers a one-shot listener: after the first programme load it turns on automatic prime
     * time in the channels list and then removes itself, so later loads do not repeat it.
     */
    public void setAutoPrimetime() {
        mProgramsListFragment.setProgramsLoadedListener(new ProgramsLoadedListener() {

            @Override
            public void onProgramsLoaded() {
                mChannelsListFragment.setAutoPrimetime(true);
                mProgramsListFragment.setProgramsLoadedListener(null);
            }
        });
    }
}
