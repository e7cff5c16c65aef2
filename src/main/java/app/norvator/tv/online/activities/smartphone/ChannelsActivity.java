/*
 * TV guide home screen. It passes TvGuide to the base class so the drawer treats that tab as
 * current, loads a ChannelsFragment into the drawer layout's container, and publishes an "Epg"
 * statistics event.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.smartphone.ChannelsFragment;
import app.norvator.tv.online.misc.TabsMenu;

/**
 * TV guide activity hosting the channels list
 */
public class ChannelsActivity extends AbstractHomeActivity {

    private ChannelsFragment mChannelsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.TvGuide);
        
        setContentView(R.layout.one_fragment_layout_drawer);

        mChannelsListFragment = new ChannelsFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mChannelsListFragment).commit();
        
        // Runs on every onCreate, so recreation after a configuration change publishes the event
        // again.
        StatisticsManager.getInstance(ChannelsActivity.this).publishEvent(new AppDictionary("Epg"));
    }
}
