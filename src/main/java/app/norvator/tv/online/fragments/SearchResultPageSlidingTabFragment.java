/*
 * Hosts a ViewPager of search result tabs under a sliding tab strip, with one tab for all results
 * and one each for TV, VOD and catch-up hits. The caller pushes the result list through
 * setSearchedElements and the per-type counts through setNumberOfResults. When an adapter exists,
 * each push goes straight to it; it filters the list into its tab fragments or rebuilds the tab
 * titles. The fragment is retained, so the cached list and counts outlive recreation of the
 * activity and are fed into the adapter built on the next attach.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Recording;
import app.norvator.tv.online.ds.models.SearchElement;
import app.norvator.tv.online.views.SlidingTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchResultPageSlidingTabFragment extends Fragment {

    private static String TAG = "SearchResultPageSliding";

    /**
     * Built in onAttach, or in onViewCreated if still missing; the setters below tolerate it being
     * null and only cache their values then.
     */
    private SectionsPageAdapter adapter;


    private List<SearchElement> mSearchedElements;

    private List<Channel> mAllChannels;

    private List<Recording> mRecordingList;

    private SearchResultsFragment mResultsAllFragment;
    private SearchResultsFragment mResultsTvFragment;
    private SearchResultsFragment mResultsVODFragment;
    private SearchResultsFragment mResultsTVODFragment;
    private SearchResultsFragment mResultsRecFragment;

    private SlidingTabView tabStrip;
    private ViewPager pager;

    /**
     * Per-type hit counts shown in the tab titles; -1 is shown as "?", and zero or negative values
     * are left out of the total.
     */
    private int mTvResults = 0;
    private int mVodResults = 0;
    private int mTVDResults = 0;
    private int mRecResults = 0;


    public LiveTvPageSlidingTabStripFragment newInstance(){
        return new LiveTvPageSlidingTabStripFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // A new adapter with new tab fragments is built on every attach, starting from the counts
        // and the search list cached in this fragment.
        adapter = new SectionsPageAdapter(getFragmentManager());
        if (mSearchedElements != null) {
            adapter.updateResults();
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the result list, the channel and recording lists and the counts when the host
        // activity is recreated, though onAttach still builds a fresh adapter.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sliding_page_tabs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabStrip = (SlidingTabView) view.findViewById(R.id.pager_title_strip);
        pager = (ViewPager) view.findViewById(R.id.pager);

        // Falls back to building the adapter here when it is still null, but only while the
        // fragment is added.
        if (adapter == null) {
            if (isAdded()) {
                adapter = new SectionsPageAdapter(getFragmentManager());
            }
        }

        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);


        // Opens on the first tab, the one listing every result.
        pager.setCurrentItem(0);
    }

    /**
     * Keeps, in order, the elements whose result type shares at least one bit with elementType.
     * For the TV mask 5, a program of type 4 gives 4 & 5 = 4 and is kept, while a recording of
     * type 8192 gives 0 and is dropped. It reads getSearchedElements, so that list must be set
     * before this runs.
     */
    protected List<SearchElement> getFilteredList(int elementType) {


        List<SearchElement> filteredList = new LinkedList<>();

        for (SearchElement element : getSearchedElements()) {
            if ((element.getResultType() & elementType) > 0) {
                filteredList.add(element);
            }

        }

        return filteredList;
    }

    /**
     * Stores the counts and, when an adapter exists, rebuilds the titles and notifies it so the
     * tab strip redraws them; otherwise the next adapter's constructor picks the counts up.
     */
    public void setNumberOfResults(int tvNo, int vodNo, int recNo, int tvDNo) {
        this.mTvResults = tvNo;
        this.mRecResults = recNo;
        this.mVodResults = vodNo;
        this.mTVDResults = tvDNo;

        if (adapter != null) {
            adapter.setTitles(mTvResults, mVodResults, mRecResults, mTVDResults);
            adapter.notifyDataSetChanged();
        }

    }


    public List<SearchElement> getSearchedElements() {
        return mSearchedElements;
    }

    /**
     * When an adapter exists, the new list is pushed into the tab fragments at once; otherwise
     * onAttach applies it later.
     */
    public void setSearchedElements(List<SearchElement> mSearchedElements) {
        this.mSearchedElements = mSearchedElements;

        if (adapter != null) {
            adapter.updateResults();
        }

    }


    public List<Channel> getAllChannels() {
        return mAllChannels;
    }

    public void setAllChannels(List<Channel> mAllChannels) {
        this.mAllChannels = mAllChannels;
    }

    public List<Recording> getRecordingList() {
        return mRecordingList;
    }

    public void setRecordingList(List<Recording> mRecordingList) {
        this.mRecordingList = mRecordingList;
    }


    /**
     * Owns the tab fragments and titles; the title at position i labels the fragment at position i
     * in listFragments, and getCount follows the title list.
     */
    public class SectionsPageAdapter extends FragmentStatePagerAdapter {

        private List<String> TITLES;
        private ArrayList<SearchResultsFragment> listFragments;

        public SectionsPageAdapter(FragmentManager fm) {
            super(fm);
            setTitles(mTvResults, mVodResults, mRecResults, mTVDResults);

            setFragments();
        }


        /**
         * Fills each format string from the search_menu_online array with its count, using entries
         * 0, 1, 3 and 4. For example, tv 3, vod -1, rec 2 and tvD 0 give a total of 5 and tab
         * labels of 3, ? and 0. While the fragment is detached it does nothing and keeps the
         * previous titles.
         */
        private void setTitles(int tvNo, int vodNo, int recNo, int tvDNo) {



            Activity activity = getActivity();

            if(isAdded() && activity != null) {
                TITLES = new LinkedList<>();


                String[] search_menu = activity.getResources().getStringArray(R.array.search_menu_online);

                int totalNo = 0;

                if (tvNo > 0)
                    totalNo += tvNo;

                if (vodNo > 0)
                    totalNo += vodNo;

                if (recNo > 0)
                    totalNo += recNo;

                if (tvDNo > 0)
                    totalNo += tvDNo;

                TITLES.add(String.format(search_menu[0], "" + totalNo));
                TITLES.add(String.format(search_menu[1], tvNo == -1 ? "?" : "" + tvNo));
                TITLES.add(String.format(search_menu[3], vodNo == -1 ? "?" : "" + vodNo));
                TITLES.add(String.format(search_menu[4], tvDNo == -1 ? "?" : "" + tvDNo));
            }

        }


        /**
         * getItem returns the stored instances rather than new ones, so the update reaches the
         * fragments kept in listFragments.
         */
        public void updateResults() {


            for (int i = 0; i < getCount(); i++) {

                Fragment fragment = getItem(i);

                if (fragment instanceof SearchResultsFragment) {

                    int elementType = ((SearchResultsFragment) fragment).getmSearchElementType();

                    // type 0 shows every result, any other value is a result type bit mask
                    if (elementType == 0) {
                        ((SearchResultsFragment) fragment).updateModel(getSearchedElements());
                    } else {
                        ((SearchResultsFragment) fragment).updateModel(getFilteredList(elementType));
                    }
                }
            }


        }


        /**
         * Creates the four tab fragments in title order with their result types: 0 for all, 5 for
         * the channel and program bits together, 4096 for VOD and 32768 for catch-up.
         */
        private void setFragments() {

            listFragments = new ArrayList<>();

            mResultsAllFragment = new SearchResultsFragment();
            mResultsAllFragment.setmSearchElement(0);

            listFragments.add(mResultsAllFragment);

            mResultsTvFragment = new SearchResultsFragment();
            mResultsTvFragment.setmSearchElement(5);

            listFragments.add(mResultsTvFragment);


            mResultsVODFragment = new SearchResultsFragment();
            mResultsVODFragment.setmSearchElement(4096);

            listFragments.add(mResultsVODFragment);

            mResultsTVODFragment = new SearchResultsFragment();
            mResultsTVODFragment.setmSearchElement(32768);

            listFragments.add(mResultsTVODFragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }


        @Override
        public int getCount() {
            return TITLES.size();
        }
    }


}
