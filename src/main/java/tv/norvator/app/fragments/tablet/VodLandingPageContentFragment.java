/*
 * Shows a tablet VOD landing page with a horizontal row of recommended movies, fed by a cursor
 * loader, and three fixed newest-movie slots filled by a direct query. onResume registers content
 * observers on the newest and recommendations URIs, then starts both downloads. When the provider
 * reports a change, the newest observer re-queries and redraws the slots, and the recommendations
 * observer restarts loader 2 so that onLoadFinished swaps the new cursor into the adapter. Clicks
 * in either area pass the stored vod id to showMovieDetail, but only when the host activity is a
 * VodLandingPageActivity. Observers are unregistered in onPause, so changes that arrive while
 * paused are not applied.
 */
package tv.norvator.app.fragments.tablet;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.tablet.VodRecommendationMoviesAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.views.HorizontalListView;
import tv.norvator.app.vod.VodDataHelper;

public class VodLandingPageContentFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private VodRecommendationMoviesAdapter mRecommendationMoviesAdapter;
	private HorizontalListView mRecommendationsListView;
	
	/**
	 * One entry per on-screen slot; updateNewestView writes row i into entry i, so the newest
	 * query must return no more than NUM_NEWEST_MOVIES rows.
	 */
	private NewestView[] mNewestViews;
	private AQuery mAQ;
	private final int NUM_NEWEST_MOVIES = 3;
	
	/**
	 * Bound to the Looper of the thread that builds the fragment, normally the main thread, so
	 * both observers' onChange callbacks run there and may touch views.
	 */
	private final Handler mHandler = new Handler();
	private final  ContentObserver mVodNewestObserver = new ContentObserver(mHandler) {
    	  @Override
    	  public void onChange(boolean selfChange) {
    	    super.onChange(selfChange);
    	    updateNewestView();
    	  }
    };
    private final ContentObserver mVodRecommendationsObserver = new ContentObserver(mHandler) {
    	  @Override
    	  public void onChange(boolean selfChange) {
    	    super.onChange(selfChange);
    	    updateRecommendationsList();
    	  }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vod_landing_page_content_layout_t, container, false);
		
		mAQ = new AQuery(getSherlockActivity());
		// Starts with no cursor; rows appear only once the loader delivers one to onLoadFinished.
		mRecommendationMoviesAdapter = new VodRecommendationMoviesAdapter(getSherlockActivity(), null, true, mAQ);
		
		mRecommendationsListView = (HorizontalListView) view.findViewById(R.id.recommendationsListView);
		mRecommendationsListView.setAdapter(mRecommendationMoviesAdapter);
		
		mRecommendationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag is the adapter's ViewHolder, which carries the vod id of the movie
				// shown in that row.
				VodRecommendationMoviesAdapter.ViewHolder vh = (VodRecommendationMoviesAdapter.ViewHolder)view.getTag();
				if(getSherlockActivity() instanceof VodLandingPageActivity){
					VodLandingPageActivity activity = (VodLandingPageActivity) getSherlockActivity();
					activity.showMovieDetail(vh.mVodId, true);
				}
				
			}
		});
		
		mNewestViews = new NewestView[NUM_NEWEST_MOVIES];
		mNewestViews[0] = new NewestView(view.findViewById(R.id.newestMovie1));
		mNewestViews[1] = new NewestView(view.findViewById(R.id.newestMovie2));
		mNewestViews[2] = new NewestView(view.findViewById(R.id.newestMovie3));
		
		for(int i=0; i<NUM_NEWEST_MOVIES; i++){
			// The listener reads mNewestViews[index].mVodId at click time, not at setup, so it
			// gets the id from the latest updateNewestView; before the first update that id is
			// null.
			final int index=i;
			mNewestViews[i].mRootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getSherlockActivity() instanceof VodLandingPageActivity){
						VodLandingPageActivity activity = (VodLandingPageActivity) getSherlockActivity();
						activity.showMovieDetail(mNewestViews[index].mVodId, true);
					}
				}
			});
		}
		
		// Loader id 2 is also used by updateRecommendationsList's restartLoader. The id is scoped
		// to the activity's LoaderManager, not the fragment's, so it must not clash with other
		// loaders in the same activity.
		getSherlockActivity().getSupportLoaderManager().initLoader(2, null, this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Register observer
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_NEWEST, true, mVodNewestObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, true, mVodRecommendationsObserver);
		
        // Downloads start after the observers are registered, so rows they write to the provider
        // trigger the refresh callbacks.
        VodDataHelper.startDownloadNewestMovies(getSherlockActivity());
        VodDataHelper.startDownloadRecommendationsMovies(getSherlockActivity());
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Unregister observer
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodNewestObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mVodRecommendationsObserver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Fetches every recommendation row with the provider's default projection and order.
		CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(), VodContentProvider.CONTENT_VOD_RECOMMENDATIONS, null, null, null, null); 
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader owns the cursors it delivers, so the cursor replaced here is not closed by
		// this fragment.
		mRecommendationMoviesAdapter.swapCursor(cursor);
		
		// Schedules a second adapter refresh on the main thread one second after the swap.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRecommendationMoviesAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference before the loader closes the cursor.
		mRecommendationMoviesAdapter.swapCursor(null);
	}
	
	protected void updateRecommendationsList() {
		
		try{
			// getSherlockActivity() returns null once the fragment is detached; the resulting
			// NullPointerException is caught and only logged, so the reload is skipped.
			getSherlockActivity().getSupportLoaderManager().restartLoader(2, null, this);
		}
		catch(NullPointerException e){
			Log.d(getClass().getName(), e.toString());
		}
	}
	
	/**
	 * Pairs the views of one newest slot with the id, title and image URL of the movie last shown
	 * in it.
	 */
	private class NewestView {
		
		private String mVodId;
		private String mTitle;
		private String mImageUrl;
		
		private View mRootView;
		private ImageView mMovieImageView;
		private TextView mMovieTitleView;
		private TextView mMovieGenreView;
		private TextView mMovieDateView;
		
		public NewestView(View view) {
			mRootView = view;
			mMovieImageView = (ImageView) view.findViewById(R.id.imageNewest);
			mMovieTitleView = (TextView) view.findViewById(R.id.textMovieTitle);
			mMovieGenreView = (TextView) view.findViewById(R.id.textGenre);
			mMovieDateView = (TextView) view.findViewById(R.id.textDate);
		}
	}
	
	public void updateNewestView() {
		// Runs on the calling thread. "Limit 3" is passed in the sort-order argument. If fewer
		// rows come back, the remaining slots keep their earlier contents.
		Cursor cursor = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_NEWEST, null, null, null, "Limit 3");
		for(int i=0; i<cursor.getCount(); i++){
			cursor.moveToPosition(i);
			String title = cursor.getString(cursor.getColumnIndex("vodTitle"));
			String id = cursor.getString(cursor.getColumnIndex("vodId"));
			 
			mNewestViews[i].mTitle = title;
			mNewestViews[i].mVodId = id;
			mNewestViews[i].mImageUrl = cursor.getString(cursor.getColumnIndex("vodIconUrl"));
			
			mNewestViews[i].mMovieTitleView.setText(mNewestViews[i].mTitle);
			
			// AQuery loads the URL using both the memory and file caches, a target width of 200, a
			// fallback drawable and a fade-in animation.
			mAQ.id(mNewestViews[i].mMovieImageView).image(mNewestViews[i].mImageUrl, true, true, 200, R.drawable.default_multimedia_img60x80,
							null, AQuery.FADE_IN);
		}
		
		cursor.close();
	}
}
