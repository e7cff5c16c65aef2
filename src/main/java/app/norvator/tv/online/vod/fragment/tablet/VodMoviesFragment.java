/*
 * Shows a tablet grid of movies for a feed, a category or an owner-wide ordering. onAttach copies
 * the fragment arguments into fields shared with the base class. onCreateView builds the grid and
 * its adapter, then either requests all of the owner's movies in the given order or defers to the
 * base getMoviesForCategories. Tapping a cell opens details through the host activity, and the
 * loading bar is hidden when onCompliteLoading runs.
 */
package app.norvator.tv.online.vod.fragment.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.vod.activities.tablet.AbstractVodMoviesActivity;
import app.norvator.tv.online.vod.adapters.VodMoviesForGridAdapter;
import app.norvator.tv.online.vod.fragment.AbstractVodMoviesFragment;

import java.util.ArrayList;

public class VodMoviesFragment extends AbstractVodMoviesFragment {

    private String mOrderType;
    private ProgressBar mLoadingBar;

    @Override
    public void onAttach(Activity activity) {
        // Arguments must be present. The four keys are read before super.onAttach runs.
        Bundle args = getArguments();
        mIsFeed = args.getBoolean("isFeed");
        mFeedId = args.getString("feedId");
        mOwnerId = args.getString("ownerId");
        mOrderType = args.getString("orderType");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_movies_list_layout_t, container, false);
        mLoadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        mMoviesList = (AbsListView) view.findViewById(R.id.moviesGrid);
        // position indexes into mListModel, the list behind the grid adapter.
        mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof AbstractVodMoviesActivity) {
                    AbstractVodMoviesActivity ac = (AbstractVodMoviesActivity) getActivity();
                    // Passes false as the second argument and the owner id taken from the tapped
                    // movie.
                    ac.showMovieDetail(mListModel.get(position).getId(), false,
                            mListModel.get(position).getOwnerId());
                }
            }
        });
        // The list and adapter are in place before either query is sent.
        setGridAdapterIfNeed();

        // A non-null order type, such as "0" from the menu's alphabetical row, requests all of the
        // owner's movies. Otherwise the base feed or category lookup runs.
        if (mOrderType != null)
            VodAqDataAccess.getAllMoviesForOwner(getActivity(), mOwnerId, mOrderType, aqListener);
        else
            getMoviesForCategories();

        return view;
    }

    /**
     * Each call creates a fresh list and adapter. The cast needs moviesGrid to be a GridView.
     */
    private void setGridAdapterIfNeed() {
        mListModel = new ArrayList<>();
        mMoviesAdapter = new VodMoviesForGridAdapter(getActivity(), mListModel);
        ((GridView) mMoviesList).setAdapter(mMoviesAdapter);
        mMoviesList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCompliteLoading() {
        // Only the loading bar is hidden, because the grid was made visible when its adapter was
        // set.
        mLoadingBar.setVisibility(View.GONE);
    }
}
