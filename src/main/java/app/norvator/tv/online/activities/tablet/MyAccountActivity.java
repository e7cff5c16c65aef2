/*
 * My Account screen: a ViewPager with a SlidingTabView strip showing three pages, the TV account,
 * the TVOD account and the available-products list. Orientation is fixed to landscape on tablets
 * and portrait elsewhere. Between onResume and onPause, a local broadcast receiver listens on the
 * reminder filter from EpgAqDataAccess. On each broadcast it asks the adapter to refresh both
 * MyAccountFragment pages.
 */
package app.norvator.tv.online.activities.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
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

public class MyAccountActivity extends AbstractActivity {
    private int mTabName = TabsMenu.MyAccount.ordinal();

    private SectionsPageAdapter adapter;

    @Override
    protected void onResume() {
        // Registered before super.onResume and unregistered in onPause, so reminder broadcasts are
        // handled only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRemindersChangedReceiver, EpgAqDataAccess.getReminderFilter());
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemindersChangedReceiver);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.MyAccount);
        setContentView(R.layout.activity_my_account);

        // UIHelper.isTablet decides the orientation: landscape for tablets, portrait otherwise.
        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SlidingTabView slidingTab = (SlidingTabView) findViewById(R.id.pager_title_strip);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        adapter = new SectionsPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        slidingTab.setViewPager(pager);
    }

    @Override
    public int getTabName() {
        return mTabName;
    }

    /**
     * Reminder-change broadcasts refresh the pages. The null check skips the refresh if the
     * adapter has not been built yet.
     */
    private BroadcastReceiver mRemindersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter != null)
                adapter.updatePages();
        }
    };

    public class SectionsPageAdapter extends FragmentStatePagerAdapter {
        private MyAccountFragment mTvAccountFragment;
        private MyAccountFragment mVodAccountFragment;
        private LCMFragment mLcmFragment;
        private ArrayList<String> TITLES;
        private List<Fragment> fragmentList;

        /**
         * Returning POSITION_NONE makes the ViewPager treat every page as changed whenever
         * notifyDataSetChanged is called, so it rebuilds them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);
            setFragments();
        }

        /**
         * TITLES and fragmentList are filled in step, so index i of one belongs to index i of the
         * other. getCount uses TITLES alone, so both lists must stay the same length. The two
         * MyAccountFragment pages differ only by the "mode" argument, TV or TVOD.
         */
        private void setFragments(){
            TITLES = new ArrayList<String>();
            TITLES.add(getString(R.string.my_account_tv));
            fragmentList = new ArrayList<Fragment>();
            mTvAccountFragment = new MyAccountFragment();
            Bundle extra = new Bundle();
            extra.putInt("mode", MyAccountFragment.Mode.TV.index());
            mTvAccountFragment.setArguments(extra);
            fragmentList.add(mTvAccountFragment);

            TITLES.add(getString(R.string.my_account_vod));
            mVodAccountFragment = new MyAccountFragment();
            Bundle extra1 = new Bundle();
            extra1.putInt("mode", MyAccountFragment.Mode.TVOD.index());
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

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        /**
         * Walks every page by index and calls refreshData on the MyAccountFragment instances this
         * adapter holds. The LCMFragment page fails the instanceof test and is skipped.
         */
        public void updatePages() {
            for(int i = 0; i< getCount();i++) {
                Fragment fragment = getItem(i);
                if(fragment instanceof MyAccountFragment) {
                    ((MyAccountFragment) fragment).refreshData();
                }
            }
        }
    }
}
