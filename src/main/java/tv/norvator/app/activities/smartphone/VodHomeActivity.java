/*
 * Home screen for the VOD tab. AbstractHomeActivity is initialised with Tabs.Vod, one
 * VodHomeFragment fills the container, and a vod statistics event is logged on every creation.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.VodHomeFragment;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class VodHomeActivity extends AbstractHomeActivity {
    private VodHomeFragment mHomeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, Tabs.Vod);
        setContentView(R.layout.one_fragment_layout);
        // On first creation the fragment is added; after recreation the restored instance is
        // looked up, so mHomeFragment still refers to the fragment on screen.
        if (savedInstanceState == null) {
            mHomeFragment = new VodHomeFragment();
            getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, mHomeFragment).commit();
        } else {
            mHomeFragment = (VodHomeFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment_container);
        }
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));
    }

    @Override
    public int getABSIconId() {
        return R.drawable.home_icon;
    }

}
