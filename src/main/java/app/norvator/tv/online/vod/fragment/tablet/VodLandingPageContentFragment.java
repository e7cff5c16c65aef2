/*
 * Fills the landing page with a horizontal recommendations row and three fixed "newest" tiles,
 * using two asynchronous queries for the owner given through setOwnerId. The one-list callback
 * replaces the recommendation list behind the RecyclerView adapter. The two-list callback replaces
 * the newest list and redraws the tiles through updateNewestView. Taps in either area open movie
 * details through the host, cast to AbstractVodMoviesActivity. setOwnerId has to be called before
 * onCreateView, because that method issues both queries with mOwnerId.
 */
package app.norvator.tv.online.vod.fragment.tablet;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.views.PriceLabel;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodRecommendAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VodLandingPageContentFragment extends Fragment implements
        VodAQueryOnCompleteListener<VODMovie, String> {

    /**
     * Sets the size of mNewestViews and bounds both tile loops, which matches the three tile ids
     * in the layout.
     */
    private final int NUM_NEWEST_MOVIES = 3;
    /**
     * Starts at 5 and is raised to 7 on tablets before the queries are sent.
     */
    private int NUM_RECOM = 5;

    private RecyclerView mRecommendRecyclerView;
    private TextView mTextNewest;

    private List<VODMovie> mRecContentList;
    private List<VODMovie> mNewestContentList;

    /**
     * One holder per newest tile, holding its child views and the ids of the movie it shows.
     */
    private NewestView[] mNewestViews;
    private SimpleDateFormat mDateFormat;

    private VodRecommendAdapter mRecomMoviesAdapter;
    /**
     * Stays null unless setOwnerId runs before onCreateView.
     */
    private String mOwnerId = null;

    protected ImageLoadHelper mImageLoadHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.vod_landing_page_content_layout_t_online, container, false);

        mImageLoadHelper = new ImageLoadHelper();

        mRecContentList = new ArrayList<VODMovie>();

        // Region Recommendations
        mRecommendRecyclerView = (RecyclerView) view.findViewById(R.id.recommendationsListView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecommendRecyclerView.setLayoutManager(llm);

        mTextNewest = (TextView) view.findViewById(R.id.textNewest);

        // listener is a field initialiser, so it already exists when onCreateView runs.
        mRecomMoviesAdapter = new VodRecommendAdapter(getActivity(), mRecContentList, listener);
        mRecommendRecyclerView.setAdapter(mRecomMoviesAdapter);
        // End Region

        // Region Newest
        mNewestContentList = new ArrayList<VODMovie>();
        mNewestViews = new NewestView[NUM_NEWEST_MOVIES];
        mNewestViews[0] = new NewestView(view.findViewById(R.id.newestMovie1));
        mNewestViews[1] = new NewestView(view.findViewById(R.id.newestMovie2));
        mNewestViews[2] = new NewestView(view.findViewById(R.id.newestMovie3));

        for (int i = 0; i < NUM_NEWEST_MOVIES; i++) {
            // The index is copied into a final local so each click handler refers to its own tile.
            final int index = i;
            mNewestViews[i].mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractVodMoviesActivity ac = (AbstractVodMoviesActivity) getActivity();

                    // A tap is ignored until updateNewestView has given the tile a movie id and an
                    // owner id.
                    if (mNewestViews[index].mVodId != null && mNewestViews[index].mOwnerId != null)
                        ac.showMovieDetail(mNewestViews[index].mVodId, true,
                                mNewestViews[index].mOwnerId);
                }
            });
        }
        // End Region


        if (UIHelper.isTablet(getActivity()))
            NUM_RECOM = 7;

        // Tablets format the date with the full month name and other devices with a two-digit
        // month.
        if (UIHelper.isTablet(getActivity()))
            mDateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
        else
            mDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Load recommended and newest movies
        VodAqDataAccess.getRecommend(getActivity(), mOwnerId, NUM_RECOM, this);
        // Both queries request NUM_RECOM items, 5 or 7. Only the first three newest movies are
        // drawn.
        VodAqDataAccess.getNewest(getActivity(), mOwnerId, NUM_RECOM, this);

        return view;
    }

    public void updateNewestView() {

        mTextNewest.setText(getString(R.string.newest_movies));

        // The loop stops at the smaller of the result size and three. With two results the third
        // tile keeps null ids, so taps on it do nothing.
        for (int i = 0; i < mNewestContentList.size() && i < NUM_NEWEST_MOVIES; i++) {

            int price = mNewestContentList.get(i).getPrice();
            int regularPrice = mNewestContentList.get(i).getRegularPrice();
            int offers = mNewestContentList.get(i).getOffers();

            // A movie counts as free only when both price and offers are zero; price 0 with 2
            // offers is not free.
            boolean isFree = (price == 0 && offers == 0);
            // The price label may be missing from a tile layout, so it is set only when it was
            // found.
            if (mNewestViews[i].mMoviePriceView != null)
                mNewestViews[i].mMoviePriceView.setMoviePrice(price,
                        regularPrice, isFree);

            mNewestViews[i].mTitle = mNewestContentList.get(i).getTitle();
            mNewestViews[i].mVodId = mNewestContentList.get(i).getId();
            mNewestViews[i].mOwnerId = mNewestContentList.get(i).getOwnerId();

            mNewestViews[i].mImageUrl = mNewestContentList.get(i).getPoster();
            mNewestViews[i].mMovieTitleView.setText(mNewestViews[i].mTitle);

            // An air date of zero or less hides the date field instead of formatting it.
            if (mNewestContentList.get(i).getAirDate() > 0)
                mNewestViews[i].mMovieAirdateView.setText(mDateFormat
                        .format(mNewestContentList.get(i).getAirDateFormatted()));
            else
                mNewestViews[i].mMovieAirdateView.setVisibility(View.GONE);

            // The field bound to movie_duration, held as the genre view, is always hidden.
            mNewestViews[i].mMovieGenreView.setVisibility(View.GONE);
            // The multimedia placeholder serves as both the default and the error image for the
            // poster.
            int resId = ImageArtHelper.resIdMultimedia(false);
            mImageLoadHelper
                    .image(mNewestViews[i].mMovieImageView)
                    .url(mNewestViews[i].mImageUrl)
                    .defaultResId(resId)
                    .errorResId(resId)
                    .load(getActivity());
        }
    }


    /**
     * Opens the tapped recommendation using the fragment's mOwnerId, not an owner id read from the
     * movie.
     */
    private VodRecommendAdapter.RecomListener listener = new VodRecommendAdapter.RecomListener() {
        @Override
        public void onItemClick(int position) {
            AbstractVodMoviesActivity ac = (AbstractVodMoviesActivity) getActivity();
            ac.showMovieDetail(mRecContentList.get(position).getId(), true, mOwnerId);
        }
    };

    // Handle newest view
    private class NewestView {
        private View mRootView;
        private CookieNetworkImageView mMovieImageView;
        private TextView mMovieTitleView;
        private TextView mMovieGenreView;
        private TextView mMovieAirdateView;
        private PriceLabel mMoviePriceView;
        private String mImageUrl;
        private String mGenre;
        private int mYear;
        private String mOwnerId;
        private String mVodId;
        private String mTitle;
        private String mTrailerUrl;

        /**
         * The genre and air-date views are bound to the movie_duration and movie_desc ids.
         */
        public NewestView(View view) {
            mRootView = view;
            mMovieImageView = (CookieNetworkImageView) view
                    .findViewById(R.id.movie_image);

            mMovieTitleView = (TextView) view.findViewById(R.id.movie_title);
            mMovieGenreView = (TextView) view.findViewById(R.id.movie_duration);
            mMovieAirdateView = (TextView) view.findViewById(R.id.movie_desc);

            mMoviePriceView = (PriceLabel) view
                    .findViewById(R.id.priceLayout);
        }
    }

    /**
     * Must be called before the view is created so the queries use this owner.
     */
    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    @Override
    public void onCompleted(List<VODMovie> result) {
        // A null result leaves the current recommendations in place.
        if (result != null) {
            mRecContentList.clear();
            mRecContentList.addAll(result);
            mRecomMoviesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCompleted(List<VODMovie> result, List<String> errors) {
        // A null result leaves the tiles as they are.
        if (result != null) {
            mNewestContentList.clear();
            mNewestContentList.addAll(result);
            updateNewestView();
        }
    }

    @Override
    public void onCompleted(Object error) {
    }
}
