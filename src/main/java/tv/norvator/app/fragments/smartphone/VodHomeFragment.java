/*
 * Phone VOD home screen with a pager of recommended movies above a menu of feeds and categories.
 * Recommendations come from a CursorLoader on the recommendations table, which is emptied when the
 * view is created and refilled by a download started in onResume. The menu is rebuilt by
 * refreshModel from direct queries on the feeds and categories tables, both at creation and
 * whenever a registered observer sees those tables change. A change in offers instead restarts the
 * feed and category downloads. Observers are registered in onResume and removed in onPause, so
 * these updates are applied only while the fragment is resumed.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.smartphone.VodMoviesActivity;
import tv.norvator.app.adapters.smartphone.RecommendationAdapter;
import tv.norvator.app.adapters.tablet.VodMenuAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.interfaces.RecommendationInterface;
import tv.norvator.app.models.VodAqMovie;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.vod.VodDataHelper;

public class VodHomeFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, RecommendationInterface {

    /**
     * Set once a non-empty recommendations cursor has filled the list; it is reset in
     * onCreateView, so each new view accepts one fill.
     */
    private boolean mIsMoviesLoaded = false;

    /**
     * Menu rows as {id, name}: feeds carry their feedId and categories a null id; the adapter
     * holds this same list, so it is updated in place.
     */
    private List<String[]> mModel;
    private List<VodAqMovie> mRecommendList;
    private VodMenuAdapter mMenuAdapter;
    private RecommendationAdapter mRecomAdapter;
    private ListView mMenuList;
    private ViewPager mViewPager;
    private AQuery mAQuery;

    // Database observer for data updates
    private final Handler mHandler = new Handler();
    /**
     * Rebuilds the menu whenever the feeds or categories URIs, or their descendants, report a
     * change; callbacks run on mHandler, which uses the thread that constructed the fragment.
     */
    private final ContentObserver mVodFeedAndGenresObserver = new ContentObserver(mHandler) {
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            refreshModel();
        }
    };

    private ContentObserver mOffersObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reload categories and feeds when the offers change
            VodDataHelper.startDownloadCategories(getActivity());
            VodDataHelper.startDownloadFeeds(getActivity());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_home_fragment_s, container, false);

        mAQuery = new AQuery(getSherlockActivity());

        mViewPager = (ViewPager) view.findViewById(R.id.recommendationList);
        mRecommendList = new ArrayList<VodAqMovie>();
        mIsMoviesLoaded = false;
        // The adapter is given this fragment as its RecommendationInterface, so item clicks come
        // back to onRecomItemClick.
        mRecomAdapter = new RecommendationAdapter(getActivity(), mRecommendList, mAQuery, null, null, this);
        mViewPager.setAdapter(mRecomAdapter);

        // Initialize the VOD menu
        mMenuList = (ListView) view.findViewById(R.id.listMenu);
        mModel = new LinkedList<String[]>();
        mMenuAdapter = new VodMenuAdapter(getSherlockActivity(), mModel, false, false);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getSherlockActivity(), VodMoviesActivity.class);
                String[] item = mModel.get(position);
                // A non-null first element marks a feed, and the extra then carries the feed id;
                // for a category it carries the name, since categories have no id.
                boolean isFeed = (item[0] != null) ? true : false;
                intent.putExtra("selectedPosition", position);
                intent.putExtra("selectedId", isFeed ? item[0] : item[1]);
                intent.putExtra("isFeed", isFeed);
                startActivity(intent);
            }
        });


        // Clears stored recommendations before the loader starts, so the pager shows only rows
        // written by the download started in onResume.
        getSherlockActivity().getContentResolver().delete(VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, null, null);
        // Loader id 5 on the activity's loader manager, with this fragment as callbacks.
        getSherlockActivity().getSupportLoaderManager().initLoader(5, null, this);

        refreshModel();
        getInitData();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        getSherlockActivity().getContentResolver().registerContentObserver(
                VodContentProvider.CONTENT_VOD_FEEDS_URI, true, mVodFeedAndGenresObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(
                VodContentProvider.CONTENT_VOD_CATEGORIES_URI, true, mVodFeedAndGenresObserver);
        getSherlockActivity().getContentResolver().registerContentObserver(
                DataChangeHandler.OFFER_CHANGED_URI, false, mOffersObserver);
        // Recommendations are requested again on every resume.
        VodDataHelper.startDownloadRecommendationsMovies(getSherlockActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFeedAndGenresObserver);
        getSherlockActivity().getContentResolver().unregisterContentObserver(mOffersObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(
                getSherlockActivity(),
                VodContentProvider.CONTENT_VOD_RECOMMENDATIONS,
                null,
                null,
                null,
                null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Makes the cursor watch the recommendations URI so later inserts cause a reload; those
        // reloads are ignored once mIsMoviesLoaded is true.
        cursor.setNotificationUri(getSherlockActivity().getContentResolver(), VodContentProvider.CONTENT_VOD_RECOMMENDATIONS);
        // Fills the list only on the first non-empty result: an empty cursor leaves the flag
        // false, so a later load after the download can still populate the pager.
        if (!mIsMoviesLoaded) {
            if (cursor.moveToFirst()) {
                mIsMoviesLoaded = true;
                VodAqMovie movie = new VodAqMovie(cursor.getString(cursor.getColumnIndex("vodId")),
                        cursor.getString(cursor.getColumnIndex("vodTitle")),
                        cursor.getString(cursor.getColumnIndex("vodIconUrl")));
                mRecommendList.add(movie);
                while (cursor.moveToNext()) {
                    VodAqMovie aqMovie = new VodAqMovie(cursor.getString(cursor.getColumnIndex("vodId")),
                            cursor.getString(cursor.getColumnIndex("vodTitle")),
                            cursor.getString(cursor.getColumnIndex("vodIconUrl")));
                    mRecommendList.add(aqMovie);
                }
                mRecomAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the movies when the loader's cursor goes away.
        mRecommendList.clear();
        mRecomAdapter.notifyDataSetChanged();
    }

    public void setOwnerId(String ownerId) {
    }

    private void getInitData() {
        VodDataHelper.startDownloadFeeds(getSherlockActivity());
        VodDataHelper.startDownloadCategories(getSherlockActivity());
    }

    /**
     * Collects rows into a new list first, feeds before categories, then swaps the contents into
     * mModel and closes both cursors; for example, 2 feeds and 3 categories give menu positions
     * 0-1 as feeds and 2-4 as categories.
     */
    private void refreshModel() {
        List<String[]> list = new LinkedList<String[]>();
        Cursor cursorFeeds = getSherlockActivity().getContentResolver().query(
                VodContentProvider.CONTENT_VOD_FEEDS_URI, null, null, null, null);
        Cursor cursorCategories = getSherlockActivity().getContentResolver().query(
                VodContentProvider.CONTENT_VOD_CATEGORIES_URI, null, null, null, null);
        for (int i = 0; i < cursorFeeds.getCount(); i++) {
            cursorFeeds.moveToPosition(i);
            String id = cursorFeeds.getString(cursorFeeds.getColumnIndex("feedId"));
            String name = cursorFeeds.getString(cursorFeeds.getColumnIndex("feedName"));
            list.add(new String[]{id, name});
        }
        for (int i = 0; i < cursorCategories.getCount(); i++) {
            cursorCategories.moveToPosition(i);
            String name = cursorCategories.getString(cursorCategories.getColumnIndex("categoryName"));
            list.add(new String[]{null, name});
        }
        cursorFeeds.close();
        cursorCategories.close();
        mModel.clear();
        mModel.addAll(list);
        mMenuAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRecomItemClick(String vodId, String ownerId, Long ownerFlag) {
        Intent vodIntent = new Intent(getSherlockActivity(), VodDetailsActivity.class);
        vodIntent.putExtra(VodDetailsActivity.VOD_ID, vodId);
        startActivity(vodIntent);
    }

    @Override
    public void onOwnerClick(String ownerId, Long ownerFlag) {
    }

}
