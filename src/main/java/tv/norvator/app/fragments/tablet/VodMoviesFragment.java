/*
 * Shows a movie catalogue in a tablet layout that holds both a grid and a list, but only ever
 * shows the grid, backed by a VodMoviesForGridAdapter. Tapping a movie in either view passes its
 * vod id to the host VodLandingPageActivity's showMovieDetail, with false as the second argument.
 * mMoviesList and mMoviesAdapter are inherited, and initFragment runs only after the grid adapter
 * is in place.
 */
package tv.norvator.app.fragments.tablet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.AbstractVodMoviesAdapter;
import tv.norvator.app.adapters.VodMoviesForGridAdapter;
import tv.norvator.app.fragments.AbstractVodMoviesFragment;

public class VodMoviesFragment extends AbstractVodMoviesFragment {
	
	private ListView mMoviesListView;
	/**
	 * Guards setGridAdapterIfNeed, so only the first call creates an adapter; later calls do
	 * nothing.
	 */
	private boolean mGridAdapter;
	private AQuery aq;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vod_movies_list_layout_t, container, false);
		
        aq = new AQuery(getSherlockActivity());
        mMoviesList = (AbsListView) view.findViewById(R.id.moviesGrid);
        mMoviesListView = (ListView) view.findViewById(R.id.moviesList);
        
        mMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractVodMoviesAdapter.ViewHolder vh = (AbstractVodMoviesAdapter.ViewHolder)view.getTag();
				if(getSherlockActivity() instanceof VodLandingPageActivity){
					VodLandingPageActivity activity = (VodLandingPageActivity) getSherlockActivity();
					activity.showMovieDetail(vh.vodId, false);
				}
			}
		});
        
        mMoviesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractVodMoviesAdapter.ViewHolder vh = (AbstractVodMoviesAdapter.ViewHolder)view.getTag();
				if(getSherlockActivity() instanceof VodLandingPageActivity){
					VodLandingPageActivity activity = (VodLandingPageActivity) getSherlockActivity();
					activity.showMovieDetail(vh.vodId, false);
				}
			}
		});
        
        setGridAdapterIfNeed();
        initFragment();
		
		return view;
	}

	public void setGridAdapterIfNeed() {
		if(!mGridAdapter){
			// The adapter starts with no cursor. The cast on the next line requires
			// R.id.moviesGrid to be a GridView.
			mMoviesAdapter = new VodMoviesForGridAdapter(getSherlockActivity(), null, true, aq);
			((GridView)mMoviesList).setAdapter(mMoviesAdapter);
			mMoviesList.setVisibility(View.VISIBLE);
			// Only one of the two views is visible at a time; the list is hidden while the grid is
			// shown.
			mMoviesListView.setVisibility(View.GONE);
			mGridAdapter = true;
		}
	}
}
