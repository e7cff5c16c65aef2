/*
 * Shows the account details in two swipeable pages, TV and TVOD, with a sliding tab strip for the
 * titles. Both pages are MyAccountFragment instances that differ only in the "mode" argument. The
 * adapter builds its titles and fragments once, in its constructor, and serves them by position.
 */
package app.norvator.tv.online.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.MyAccountFragment;
import app.norvator.tv.online.views.SlidingTabView;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends AppCompatActivity {

    private SectionsPageAdapter adapter;
    private MyAccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SlidingTabView slidingTab = (SlidingTabView) findViewById(R.id.pager_title_strip);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        adapter = new SectionsPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // The strip is bound after the pager has its adapter so it can read the page titles.
        slidingTab.setViewPager(pager);
    }

    public class SectionsPageAdapter extends FragmentPagerAdapter {
        /**
         * Titles and fragmentList are parallel lists: the entry at index i of each describes page
         * i, and getCount uses the title count.
         */
        private ArrayList<String> TITLES;

        private MyAccountFragment mTvAccountFragment, mVodAccountFragment;

        private List<Fragment> fragmentList;

        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are created eagerly, so getItem only looks them up and never builds new
            // ones.
            setFragments();
        }

        private void setFragments() {
            TITLES = new ArrayList<String>();
            TITLES.add(getString(R.string.my_account_tv));
            fragmentList = new ArrayList<Fragment>();
            mTvAccountFragment = new MyAccountFragment();
            Bundle extra = new Bundle();
            // Each page's fragment learns its content from the mode enum index stored under
            // "mode".
            extra.putInt("mode", MyAccountFragment.Mode.TV.index());
            mTvAccountFragment.setArguments(extra);
            fragmentList.add(mTvAccountFragment);


            TITLES.add(getString(R.string.my_account_vod));
            mVodAccountFragment = new MyAccountFragment();
            Bundle extra1 = new Bundle();
            extra1.putInt("mode", MyAccountFragment.Mode.TVOD.index());
            mVodAccountFragment.setArguments(extra1);
            fragmentList.add(mVodAccountFragment);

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

    }
}
