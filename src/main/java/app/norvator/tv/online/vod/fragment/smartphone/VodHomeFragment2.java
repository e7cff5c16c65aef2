/*
 * Hosts three swipeable pages under a sliding tab strip: the categories list, a movie list ordered
 * by title and one ordered by date, all for the same owner. onCreateView stores the owner id and
 * flag in fields before it creates SectionsPageAdapter, because the adapter's constructor copies
 * those fields into every page's arguments. The pager then opens on the title-ordered page.
 */
package app.norvator.tv.online.vod.fragment.smartphone;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.views.SlidingTabView;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;

import java.util.ArrayList;

/**
 * Subclass of {@link AbstractVodMenu} It Contains the Categpries List Fragment and the Most REcent
 * and Alpahbetical Fragments
 */
public class VodHomeFragment2 extends AbstractVodMenu  {

    /**
     * Sort codes sent to the movie pages as text in the orderType argument, "0" for title and "1"
     * for date.
     */
    public static int ORDER_BY_TITLE = 0, ORDER_BY_DATE = 1;
    private SectionsPageAdapter adapter;
    private CategoriesVodListFragment catFragment;
    private VodMoviesFragment2 mostRecentFragment;
    private VodMoviesFragment2 alphaFragment;
    private String ownerId;
    private long ownerFlag;

    public VodHomeFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vod_home_fragment2_s, container, false);

        // Must come before SectionsPageAdapter is built below, since setFragments copies these
        // fields into each page's bundle.
        ownerId = getOwnerId();
        ownerFlag = getOwnerFlag();

        SlidingTabView tabs = (SlidingTabView) view.findViewById(R.id.pager_title_strip);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The child fragment manager makes the pages children of this fragment.
        adapter = new SectionsPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabs.setViewPager(viewPager);
        //defaults to second page
        viewPager.setCurrentItem(1);
        tabs.smoothScrollTo(0,0);
        return view;
    }

    /**
     * See {@link VodHomeFragment2}
     * @return A new instance of fragment {@link VodHomeFragment2}.
     */
    public static VodHomeFragment2 newInstance(final String ownerId, final long ownerFlags) {
        VodHomeFragment2 fragment = new VodHomeFragment2();
        fragment.setVodMenuArguments(ownerId,ownerFlags);
        return fragment;
    }

    @Override
    public void showMoviesSection(boolean b) {

    }

    @Override
    public void clearMenuSelection() {

    }


    @Override
    public void setLoadMovie(boolean loadMovie) {

    }

    //================================== Inner Class ================================================
    public  class SectionsPageAdapter extends FragmentPagerAdapter {

        /**
         * Resolved when the adapter is constructed, through the outer fragment's getString, so the
         * fragment must be attached; the order must match listFragments: 0 categories, 1
         * alphabetical, 2 most recent.
         */
        private final String[] TITLES = {getString(R.string.categories),
                getString(R.string.vod_category_alphabetical),
                getString(R.string.vod_category_most_recent)
        };

        private ArrayList<Fragment> listFragments;


        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);
            setFragments();
        }

        private void setFragments() {

            // All three pages are created up front and kept, and getItem returns these same
            // instances by position.
            listFragments = new ArrayList<Fragment>(3);
            catFragment = new CategoriesVodListFragment();
            Bundle bundle = new Bundle();
            // Keys match the argument keys CategoriesVodListFragment reads.
            bundle.putString("ownerId", ownerId);
            bundle.putLong("ownerFlag", ownerFlag);

            catFragment.setArguments(bundle);
            listFragments.add(catFragment);

            alphaFragment = new VodMoviesFragment2();
            bundle = new Bundle();
            // The label text serves as feedId, with isFeed false and orderType "0", the same shape
            // VodHomeFragment sends for its alphabetical row.
            bundle.putString("feedId", getString(R.string.vod_category_alphabetical));
            bundle.putBoolean("isFeed", false);
            bundle.putString("ownerId", ownerId);
            bundle.putString("orderType", "" + ORDER_BY_TITLE);
            bundle.putLong("ownerFlag", ownerFlag);

            alphaFragment.setArguments(bundle);
            listFragments.add(alphaFragment);

            mostRecentFragment = new VodMoviesFragment2();
            bundle = new Bundle();
            bundle.putString("feedId", getString(R.string.vod_category_most_recent));
            bundle.putBoolean("isFeed", false);
            bundle.putString("ownerId", ownerId);
            bundle.putString("orderType", "" + ORDER_BY_DATE);
            bundle.putLong("ownerFlag", ownerFlag);

            mostRecentFragment.setArguments(bundle);
            listFragments.add(mostRecentFragment);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            // TITLES has three entries, one for each fragment in listFragments.
            return TITLES.length;
        }

        @Override
        public float getPageWidth(int position) {
            // On a tablet the categories page takes a quarter of the pager width, which leaves
            // room for the next page beside it; every other case keeps the default width.
            if (position == 0 && UIHelper.isTablet(getActivity())) {
                return 0.25f;
            }
            return super.getPageWidth(position);
        }

    }
}
