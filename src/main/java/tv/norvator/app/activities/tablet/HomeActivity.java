/*
 * Tablet home screen: a three-page pager of landing, TV and VOD fragments with an icon indicator,
 * shown under the Home tab. Program and VOD clicks reported through HomeListener, and the see-more
 * buttons, open the guide, watch-TV or VOD screen, passing the chosen item in extras. Each then
 * finishes this screen, so home is not kept beneath the new one.
 */
package tv.norvator.app.activities.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import tr.ixvoza.app.R;

import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.fragments.tablet.home.HomeLandingFragment;
import tv.norvator.app.fragments.tablet.home.HomeTvLandingFragment;
import tv.norvator.app.fragments.tablet.home.HomeVodFragment;
import tv.norvator.app.listeners.HomeListener;
import app.norvator.tv.online.misc.HockeyAppHelper;
import tv.norvator.app.misc.Tabs;

public class HomeActivity extends AbstractActivity implements HomeListener {

	public static final String SHOW_BANNER = "showBanner";

	private ViewPager mPager;
	private PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		// Works only after super.onCreate has built the tabs.
		setSelectedTab(Tabs.Home.ordinal());

		mPager = (ViewPager) findViewById(R.id.home_pager);
		mPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		// A limit of 3 with three pages keeps every page alive while the user swipes.
		mPager.setOffscreenPageLimit(3);

		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

	}

	private class HomePagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		/**
		 * Created once per adapter; getItem always returns these same instances.
		 */
		private SherlockFragment[] mFragments = { new HomeLandingFragment(),
				new HomeTvLandingFragment(), new HomeVodFragment() };

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions 0, 1 and 2 map to the landing, TV and VOD pages.
			if (position >= mFragments.length) {
				throw new IllegalArgumentException("Wrong position");
			}

			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon.
			return R.drawable.square_indicator;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HockeyAppHelper.checkForCrashes(this);
	}

	@Override
	public void onProgramClick(String network, long startTime, long endTime) {

		// The network name is wrapped in percent signs for the channel lookup; for example "News"
		// becomes "%News%".
		long channelId = EpgProviderHelper.getChannelId(this, "%" + network
				+ "%");
		// The program is found by channel and time range. The guide gets its id together with the
		// channel name and start time.
		String programId = EpgProviderHelper.getProgramLocId(this, channelId,
				startTime, endTime);

		Intent i = new Intent(this, TvGuideActivity.class);
		i.putExtra("programLocId", programId);
		i.putExtra("channelName", network);
		i.putExtra("startTime", startTime);
		startActivity(i);
		finish();
	}

	@Override
	public void onVodClick(String vodId) {

		Intent i = new Intent(this, VodLandingPageActivity.class);
		i.putExtra("vodId", vodId);
		startActivity(i);
		finish();
	}

	/*
	 * Button click handlers
	 */

	public void seeMoreClicked(View v) {

		Intent i = null;

		switch (v.getId()) {
		case R.id.tv_seemore:
			i = new Intent(this, WatchTvActivity.class);
			break;
		case R.id.vod_seemore:
			i = new Intent(this, VodLandingPageActivity.class);
			break;
		case R.id.tv_guide_seemore:
			i = new Intent(this, TvGuideActivity.class);
			break;
		}
		// A view id other than the three buttons leaves i null, so nothing opens and the screen
		// stays.
		if (null != i) {
			startActivity(i);
			finish();
		}
	}
}
