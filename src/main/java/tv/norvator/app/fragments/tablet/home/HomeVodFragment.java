/*
 * Fills a home-page section with three newest VOD movies and three recommended movies, all driven
 * by ContentObservers registered in onResume and removed in onPause. onResume also starts the
 * recommendation and newest downloads. A change to recommendations makes
 * goGetRecommendationDetails store up to three IDs in mMostWatchedIds and request each movie's
 * details; a later details change lets updateRecommendations fill the mMostWatched holders.
 * Changes to newest movies rebind mNewestViews and record their IDs in mNewestMoviesIds, and
 * changes to favourites reset every heart icon before marking the listed ones. Click listeners
 * read the two ID arrays at tap time.
 */
package tv.norvator.app.fragments.tablet.home;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.listeners.HomeListener;
import tv.norvator.app.misc.FavouriteManager;
import tv.norvator.app.vod.VodDataHelper;

/**
 * Home page section showing the newest and the recommended VOD movies.
 */
public class HomeVodFragment extends SherlockFragment {

	private View mRoot;
	/**
	 * Filled from the newest-movies query and bound to the home_vod_mostwatched_* layout views.
	 */
	private MovieHolder[] mNewestViews;
	/**
	 * Filled from recommendation details and bound to the home_vod_* layout views.
	 */
	private MovieHolder[] mMostWatched;
	
	private AQuery mAq;
	
	/**
	 * Recommended movie IDs by slot; the length equals mMostWatched's, three, which matches the
	 * three placeholders in the details query.
	 */
	private String[] mMostWatchedIds;
	/**
	 * Caps the newest-movies rows and also the recommendations query.
	 */
	private final int NUM_NEWEST_MOVIES = 3;
	
