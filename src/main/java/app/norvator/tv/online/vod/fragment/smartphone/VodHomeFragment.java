/*
 * Builds a VOD home screen: a horizontal gallery of recommended movies, five requested, above a
 * menu list of feeds, two fixed sort rows and categories. onCreateView creates every list and
 * adapter, adds the sort rows, then starts three requests: recommendations answered by this
 * fragment's own onCompleted overloads, and feeds and categories answered by catDownloadListener.
 * Tapping a gallery item opens VodDetailsActivity2 for that movie; tapping a menu row opens
 * VodMoviesActivity with the row's id, feed flag, optional order type and the owner.
 */
package app.norvator.tv.online.vod.fragment.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodRecommendAdapter;
import app.norvator.tv.online.vod.adapters.tablet.VodMenuAdapter;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;

import java.util.ArrayList;
import java.util.List;

public class VodHomeFragment extends AbstractVodMenu implements VodAQueryOnCompleteListener<VODMovie, String> {

    /**
     * Sort codes, stored as text in the order-type slot of a row, so the fixed rows carry "0" and
     * "1".
     */
    public static int ORDER_BY_TITLE = 0, ORDER_BY_DATE = 1;
    private final int NUM_RECOM = 5;
    private RecyclerView mRecyclerView;
    private List<VODMovie> mRecomModel;
    private VodRecommendAdapter mMoviesAdapter;
    private ListView mMenuList;
    private List<String[]> mCategoryList, mContentList, mFeedList;
    private VodMenuAdapter mMenuAdapter;

    public static VodHomeFragment newInstance(final String ownerIds, final long ownerFlag) {
        VodHomeFragment fragment = new VodHomeFragment();
        fragment.setVodMenuArguments(ownerIds, ownerFlag);
        return fragment;
    }

    /**
     * index is a position in mRecomModel, the list the gallery adapter was given.
     */
    private VodRecommendAdapter.RecomListener listener = new VodRecommendAdapter.RecomListener() {
        @Override
        public void onItemClick(int index) {
            Intent vodIntent = new Intent(getActivity(), VodDetailsActivity2.class);
            vodIntent.putExtra(VodDetailsActivity2.VOD_ID, mRecomModel.get(index).getId());
            vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, mRecomModel.get(index).getOwnerId());
            startActivity(vodIntent);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final String ownerId = getOwnerId();
        final long ownerFlag = getOwnerFlag();

        View view = inflater.inflate(R.layout.vod_home_fragment_s, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.gallery);
        // Tests the bit of value 2: a flag of 2 or 3 (binary 10 or 11) sets the gallery height
        // from Utils.dip(getActivity(), 200), while 0 or 1 keeps the height from the layout.
        if((ownerFlag & 2L) != 0) {

            ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
            lp.height = Utils.dip(getActivity(), 200);

            mRecyclerView.setLayoutParams(lp);
        }
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(llm);
        mRecomModel = new ArrayList<VODMovie>();
        mMoviesAdapter = new VodRecommendAdapter(getActivity(), mRecomModel, listener);
        mRecyclerView.setAdapter(mMoviesAdapter);

        mMenuList = (ListView) view.findViewById(R.id.listMenu);
        mFeedList = new ArrayList<String[]>();
        mCategoryList = new ArrayList<String[]>();
        mContentList = new ArrayList<String[]>();
        mMenuAdapter = new VodMenuAdapter(getActivity(), mContentList, false, false);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent handleClick = new Intent(getActivity(), VodMoviesActivity.class);

                // Positions index mContentList, which mixes feeds, the two sort rows and
                // categories; a sort row has null at index 0, so it goes out as a non-feed
                // selection whose selectedId is its label text and whose orderType is "0" or "1".
                String[] item = mContentList.get(position);
                final boolean isFeed = item[0] != null;

                handleClick.putExtra("selectedPosition", position);
                handleClick.putExtra("selectedId", isFeed ? item[0] : item[1]);
                handleClick.putExtra("isFeed", isFeed);

                if (item.length > 2) {
                    handleClick.putExtra("orderType", item[2]);
                }
                handleClick.putExtra("ownerId", ownerId);
                handleClick.putExtra("ownerFlag", ownerFlag);

                startActivity(handleClick);
            }
        });

        /// Add Alphabetical Order and MOST RECENT
        mContentList.add(new String[]{null, getString(R.string.vod_category_alphabetical), "" + ORDER_BY_TITLE});
        mContentList.add(new String[]{null, getString(R.string.vod_category_most_recent), "" + ORDER_BY_DATE});




        // Three separate requests; the recommendation result reaches this fragment, the feed and
        // category results reach catDownloadListener.
        VodAqDataAccess.getRecommend(getActivity(), ownerId, NUM_RECOM, this);
        VodAqDataAccess.getVodFeeds(getActivity(),ownerId, catDownloadListener);
        VodAqDataAccess.getVodCategories(getActivity(),ownerId, catDownloadListener);

        return view;
    }

    VodAQueryOnCompleteListener<String[], String> catDownloadListener = new VodAQueryOnCompleteListener<String[], String>() {
        @Override
        public void onCompleted(List<String[]> list) {
            // mCategoryList is reset on each call, while categories are appended to the end of
            // mContentList, after the sort rows.
            mCategoryList.clear();

            if(list != null) {
                mCategoryList.addAll(list);

                mContentList.addAll(list);
            }
            mMenuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCompleted(Object o) {

        }

        @Override
        public void onCompleted(List<String[]> list, List<String> list2) {
            // Feeds go in at index 0 and categories at the end, so the menu order does not depend
            // on which answer comes first: with 2 feeds and 3 categories it is feed1, feed2, the
            // two sort rows, cat1, cat2, cat3.
            mFeedList.clear();
            if(list != null)
                mFeedList.addAll(list);

            mContentList.addAll(0, mFeedList);
            mMenuAdapter.notifyDataSetChanged();
        }

    };

    public VodHomeFragment() {
        // Required empty public constructor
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

    @Override
    public void onCompleted(List<VODMovie> arg) {
        // A null result leaves the gallery unchanged; results are appended after any items already
        // shown.
        if (arg != null) {
            mRecomModel.addAll(arg);
            mMoviesAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onCompleted(Object arg) {

    }

    @Override
    public void onCompleted(List<VODMovie> arg, List<String> table) {

    }
}
