/*
 * Shows a pager of VOD titles that have stop markers and that the user may watch, with the newest
 * stop marker first. Loading is a chain of three asynchronous steps: owners first, then rentals,
 * then stop-marker movies. Each step is started from the previous step's callback and reads the
 * lists that step filled. mVodContent is the list object handed to the adapter, so the final
 * callback fills and sorts it in place and then notifies the adapter. Clicking an item opens a
 * details screen, chosen by device type.
 */
package app.norvator.tv.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.StopMarkerAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.listeners.RentalsVodClickListener;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import com.viewpagerindicator.androidx.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StopMarkerFragment extends SafeFragment implements RentalsVodClickListener {

	private ViewPager	mViewPager;
	private List<Owner>		mOwenrsList;
	private View			mRoot;
	private List<VODMovie>	mVodContent;
	private ArrayList<VODMovie>	mRentalContent;
	private TabPageIndicator mIndicator;
	private StopMarkerAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.view_pager_fragment_online, container, false);

		mVodContent = new ArrayList<VODMovie>();
		mOwenrsList = new ArrayList<Owner>();
		mRentalContent = new ArrayList<VODMovie>();
		
		mViewPager = (ViewPager) mRoot.findViewById(R.id.viewPager);
		mIndicator = (TabPageIndicator) mRoot.findViewById(R.id.indicator);
		// The adapter is given mVodContent itself. Later callbacks add to and sort that same list
		// and then call notifyDataSetChanged, so the field must not be reassigned after this
		// point.
		mAdapter = new StopMarkerAdapter(getActivity(), this, mVodContent);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setVisibility(View.GONE);
		
		// Starts the load chain. The pager stays empty until the stop-marker step completes.
		getOwners();

		return mRoot;
	}

	private void getOwners(){
		VodAqDataAccess.getOwners(getActivity(), new AQueryOnCompleteListener<Owner>() {
			
			@Override
			public void onCompleted(Object results) {
				
			}
			
			@Override
			public void onCompleted(List<Owner> results) {
				// A null owners result ends the chain here: rentals and stop markers are never
				// requested and the pager stays empty.
				if(results != null){
					mOwenrsList.addAll(results);
					
					// Rentals are requested only after mOwenrsList is filled, because the rentals
					// callback filters against it.
					VodAqDataAccess.getRentals(getActivity(), moviesRentalsListener);
				}
			}
		});
	}
	
	private VodAQueryOnCompleteListener<VODMovie, String> moviesRentalsListener = new VodAQueryOnCompleteListener<VODMovie, String>() {
		
		public void onCompleted(List<VODMovie> results, List<String> tabs) {

		};
		
		public void onCompleted(Object results) {};
		
		public void onCompleted(List<VODMovie> results) {
			
			if(results != null){
				
				for(VODMovie vodAqMovie : results) {
					for(Owner owner : mOwenrsList) {
						// A rental is kept only if an owner has the same id and does not have bit
						// 4 of its flag set. The check runs once per owner, so a movie is added
						// once for each owner that passes.
						if( ((owner.getFlag() & 4L) == 0L) && owner.getId().equals(vodAqMovie.getOwnerId()) ){
							mRentalContent.add(vodAqMovie);
						}
					}
				}
				
				// Stop markers are requested only after mRentalContent is complete, because
				// moviesAqListener uses it to decide which titles can be watched.
				VodAqDataAccess.getStopMarkersWithVOD(getActivity(), mOwenrsList, moviesAqListener);
			}
		}
	};
	
	private OnCompleteListener<List<StopMarkerV5Manager.StopMarker>> stopmarkerListener = new OnCompleteListener<List<StopMarkerV5Manager.StopMarker>>() {
		
		public void onCompleted(List<StopMarkerV5Manager.StopMarker> results) {
			if(results != null){
				for(StopMarkerV5Manager.StopMarker stopMarker : results) {
					for(Owner owner : mOwenrsList) {
						// Each marker must be a VodStopMarker; any other StopMarker type fails
						// this cast with a ClassCastException.
						if( ((owner.getFlag() & 4L) == 0L) && owner.getId().equals(((StopMarkerV5Manager.VodStopMarker) stopMarker).getVodMovie().getOwnerId()) ){
							
							VODMovie vodMovie = ((StopMarkerV5Manager.VodStopMarker) stopMarker).getVodMovie();
							
							// A title is marked watchable if its id matches any rental id. A title
							// that already reports canWatch keeps that flag even without a
							// matching rental.
							for(VODMovie rental : mRentalContent){
								if(vodMovie.getId().equals(rental.getId())){
									vodMovie.setCanWatch(true);
								}
							}
							
							if(vodMovie.canWatch())
								mVodContent.add(vodMovie);
						}
					}
				}
				
				sortVod(mVodContent);
				
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private AQueryOnCompleteListener<VODMovie> moviesAqListener = new AQueryOnCompleteListener<VODMovie>() {
		
		@Override
		public void onCompleted(List<VODMovie> results) {
			
			if(results != null){
				
				for(VODMovie vodAqMovie : results) {
					for(Owner owner : mOwenrsList) {
						// Uses the same owner filter as the rentals step: matching owner id and
						// bit 4 of the owner flag clear.
						if( ((owner.getFlag() & 4L) == 0L) && owner.getId().equals(vodAqMovie.getOwnerId()) ){
							
							for(VODMovie rental : mRentalContent){
								if(vodAqMovie.getId().equals(rental.getId())){
									vodAqMovie.setCanWatch(true);
								}
							}
							
							// Titles that are neither rented nor already watchable are dropped.
							// With rentals {A, B} and stop-marker movies {A, C}, only A is added,
							// unless C already reports canWatch.
							if(vodAqMovie.canWatch())
								mVodContent.add(vodAqMovie);
						}
					}
				}
				
				// Sorting runs once, after all additions, and only then is the adapter told the
				// list changed.
				sortVod(mVodContent);
				
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onCompleted(Object results) {
			
		}
	};
	
	/**
	 * Sorts in place by descending stop-marker date. For dates 100 and 200, compare(100, 200)
	 * returns 1, so the 200 entry comes first. Every stop-marker date must be non-null, since
	 * longValue is called on it.
	 */
	private void sortVod(List<VODMovie> mVodContent) {
		Collections.sort(mVodContent, new Comparator<VODMovie>() {

			@Override
			public int compare(VODMovie lhs, VODMovie rhs) {

				return lhs.getmStopMarkerDate().longValue() < rhs.getmStopMarkerDate().longValue() ? 1 : (lhs.getmStopMarkerDate().longValue() == rhs.getmStopMarkerDate().longValue() ? 0 : -1);
			}
		});
	}
	

	@Override
	public void onClick(String vodId, String broadcasterId) {
		
		// On tablets the landing page replaces this screen, because the host activity is finished
		// right after the start. On phones the details screen opens on top, and back returns here.
		if(UIHelper.isTablet(getActivity())){
			Intent intent = new Intent(getActivity(), VodLandingPageActivity.class);
			intent.putExtra("vodId", vodId);
			intent.putExtra("ownerId", broadcasterId);
			intent.putExtra("contentType", 1L);
			startActivity(intent);
			getActivity().finish();
		} else {
			Intent i = new Intent(getActivity(), VodDetailsActivity2.class);
			i.putExtra(VodDetailsActivity2.VOD_ID, vodId);
			i.putExtra(VodDetailsActivity2.OWNER_ID, broadcasterId);
			i.putExtra("contentType", 1L);
			startActivity(i);
		}
	}
	
}
