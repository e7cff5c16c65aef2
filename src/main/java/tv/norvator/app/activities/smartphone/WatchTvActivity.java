/*
 * Smartphone watch-TV screen: it passes the WatchTv tab to the parent's two-argument onCreate,
 * shows its own layout, logs a "watch tv" statistics event once per creation and runs the crash
 * check on every resume.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import tr.ixvoza.app.R;

import app.norvator.tv.online.misc.HockeyAppHelper;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

/**
 * "Watch Tv" activity.
 */
public class WatchTvActivity extends AbstractHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent receives the tab here, so this must stay the first call, before the layout is
        // set.
        super.onCreate(savedInstanceState, Tabs.WatchTv);
        setContentView(R.layout.activity_watchtv);
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("watch tv"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HockeyAppHelper.checkForCrashes(this);
    }

    @Override
    public int getABSIconId() {
        return R.drawable.home_icon;
    }
}
