/*
 * Builds the tablet recordings screen from four parts in one layout: a menu, a recordings list, a
 * storage progress bar and an optional program details pane. Menu clicks change the list's mode.
 * The available-time callback feeds the progress bar. showDetails opens or refreshes the details
 * pane, and the back key closes it. Pane widths are set at runtime through LinearLayout weights,
 * so showDetails and onBackPressed must keep their 0.35/0.35 and 0/0.7 splits in step.
 */
package app.norvator.tv.online.activities.tablet;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.RecordingsProgressBarFragment;
import app.norvator.tv.online.fragments.tablet.ProgramDetailsFragment;
import app.norvator.tv.online.fragments.tablet.RecordingsMenuFragment;
import app.norvator.tv.online.fragments.tablet.RecordingsMoviesListFragment;
import app.norvator.tv.online.listeners.RecordingsAvailableTimeListener;
import app.norvator.tv.online.misc.TabsMenu;

public class RecordingsActivity extends AbstractActivity implements RecordingsAvailableTimeListener {

    /**
     * Tag for the committed details fragment, so onCreate can find and drop one that the fragment
     * manager restored.
     */
    private static final String TAG_DETAILS = "details";
    private final int mTabName = TabsMenu.Recording.ordinal();
    private RecordingsProgressBarFragment mProgressFragment;
    private RecordingsMoviesListFragment mMoviesFragment;
    private RecordingsMenuFragment mMenuFragment;
    private ProgramDetailsFragment mDetailsFragment;
    private Bundle enterData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.Recording);
        setContentView(R.layout.recording_layout_t);
        mMoviesFragment = new RecordingsMoviesListFragment();
        mMenuFragment = new RecordingsMenuFragment();
        mProgressFragment = new RecordingsProgressBarFragment();
        // This instance is never added here, so on first use showDetails sees isAdded() as false
        // and builds a fresh fragment.
        mDetailsFragment = new ProgramDetailsFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.menu_container, mMenuFragment);
        ft.replace(R.id.recordings_container, mMoviesFragment);
        ft.replace(R.id.progress_container, mProgressFragment);
        // A details fragment restored after recreation is removed in the same transaction, so the
        // screen starts without a stale pane; the intent extras below may reopen one.
        Fragment oldDetailsFragment = fm.findFragmentByTag(TAG_DETAILS);

        if (oldDetailsFragment != null) {
            ft.remove(oldDetailsFragment);
        }
        ft.commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("recordings"));



        // Any extras at all open the details pane; missing long keys read as 0 and missing strings
        // as null.
        enterData = getIntent().getExtras();

        if (enterData != null) {
            showDetails(enterData.getString("locId"), enterData.getString("channelName"), enterData.getLong("startTime"), enterData.getLong("expiryTime"));
        }

    }

    /**
     * The three menu handlers pass list modes 0, 1 and 2; setMode decides what each mode means.
     */
    public void onAllClicked() {
        mMoviesFragment.setMode(0);
    }

    public void OnUnwatchedclicked() {
        mMoviesFragment.setMode(1);
    }

    public void onPlannedClicked() {
        mMoviesFragment.setMode(2);
    }

    /**
     * Reuses the attached fragment only when the pane is also visible; otherwise it builds a new
     * fragment with the bundle as arguments. For example, after a back press the pane is GONE, so
     * the else branch shows it and sets the list and details to 0.35 each, which together make the
     * 0.7 the list held alone.
     */
    public void showDetails(String locId, String channelName, long startTime, long expiryTime) {
        Bundle bundle = createProgramBundle(locId, channelName, startTime, expiryTime);
        if (mDetailsFragment.isAdded() && findViewById(R.id.recordings_details).getVisibility() == View.VISIBLE) {
            mDetailsFragment.loadProgram(bundle);
        } else {
            if (findViewById(R.id.recordings_details).getVisibility() == View.GONE) {
                findViewById(R.id.recordings_details).setVisibility(View.VISIBLE);
            }
            changeWeightOfView(findViewById(R.id.recordings_container), 0.35f);
            mDetailsFragment = new ProgramDetailsFragment();
            mDetailsFragment.setArguments(bundle);
            changeWeightOfView(findViewById(R.id.recordings_details), 0.35f);
            // Replacing under the tag keeps at most one details fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.recordings_details, mDetailsFragment, TAG_DETAILS).commit();
        }
    }

    /**
     * Always marks the program as a recording; expiryTime is unboxed, so a null value would throw
     * NullPointerException.
     */
    protected Bundle createProgramBundle(String locId, String channelName, long startTime, Long expiryTime) {
        Bundle bundle = new Bundle();
        bundle.putString("locId", locId);
        bundle.putString("channelName", channelName);
        bundle.putLong("startTime", startTime);
        bundle.putBoolean("isRecording", true);
        bundle.putLong("expiryTime", expiryTime);

        return bundle;
    }

    @Override
    public void onTimeChanged(long usedTime, long avaiableTime) {
        // The progress fragment takes available time first and used time second, the reverse of
        // this callback's parameter order.
        mProgressFragment.updateProgressData(avaiableTime, usedTime);
    }

    @Override
    public void onBackPressed() {
        View viewDetails = findViewById(R.id.recordings_details);
        // Closing the pane consumes the press: super.onBackPressed() runs only when no pane is open.
        // commitAllowingStateLoss avoids the exception commit() throws after the state is saved.
        if(viewDetails.getVisibility() == View.VISIBLE && mDetailsFragment != null){
            viewDetails.setVisibility(View.GONE);
            // Weights go back to 0 and 0.7, undoing the 0.35/0.35 split set by showDetails.
            changeWeightOfView(findViewById(R.id.recordings_details), 0.00f);
            changeWeightOfView(findViewById(R.id.recordings_container), 0.7f);
            getSupportFragmentManager().beginTransaction().remove(mDetailsFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Replaces the whole layout params with zero width and MATCH_PARENT height, so the width comes
     * only from the weight inside the parent LinearLayout, and any margins from the layout XML are
     * dropped.
     */
    private void changeWeightOfView(View view, float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        view.setLayoutParams(params);
    }

    /**
     * Returns the ordinal of TabsMenu.Recording, the same tab passed to super.onCreate.
     */
    @Override
    public int getTabName() {
        return mTabName;
    }
}
