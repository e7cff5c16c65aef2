/*
 * Tablet live TV screen: sets the watch-TV layout, selects the WatchTv tab through setSelectedTab
 * and publishes a statistics event when created.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class WatchTvActivity extends AbstractActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watchtv);

        setSelectedTab(Tabs.WatchTv.ordinal());

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("watch tv"));
    }

}
