/*
 * A base movie-list fragment that fetches one category or feed and fills a shared list model. The
 * fetch in getMoviesForCategories lands in aqListener, which replaces mListModel, refreshes
 * mMoviesAdapter and then calls the subclass hook onCompliteLoading.
 */
package app.norvator.tv.online.vod.fragment;

import android.widget.AbsListView;

import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.adapters.AbstractVodMoviesAdapter;

import java.util.List;

public abstract class AbstractVodMoviesFragment extends AbstractVodContent
{
    public static final String IS_FEED = "isFeed";
    public static final String FEED_ID = "feedId";
    public static final String ORDER_TYPE = "orderType";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_FLAG = "ownerFlag";

    protected List<VODMovie> mListModel;
    protected String mFeedId;
    protected String mOwnerId;
    protected boolean mIsFeed;
    protected AbstractVodMoviesAdapter mMoviesAdapter;
    protected AbsListView mMoviesList;

    /**
     * Subclasses must set mOwnerId, mFeedId and mIsFeed, and create mListModel and mMoviesAdapter,
     * before calling this. The listener uses all of them.
     */
    protected void getMoviesForCategories()
    {
        VodAqDataAccess.getMoviesForCategory(getActivity(), mOwnerId, mFeedId, mIsFeed, aqListener);
    }

    /**
     * Only the single-list callback does any work. The other two overloads are ignored.
     */
    protected VodAQueryOnCompleteListener<VODMovie, String> aqListener = new VodAQueryOnCompleteListener<VODMovie, String>()
    {
        @Override
        public void onCompleted(List<VODMovie> results, List<String> ids)
        {
        }

        @Override
        public void onCompleted(List<VODMovie> results)
        {
            // The list is cleared before the add, so each load replaces the earlier results and
            // does not append to them.
            mListModel.clear();
            mListModel.addAll(results);
            mMoviesAdapter.notifyDataSetChanged();
            onCompliteLoading();
        }

        @Override
        public void onCompleted(Object resultsCounterRecommend)
        {
        }
    };

    /**
     * Called after the new movies are in the model and the adapter has been told.
     */
    protected abstract void onCompliteLoading();
}
