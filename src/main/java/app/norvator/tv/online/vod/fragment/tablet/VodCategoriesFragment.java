/*
 * Builds the tablet VOD menu: two fixed ordering rows, then the owner's feeds and categories as
 * they arrive from two asynchronous queries started in onCreateView. The list stays hidden behind
 * a progress bar until a query completes. Each completion callback merges its rows into the shared
 * mContentList (feeds at the front, categories at the end), refreshes the adapter and shows the
 * list. A tap marks the row as selected and asks a hosting AbstractVodMoviesActivity to show that
 * row's movies, passing whether the row is a feed and any order type.
 */
package app.norvator.tv.online.vod.fragment.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;
import app.norvator.tv.online.vod.adapters.tablet.VodMenuAdapter;
import app.norvator.tv.online.vod.fragment.AbstractVodMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VodCategoriesFragment extends AbstractVodMenu implements VodAQueryOnCompleteListener<String[], String> {

    /**
     * These values are stored as strings in the third slot of the two ordering rows and are passed
     * on as the order type when such a row is tapped.
     */
    public static int ORDER_BY_TITLE = 0;
    public static int ORDER_BY_DATE = 1;

    /**
     * Owner id and flag are stored through setVodMenuArguments; onCreateView reads the owner id
     * back with getOwnerId to query feeds and categories.
     */
    public static VodCategoriesFragment newInstance(String ownerId, long ownerFlag) {
        VodCategoriesFragment fragment = new VodCategoriesFragment();
        fragment.setVodMenuArguments(ownerId, ownerFlag);
        return fragment;
    }

    private ListView mCategoryListView;
    private ProgressBar mProgressBar;
    private View mRoot;
    // Menu entries as string[] { id, name }; order entries carry the order type as third value.
    private List<String[]> mContentList;
    /**
     * Feeds are kept apart from mContentList so that showMovieContent can tell a feed row from
     * other rows by looking it up here.
     */
    private List<String[]> mFeedList;
    private List<String[]> mCategoryList;
    private VodMenuAdapter mAdapter;

    /**
     * Set by showMoviesSection and read only when the category result arrives, where it decides
     * whether the first row opens automatically.
     */
    private boolean mShowMovieSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final String mOwnerId =  getOwnerId();
        mRoot = inflater.inflate(R.layout.vod_menu_layout, container, false);
        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.loadingBar);
        mCategoryListView = (ListView) mRoot.findViewById(R.id.menuListView);
        // The list stays hidden and the progress bar stays shown until either query callback runs.
        mCategoryListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mContentList = new LinkedList<String[]>();
        mFeedList = new ArrayList<String[]>();
        mCategoryList = new ArrayList<String[]>();

        // The adapter is built over mContentList itself, so later additions to that list only need
        // notifyDataSetChanged.
        mAdapter = new VodMenuAdapter(getActivity(), mContentList, false, false);


        // show owner image on top
        if (getActivity() instanceof VodLandingPageActivity) {
            // The owner header image appears only when the host is a VodLandingPageActivity, and
            // the owner placeholder resource serves as both the default and the error image.
            CookieNetworkImageView owner = new CookieNetworkImageView(
                    getActivity());
            ImageLoadHelper imageLoadHelper = new ImageLoadHelper();
            String url = Utils.getUrlToImageForOwner(getActivity(), mOwnerId, false);
            int resId = ImageArtHelper.resIdOwner();
            imageLoadHelper
                    .image(owner)
                    .url(url)
                    .defaultResId(resId)
                    .errorResId(resId)
                    .load(getActivity());

            FrameLayout layout = (FrameLayout) mRoot.findViewById(R.id.topFrame);
            layout.addView(owner);
            layout.setVisibility(View.VISIBLE);
        }


        mCategoryListView.setAdapter(mAdapter);
        mCategoryListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The selection is updated before content is requested, so the highlighted
                        // row matches what the host shows.
                        mAdapter.setSelectedIndex(position);
                        mAdapter.notifyDataSetChanged();
                        showMovieContent(position);
                    }
                });

        // Ordering rows have a null id, a label and the order type as a string. Feeds are later
        // inserted before them and categories after them. With two feeds and three categories the
        // menu reads F1, F2, alphabetical, most recent, C1, C2, C3, whichever query finishes
        // first.
        mContentList.add(new String[] { null, getString(R.string.vod_category_alphabetical), "" + ORDER_BY_TITLE });
        mContentList.add(new String[] { null, getString(R.string.vod_category_most_recent), "" + ORDER_BY_DATE });
        // Both queries report to this fragment through the onCompleted overloads below.
        VodAqDataAccess.getVodFeeds(getActivity(), mOwnerId, this);
        VodAqDataAccess.getVodCategories(getActivity(), mOwnerId, this);
        return mRoot;
    }

    /**
     * Has no effect in this menu.
     */
    @Override
    public void setLoadMovie(boolean load){

    }

    @Override
    public void showMoviesSection(boolean show) {
        mShowMovieSection = show;
    }

    @Override
    public void clearMenuSelection() {
        mAdapter.setSelectedIndex(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCompleted(List<String[]> categories) {
        mCategoryList.clear();
        // A null result counts as empty, yet the list is still shown and the progress bar hidden.
        if (categories != null) {
            mCategoryList.addAll(categories);
        }
        mContentList.addAll(mCategoryList);
        mAdapter.notifyDataSetChanged();
        mCategoryListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // Row 0 is whatever leads the menu at this moment: the first feed if feeds have already
        // arrived, otherwise the alphabetical row.
        if (mShowMovieSection) {
            showMovieContent(0);
        }
    }

    @Override
    public void onCompleted(List<String[]> feeds, List<String> feedIds) {
        mFeedList.clear();
        if (feeds != null) {
            mFeedList.addAll(feeds);
        }

        // Add first as feeds
        mContentList.addAll(0, mFeedList);
        // Feeds are inserted at index 0, so they lead the menu even when categories arrived first.
        mAdapter.notifyDataSetChanged();
        mCategoryListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Results of this shape are ignored here.
     */
    @Override
    public void onCompleted(Object result) {
    }

    /**
     * Does nothing unless the host is an AbstractVodMoviesActivity, and pos must be a valid index
     * into mContentList.
     */
    private void showMovieContent(int pos) {
        if (getActivity() instanceof AbstractVodMoviesActivity) {
            AbstractVodMoviesActivity ac = (AbstractVodMoviesActivity) getActivity();

            boolean isFeed = false;
            // contains compares arrays with equals, which for arrays is reference identity. It
            // matches because the very same array objects sit in both mFeedList and mContentList.
            if (mFeedList.contains(mContentList.get(pos)) == true) {
                isFeed = true;
            }

            String orderType = null;
            // Only rows with a third value carry an order type; any other row passes null.
            if (mContentList.get(pos).length > 2) {
                orderType = mContentList.get(pos)[2];
            }

            // Feeds pass element 0 (the id) and all other rows pass element 1 (the label). For
            // example, the alphabetical row passes its label, false and "0".
            ac.showMoviesContent(null, mContentList.get(pos)[(isFeed == false ? 1 : 0)], isFeed, orderType);
        }
    }

}
