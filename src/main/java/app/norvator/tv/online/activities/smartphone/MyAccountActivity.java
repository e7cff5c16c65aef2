/*
 * My Account home screen: a ViewPager with three pages (TV account, VOD account, available
 * products) under a SlidingTabView. The adapter creates all three fragments when it is built.
 * While the activity is resumed, a local broadcast receiver for reminder changes asks the adapter
 * to refresh the two account pages. It passes MyAccount to the base class so the drawer treats
 * that tab as current.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.fragments.LCMFragment;
import app.norvator.tv.online.fragments.MyAccountFragment;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.views.SlidingTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * MyAccount activity
 */
public class MyAccountActivity extends AbstractHomeActivity {

    /**
     * fragmentList and TITLES are filled in the same order and must stay index-aligned: 0 is the
     * TV account, 1 the VOD account, and 2 the LCMFragment. getCount reads TITLES, so a new page
     * needs entries in both lists.
     */
    public class SectionsPageAdapter extends FragmentPagerAdapter {

        private LCMFragment mLcmFragment;
        private MyAccountFragment mTvAccountFragment;
        private MyAccountFragment mVodAccountFragment;
        private List<Fragment> fragmentList;
        private ArrayList<String> TITLES;

        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);

            setFragments();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed whenever
         * notifyDataSetChanged is called, so it rebuilds all of them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private void setFragments() {

            TITLES = new ArrayList<String>();
            TITLES.add(getString(R.string.my_account_tv));
            fragmentList = new ArrayList<Fragment>();
            mTvAccountFragment = new MyAccountFragment();
            Bundle extra = new Bundle();
            // Each MyAccountFragment learns its mode from the "mode" argument: the TV index for
            // the first page and the TVOD index for the second.
            extra.putInt("mode",
                    MyAccountFragment.Mode.TV.index());
            mTvAccountFragment.setArguments(extra);
            fragmentList.add(mTvAccountFragment);

            TITLES.add(getString(R.string.my_account_vod));
            mVodAccountFragment = new MyAccountFragment();
            Bundle extra1 = new Bundle();
            extra1.putInt("mode",
                    MyAccountFragment.Mode.TVOD.index());
            mVodAccountFragment.setArguments(extra1);
            fragmentList.add(mVodAccountFragment);
            
            TITLES.add(getString(R.string.my_account_section_available_products));
            mLcmFragment = new LCMFragment();
            fragmentList.add(mLcmFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * The fragment manager may return a fragment it already holds, for example after
         * recreation, instead of the one getItem supplied. Writing it back keeps fragmentList
         * pointing at the fragments actually shown, which updatePages relies on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        /**
         * Only MyAccountFragment pages are refreshed. With the three pages built here, positions 0
         * and 1 get refreshData and the LCMFragment at position 2 is skipped.
         */
        public void updatePages() {
            for (int i = 0; i < getCount(); i++) {
                Fragment f = getItem(i);
                if (f instanceof MyAccountFragment) {
                    ((MyAccountFragment) f).refreshData();
                }
            }
        }
    }

    /**
     * Assigned in onCreate; the reminder receiver checks it for null before use.
     */
    private SectionsPageAdapter adapter;

    private BroadcastReceiver mRemindersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.updatePages();
            }
        }
    };
    
    @Override
    protected void onResume() {
        // Registration here is paired with unregistration in onPause, so reminder changes reach
        // the pages only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRemindersChangedReceiver,
                EpgAqDataAccess.getReminderFilter());
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemindersChangedReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.MyAccount);

        setContentView(R.layout.activity_my_account);

        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final SlidingTabView slidingTab = (SlidingTabView) findViewById(R.id.pager_title_strip);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        adapter = new SectionsPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The tab strip is bound after the pager has its adapter, so it can read the page count
        // and titles from the adapter.
        slidingTab.setViewPager(pager);
    }
}
