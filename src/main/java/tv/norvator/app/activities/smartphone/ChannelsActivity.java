/*
 * Guide tab of the home screens: it passes Tabs.TvGuide to the shared onCreate, shows a
 * ChannelsFragment in the single container, and logs an "Epg" statistics event each time the
 * activity is created.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.ChannelsFragment;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class ChannelsActivity extends AbstractHomeActivity {
	private ChannelsFragment mChannelsListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Tabs.TvGuide);

		setContentView(R.layout.one_fragment_layout);

		// On a fresh start the fragment is added; after a re-creation the fragment manager has
		// already restored it, so it is looked up instead of adding a second one.
		if (savedInstanceState == null) {
			mChannelsListFragment = new ChannelsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mChannelsListFragment).commit();
		} else {
			mChannelsListFragment = (ChannelsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		
		StatisticsManager.getInstance(this).publishEvent(new AppDictionary("Epg"));

	}

	@Override
	public int getABSIconId() {
		return R.drawable.home_icon;
	}

}
