/*
 * Tablet video-on-demand landing screen with a menu pane and a right side that shows one of three
 * containers: recommendations, a movies list or movie details. Fragments fill the containers while
 * the activity toggles container visibility by hand, and onBackPressed mirrors those toggles
 * before the back stack is popped. A vodId extra opens a movie's details on first creation, and a
 * saved flag brings the details and movies panes back after re-creation.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;
import android.view.View;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.AbstractVodDetailsFragment;
import tv.norvator.app.fragments.tablet.VodDetailsFragment;
import tv.norvator.app.fragments.tablet.VodLandingPageContentFragment;
import tv.norvator.app.fragments.tablet.VodLandingPageMenuFragment;
import tv.norvator.app.fragments.tablet.VodMoviesFragment;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.vod.VodMenuType;

public class VodLandingPageActivity extends AbstractActivity {

	private VodLandingPageMenuFragment mMenuFragment;
	private VodLandingPageContentFragment mContentFragment;
	private VodMoviesFragment mMoviesFragment;
	private AbstractVodDetailsFragment mMovieDetailFragment;
	private View mContainerMovies;
	private View mContainerDetails;
	private View mContainerRecommendations;
	/**
	 * Null unless restored from saved state; then true only if the details container was visible
	 * when the state was saved.
	 */
	private Boolean showDetails;
	/**
	 * Tag under which the details fragment is added, so onResume can find it again after
	 * re-creation.
	 */
	private static final String MOVIE_DETAIL_FRAGMENT_TAG = "movieDetailFragmentTag";
	private static final String SHOW_DETAILS = "showDetails";
	public static final String VOD_ID = "vodId";
	public static final String EXT_CALL_FOR_DETAILS = "extCallForDetails";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vod_landing_page_layout_t);

		mContainerRecommendations = findViewById(R.id.recommendation_container);
		mContainerMovies = findViewById(R.id.movies_container);
		mContainerDetails = findViewById(R.id.details_container);

        setSelectedTab(Tabs.Vod.ordinal());

		if (savedInstanceState == null) {
			mMenuFragment = new VodLandingPageMenuFragment();
			mContentFragment = new VodLandingPageContentFragment();

			getSupportFragmentManager().beginTransaction().add(R.id.menu_container, mMenuFragment).commit();
			getSupportFragmentManager().beginTransaction().add(R.id.recommendation_container, mContentFragment).commit();
		} else {
			// On re-creation only the menu and content fragments are looked up by container;
			// mMoviesFragment and mMovieDetailFragment stay null here.
			mMenuFragment = (VodLandingPageMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_container);
			mContentFragment = (VodLandingPageContentFragment) getSupportFragmentManager().findFragmentById(R.id.recommendation_container);
		}
		
		// The vodId extra is acted on only on first creation, and it also opens the movies
		// section.
		if(savedInstanceState == null && getIntent().getExtras() != null) {
			String vodId = getIntent().getExtras().getString(VOD_ID);
			if(vodId != null) {
				showMovieDetail(vodId, true);
			}
			
		}
		if(savedInstanceState != null) {
			showDetails = savedInstanceState.getBoolean(SHOW_DETAILS);
		}

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));
	}
	
	/**
	 * Switches to the movies list. Removing the content fragment goes on the back stack, so Back
	 * brings recommendations back. Any earlier movies fragment is removed outright, and a new one
	 * is added with its menu type set. The details container is shown too, ready for a selected
	 * movie.
	 */
	public void showMoviesContent() {
		getSupportFragmentManager().beginTransaction().remove(mContentFragment).addToBackStack(null).commit();
		if (mMoviesFragment != null && mMoviesFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(mMoviesFragment).commit();
		}
		mMoviesFragment = new VodMoviesFragment();
		mMoviesFragment.setVodMenuType(VodMenuType.MobistarSelection);
		getSupportFragmentManager().beginTransaction().add(R.id.movies_container, mMoviesFragment).commit();
		mContainerMovies.setVisibility(View.VISIBLE);
		mContainerDetails.setVisibility(View.VISIBLE);
		mContainerRecommendations.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Each flag becomes true only when its fragment exists, is added and visible, and its
		// container is VISIBLE.
		boolean isMoviesVisible = false;
		boolean isDetailsVisible = false;
		
		
		if (mMoviesFragment != null) {
			if (mContainerMovies.getVisibility() == View.VISIBLE && mMoviesFragment.isVisible() && mMoviesFragment.isAdded()) {
				isMoviesVisible = true;
			} else {
				isMoviesVisible = false;
			} 
		}
		
		if (mMovieDetailFragment != null) {
			if (mContainerDetails.getVisibility() == View.VISIBLE && mMovieDetailFragment.isVisible() && mMovieDetailFragment.isAdded()) {
				isDetailsVisible = true;
			} else {
				isDetailsVisible = false;
			} 
		}
		// Exactly one visible pane restores recommendations; with both or neither visible the
		// containers stay as they are and only the back stack is popped.
		if (isDetailsVisible && !isMoviesVisible) {
			mContainerRecommendations.setVisibility(View.VISIBLE);
			mContainerDetails.setVisibility(View.GONE);
		} else if (isMoviesVisible && !isDetailsVisible) {
			mContainerRecommendations.setVisibility(View.VISIBLE);
			mContainerMovies.setVisibility(View.GONE);
			mContainerDetails.setVisibility(View.GONE);
		}
		
		super.onBackPressed();
	}
	
	public void showMovieDetail(String movieId, boolean showMovies) {
		// Leaving recommendations swaps that container for details; when recommendations are
		// already hidden the containers are left unchanged.
		if (mContainerRecommendations.getVisibility() == View.VISIBLE) {
			mContainerRecommendations.setVisibility(View.GONE);
			mContainerDetails.setVisibility(View.VISIBLE);
		} 
		if(mMovieDetailFragment == null)
			mMovieDetailFragment= new VodDetailsFragment();
		// The same details fragment is reused: each call sets the new id, and it is added with the
		// tag and a back stack entry only the first time.
		mMovieDetailFragment.setVodID(movieId);if(!mMovieDetailFragment.isAdded())
			getSupportFragmentManager().beginTransaction()
				.add(R.id.details_container, mMovieDetailFragment, MOVIE_DETAIL_FRAGMENT_TAG).addToBackStack(null).commit();
		// showMovies true also opens the movies section in the menu, as the intent path in
		// onCreate requests.
		if (showMovies) {
			mMenuFragment.showMoviesSection(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the details layout saved before re-creation and recovers the details fragment
		// by its tag, since the field is null in a new instance.
		if (showDetails != null && showDetails) {
			if (mContainerRecommendations.getVisibility() == View.VISIBLE) {
				mContainerRecommendations.setVisibility(View.GONE);
				mContainerDetails.setVisibility(View.VISIBLE);
				mContainerMovies.setVisibility(View.VISIBLE);
			} 
			mMenuFragment.showMoviesSection(true);
			if (mMovieDetailFragment == null) {
				try {
					mMovieDetailFragment = (AbstractVodDetailsFragment) getSupportFragmentManager().findFragmentByTag(MOVIE_DETAIL_FRAGMENT_TAG);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is written only when details are visible; otherwise it is absent and restores
		// as false.
		if (mContainerDetails != null) {
			if (mContainerDetails.getVisibility() == View.VISIBLE) {
				outState.putBoolean(SHOW_DETAILS, true);
			}
		}
	}
}
