/*
 * Recordings tab of the home screen. It stacks a progress-bar fragment above a list fragment of
 * recorded items, and updates the bar whenever a time change arrives through the
 * RecordingsAvailableTimeListener callback.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.RecordingsProgressBarFragment;
import app.norvator.tv.online.fragments.smartphone.RecordingsMoviesListFragment;
import app.norvator.tv.online.listeners.RecordingsAvailableTimeListener;
import app.norvator.tv.online.misc.TabsMenu;

public class RecordingsActivity extends AbstractHomeActivity implements RecordingsAvailableTimeListener {
    private RecordingsMoviesListFragment mMoviesFragment;
    private RecordingsProgressBarFragment mProgressFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the home base class's two-argument onCreate, the same base setup WatchTvActivity
        // runs, here with TabsMenu.Recording.
        super.onCreate(savedInstanceState, TabsMenu.Recording);
        setContentView(R.layout.recording_layout_s);

        mMoviesFragment = new RecordingsMoviesListFragment();
        mProgressFragment = new RecordingsProgressBarFragment();
        // Two separate transactions fill the two containers of recording_layout_s; both fragments
        // are created first, so onTimeChanged can reach mProgressFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.progress_container, mProgressFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.movies_container, mMoviesFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("recordings"));
    }

    @Override
    public void onTimeChanged(long usedTime, long avaiableTime) {
        // updateProgressData takes the available time first, so the arguments go in the reverse of
        // this callback's order.
        mProgressFragment.updateProgressData(avaiableTime, usedTime);
    }
}
