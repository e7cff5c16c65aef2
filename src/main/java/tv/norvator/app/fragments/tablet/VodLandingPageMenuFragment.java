/*
 * Drives the tablet VOD side menu: a top list of feeds and a lower list of categories, each held
 * in a cursor adapter that is refilled by querying the content provider when its observer fires.
 * Picking a feed or category switches the host VodLandingPageActivity to its movies content, marks
 * the pick in the adapters and starts a movie download for that feed id or category genre.
 * onResume registers three observers and calls showMoviesMenu, which starts the feed and category
 * downloads; an offer change downloads both lists again. A refreshed feed list with rows schedules
 * a movie download for its first feed after 500 ms.
 */
package tv.norvator.app.fragments.tablet;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.tablet.VodCategoriesAdapter;
import tv.norvator.app.adapters.tablet.VodFeedsAdapter;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.services.handlers.DataChangeHandler;
import tv.norvator.app.vod.VodDataHelper;

public class VodLandingPageMenuFragment extends SherlockFragment {
	
	private ListView mBaseMenu;
	private ListView mCategoriesView;

	/**
	 * Set from outside and only ever cleared here, whenever a pick starts a download; while it is
	 * true and the feed list shows no rows, updateCategoriesList auto-picks the first category.
	 */
	public boolean loadMovie;
	/**
	 * Read in onCreateView to decide whether to pick the first feed when the view is built.
	 */
	private boolean mShowMoviesSection;
	private VodCategoriesAdapter mCategoriesAdapter;
	private VodFeedsAdapter mFeedsAdapter;
	private final Handler mHandler = new Handler();
	private AQuery mAq;
	
	private final ContentObserver mVodCategoriesObserver =
    	new ContentObserver(mHandler) {
    	  @Override
    	  public void onChange(boolean selfChange) {
    	    super.onChange(selfChange);
    	    
    	    updateCategoriesList();
    	  }
    };
  
    private final ContentObserver mVodFeedsObserver =
        	new ContentObserver(mHandler) {
        	  @Override
        	  public void onChange(boolean selfChange) {
        	    super.onChange(selfChange);
        	    
        	    updateFeedsList();
        	  }
        };
        
