/*
 * Builds the tablet live TV screen: it registers as the WatchTv tab, fills its single fragment
 * container with the sliding-tab live TV fragment and publishes a watch tv statistics event on
 * creation.
 */
package app.norvator.tv.online.activities.tablet;

import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.LiveTvPageSlidingTabStripFragment;
import app.norvator.tv.online.fragments.ProgramsGrid;
import app.norvator.tv.online.misc.TabsMenu;

public class WatchTvActivity extends AbstractActivity {
    private ProgramsGrid mProgramsGrid;
    private LiveTvPageSlidingTabStripFragment liveTvPageSlidingTabStripFragment;
    /**
     * Ordinal of TabsMenu.WatchTv, matching the tab passed to super.onCreate and returned by
     * getTabName.
     */
    private final int mTabName = TabsMenu.WatchTv.ordinal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.WatchTv);
        setContentView(R.layout.one_fragment_layout_drawer);

        liveTvPageSlidingTabStripFragment = new LiveTvPageSlidingTabStripFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, liveTvPageSlidingTabStripFragment).commit();


        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("watch tv"));
    }

    @Override
    public int getTabName() {
        return mTabName;
    }
}