	private final Handler mHandler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.home_fragment_vod_norvator, container, false);
		mAq = new AQuery(getSherlockActivity());		
		
		mNewestViews = new MovieHolder[NUM_NEWEST_MOVIES];		
		mNewestViews[0] = new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_1));		
		mNewestViews[1] = new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_2));		
		mNewestViews[2] = new MovieHolder(mRoot.findViewById(R.id.home_vod_mostwatched_3));
		
		mMostWatched = new MovieHolder[]{
		new MovieHolder(mRoot.findViewById(R.id.home_vod_1)),		
		new MovieHolder(mRoot.findViewById(R.id.home_vod_2)),		
		new MovieHolder(mRoot.findViewById(R.id.home_vod_3)),};
		
		// Entries stay null until goGetRecommendationDetails fills them, and updateRecommendations
		// does nothing while any entry is null.
		mMostWatchedIds = new String[mMostWatched.length];
		return mRoot;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_NEWEST, true, mVodNewestObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_MOVIES_FAVOURITES_URI, true, mVodFavObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, true, mVodDetailsObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(
				VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, true, mVodRecommendationObserver);
		
		// The observers are registered before these downloads start, so changes written afterwards
		// reach this fragment.
		VodDataHelper.startDownloadRecommendationsMovies(getActivity());
		VodDataHelper.startDownloadNewestMovies(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodNewestObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFavObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodDetailsObserver);		
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodRecommendationObserver);
	}
	
	/**
	 * Fills the recommendation views from the detailed movie info of the recommended IDs.
	 */
	private void updateRecommendations() {
		// All recommendation IDs must be known before the details can be queried
		for(int i=0; i<mMostWatchedIds.length; i++){
			// Returning here leaves any previously bound recommendation views unchanged.
			if(mMostWatchedIds[i] == null) {				
				Log.w(getClass().getSimpleName(), "Cannot update home recommendations: null ID on position " + i);
				return;
			}
		}
		
		// The selection has exactly three placeholders, one per entry of mMostWatchedIds; with no
		// sort order given, rows may come back in any order.
		Cursor cursor = getSherlockActivity().getContentResolver().query(
				VodContentProvider.CONTENT_VOD_MOVIE_DETAILS, null, "vodId IN (?,?,?)", mMostWatchedIds, null);
		for(int i=0; i<Math.min(cursor.getCount(), mMostWatched.length); i++) {
			cursor.moveToPosition(i);	
			String vodId = cursor.getString(cursor.getColumnIndex("vodId"));
			int pos = 0;
			// Maps each row back to its slot by ID; for example, with IDs {A, B, C}, a first row
			// for C goes to slot 2. An ID with no match falls back to slot 0.
			for(int j=0; j<mMostWatchedIds.length; j++) {
				if(mMostWatchedIds[j].equals(vodId)) {
					pos = j;
					break;
				}
			}
			final int index = pos; // Got to do this for callback onClick()
			final String title = cursor.getString(cursor.getColumnIndex("vodTitle"));
			// The vodYear column is what the duration view shows.
			final String duration = cursor.getString(cursor.getColumnIndex("vodYear"));
			final String desc = cursor.getString(cursor.getColumnIndex("vodDesc"));
			mMostWatched[pos].mTitle = title;
			mMostWatched[pos].mImageUrl = cursor.getString(
					cursor.getColumnIndex("vodIconUrl"));
		
			mMostWatched[pos].mMovieTitleView.setText(mMostWatched[pos].mTitle);
			mMostWatched[pos].mMovieDuration.setText(duration);
			mMostWatched[pos].mMovieDesc.setText(desc);
		
			// AQuery loads the icon with memory and file caching, a target width of 200 and a
			// fallback drawable.
			mAq.id(mMostWatched[pos].mMovieImageView).image(
					mMostWatched[pos].mImageUrl, true, true, 200, R.drawable.default_multimedia_img60x80, null, 
					0);
			
			// The listeners read mMostWatchedIds when tapped, so they use the slot's current ID. A
			// click is forwarded only if the activity implements HomeListener.
			mMostWatched[pos].mRootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if(getSherlockActivity() instanceof HomeListener) {
						HomeListener listener = (HomeListener) getSherlockActivity();
						listener.onVodClick(mMostWatchedIds[index]);
					}									
				}
			});
		
			// A toggle writes the negated isFav through FavouriteManager; the icon changes only
			// after the favourites observer fires and updateFavMovies runs.
			mMostWatched[pos].mMovieFavImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("HomeVod", "Updating VOD fav state for item #" 
								+ index + ", setting to: " + !mMostWatched[index].isFav);
					updateVodFavoritesOnDB(mMostWatchedIds[index], !mMostWatched[index].isFav, mMostWatched[index].mTitle);
				}
			});
		}
		cursor.close();
		
	}

	/**
	 * All four observers run on the Handler built with the fragment, so their queries and view
	 * updates happen on that handler's thread.
	 */
	private final ContentObserver mVodRecommendationObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			goGetRecommendationDetails();
		}
	};
	
	private final ContentObserver mVodDetailsObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateRecommendations();
		}
	};
	
	
	private final ContentObserver mVodFavObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateFavMovies();
		}
	};	
	
	private final ContentObserver mVodNewestObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateNewestView();
		}
	};
	
	/**
	 * Clears favourite flags and icons in both sections, then marks each favourite ID through
	 * setFav, so a slot showing a non-favourite returns to the normal icon.
	 */
	private void updateFavMovies(){
		Cursor cursor = getSherlockActivity().getContentResolver().query(VodContentProvider.
				CONTENT_VOD_MOVIES_FAVOURITES_URI, null, null, null, null);
		for(int i=0; i<mNewestViews.length; i++){
			mNewestViews[i].isFav = false;
			mNewestViews[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_normal);
		}
		for(int i=0; i<mMostWatched.length; i++){
			mMostWatched[i].isFav = false;
			mMostWatched[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_normal);
		}
		for(int i=0; i<cursor.getCount(); i++){
			cursor.moveToPosition(i);
			String s = cursor.getString(cursor.getColumnIndex("vodId"));
			setFav(s, true);
		}
		cursor.close();
	}
	
	protected void goGetRecommendationDetails() {
		Cursor c = getSherlockActivity().getContentResolver().query(
				VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, null, null, null, "Limit " + NUM_NEWEST_MOVIES);
		
		for(int i=0; i<Math.min(c.getCount(), mMostWatchedIds.length); i++) {
			c.moveToPosition(i);
			String location = c.getString(c.getColumnIndex("vodId"));
			// Requests the details download and records the ID; the details observer later calls
			// updateRecommendations, which needs all three IDs.
			VodDataHelper.startDownloadDetails(getActivity(), location);
			mMostWatchedIds[i] = location;
		}
		c.close();
	}

	private void updateVodFavoritesOnDB(String button, boolean fav, String vodName){
		FavouriteManager.updateFavVod(getActivity(), fav, button, vodName, true);
	}

	/**
	 * Newest movie IDs by slot, written by updateNewestView and read by setFav and the newest
	 * click listeners.
	 */
	private final String[] mNewestMoviesIds = new String[NUM_NEWEST_MOVIES];

	
	/**
	 * Marks at most the first matching slot in each section. With isFav false, it clears only the
	 * flag and leaves the icon, since updateFavMovies has already reset the icons.
	 */
	private void setFav(String vodId, boolean isFav){
		for(int i=0; i<mNewestViews.length; i++){
			if((mNewestViews[i] != null) && (mNewestMoviesIds[i] != null) 
					&& mNewestMoviesIds[i].equals(vodId)){
				mNewestViews[i].isFav = isFav;
				if(isFav){
					mNewestViews[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_selected);
				}
				break;
			}
		}		
		for(int i=0; i<mMostWatched.length; i++){
			if((mMostWatched[i] != null) && (mMostWatchedIds[i] != null)
					&& mMostWatchedIds[i].equals(vodId)){
				mMostWatched[i].isFav = isFav;
				if(isFav){
					mMostWatched[i].mMovieFavImageView.setImageResource(R.drawable.btn_like_overlay_selected);
				}
				break;
			}
		}
	}
		
	/**
	 * Rebinds the newest slots by row index, with the row count capped by passing "Limit" plus
	 * mNewestViews.length as the sort-order argument. Favourite state is not reapplied here.
	 */
	public void updateNewestView(){
		Cursor c = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_NEWEST, 
				null, null, null, "Limit " + mNewestViews.length);
		
		for(int i=0; i<c.getCount(); i++){
			final int index = i; //getting final int for callback onClick()	
			c.moveToPosition(i);
			
			final String id = c.getString(c.getColumnIndex("vodId"));
			mNewestMoviesIds[i] = id;
			final String title = c.getString(c.getColumnIndex("vodTitle"));
			final String duration = c.getString(c.getColumnIndex("vodYear"));
			mNewestViews[i].mTitle = title;		
			mNewestViews[i].mImageUrl = c.getString(c.getColumnIndex(
					"vodIconUrl"));
		
			mNewestViews[i].mMovieTitleView.setText(mNewestViews[i].mTitle);
			// In this section, the year column goes to the description view.
			mNewestViews[i].mMovieDesc.setText(duration);
		
			mAq.id(mNewestViews[i].mMovieImageView).image(mNewestViews[i].mImageUrl, true, true, 
					200, R.drawable.default_multimedia_img60x80, null, 0);
			
			mNewestViews[i].mRootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(getSherlockActivity() instanceof HomeListener) {
						HomeListener listener = (HomeListener) getSherlockActivity();
						listener.onVodClick(mNewestMoviesIds[index]);
					}					
				}
			});
		
			mNewestViews[i].mMovieFavImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same toggle as for recommendations, using this newest slot's current ID,
					// flag and title.
					updateVodFavoritesOnDB(mNewestMoviesIds[index], !mNewestViews[index].isFav, mNewestViews[index].mTitle);
				}
			});
		}
		c.close();
	}
}