    /**
     * Does not update the lists itself; the downloads it starts write new rows, which then reach
     * the adapters through the categories and feeds observers.
     */
    private ContentObserver mOffersObserver = new ContentObserver(mHandler){
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			VodDataHelper.startDownloadCategories(getActivity());
	        VodDataHelper.startDownloadFeeds(getActivity());
		}
	};
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vod_landing_page_menu_layout_t, container, false);
		
		mBaseMenu = (ListView) view.findViewById(R.id.moviesMainCategoryListView);
		mAq = new AQuery(getSherlockActivity());
		mCategoriesView = (ListView) view.findViewById(R.id.moviesCategoryListView);
		// Stays hidden until showMoviesMenu runs in onResume.
		mCategoriesView.setVisibility(View.GONE);
		
		mCategoriesAdapter = new VodCategoriesAdapter(getSherlockActivity(),null,true);
		mFeedsAdapter = new VodFeedsAdapter(getSherlockActivity(), null, true);
		
		// The feeds adapter is attached to mBaseMenu later, in showMoviesMenu.
		mCategoriesView.setAdapter(mCategoriesAdapter);

		mBaseMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(getSherlockActivity() instanceof VodLandingPageActivity){
					VodLandingPageActivity activity = (VodLandingPageActivity)getSherlockActivity();
					activity.showMoviesContent();
				}
				
				// Both selections are cleared before the feed index is set, so at most one row
				// across the two lists is highlighted.
				mFeedsAdapter.setSelectedIndex(null);
				mCategoriesAdapter.setSelectedIndex(null);
				mFeedsAdapter.setSelectedIndex(position);
				// A programmatic performItemClick passes a null view; in that case the row is
				// marked but no download starts and loadMovie is left unchanged.
				if(view != null){
					VodFeedsAdapter.ViewHolder vh = (VodFeedsAdapter.ViewHolder)view.getTag();
					VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), true, vh.mFeedId);
					loadMovie = false;
				}
				
				mFeedsAdapter.notifyDataSetChanged();
				mCategoriesAdapter.notifyDataSetChanged();
			}
		});
		
		
		mCategoriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(getSherlockActivity() instanceof VodLandingPageActivity){
					VodLandingPageActivity activity = (VodLandingPageActivity)getSherlockActivity();
					activity.showMoviesContent();
				}
				
				mFeedsAdapter.setSelectedIndex(null);
				mFeedsAdapter.notifyDataSetChanged();
				// With a real view the tapped row's genre is downloaded and that row is marked
				// selected.
				if(view != null){
					VodCategoriesAdapter.ViewHolder vh = (VodCategoriesAdapter.ViewHolder)view.getTag();
					VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), false,vh.mCategoryGenre);
					loadMovie = false;
					
					mCategoriesAdapter.setSelectedIndex(position);
				}
				else if(mCategoriesView.getChildCount() > 0){
					VodCategoriesAdapter.ViewHolder vh = (VodCategoriesAdapter.ViewHolder)mCategoriesView.getChildAt(0).getTag();
					VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), false,vh.mCategoryGenre);
					loadMovie = false;
				}
				
				mCategoriesAdapter.notifyDataSetChanged();
			}
		});
		
		// At this point the view is null, so the click handler only switches content and marks
		// feed 0, without starting a download.
		if (mShowMoviesSection) {
			mBaseMenu.performItemClick(null, 0, 0);
		}

		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();

	
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_CATEGORIES_URI, true, mVodCategoriesObserver);
		getSherlockActivity().getContentResolver().registerContentObserver(VodContentProvider.CONTENT_VOD_FEEDS_URI, true, mVodFeedsObserver);
		// false: only a notification on this exact URI triggers a re-download, not one on a
		// descendant URI.
		getSherlockActivity().getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false, mOffersObserver);
		// showMoviesMenu attaches the feeds adapter and starts the downloads; updateCategoriesList
		// then fills the categories from the rows already stored, without waiting for them.
		showMoviesMenu();
		updateCategoriesList();
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        getSherlockActivity().getContentResolver().unregisterContentObserver(mVodCategoriesObserver);
    	getSherlockActivity().getContentResolver().unregisterContentObserver(mVodFeedsObserver);
		getSherlockActivity().getContentResolver().unregisterContentObserver(mOffersObserver);
	}
	
	private void showMoviesMenu() {
		
		mBaseMenu.setAdapter(mFeedsAdapter);
		
		mCategoriesView.setVisibility(View.VISIBLE);
		VodDataHelper.startDownloadFeeds(getSherlockActivity());
		VodDataHelper.startDownloadCategories(getSherlockActivity());
	}

	public void updateCategoriesList(){
		// Runs on the calling thread. The replaced cursor returned by swapCursor is closed.
		Cursor c = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_CATEGORIES_URI, null, null, null, null);
		Log.d(getClass().getSimpleName(), "Categories: " + c.getCount());
		Cursor oldCategories = mCategoriesAdapter.swapCursor(c);
		if(oldCategories != null)
			oldCategories.close();
		
		
		// Auto-picks the first category only when a movie load is pending and the feed list shows
		// no rows. For example, with loadMovie true and an empty feed list, category 0 is
		// downloaded.
		if(loadMovie && (mBaseMenu.getChildCount() < 1))
			mCategoriesView.performItemClick(null, 0, 0);
	}
	
	public void updateFeedsList(){
		Cursor c = getSherlockActivity().getContentResolver().query(VodContentProvider.CONTENT_VOD_FEEDS_URI, null, null, null, null);
		Cursor oldFeeds = mFeedsAdapter.swapCursor(c);
		if(oldFeeds != null)
			oldFeeds.close();
		// Final so that the delayed runnable can capture the first feed's id.
		final String id;
		if(c.getCount() > 0){
			c.moveToFirst();
			mFeedsAdapter.setSelectedIndex(null);
			
			id = c.getString(c.getColumnIndex("feedId"));
			// Created on the observer's thread, normally the main thread. After 500 ms it
			// downloads movies for the first feed, even if another item was picked in the
			// meantime.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					VodDataHelper.startDownloadMovies4Feed(getSherlockActivity(), true, id);
				}
			}, 500);
		}
	}
	
	/**
	 * The flag is kept for the next onCreateView; if the view is already visible, the first feed
	 * is picked at once.
	 */
	public void showMoviesSection(boolean show) {
		mShowMoviesSection = show;
		if (isVisible()) {
			mBaseMenu.performItemClick(null, 0, 0);
		}
	}
}
