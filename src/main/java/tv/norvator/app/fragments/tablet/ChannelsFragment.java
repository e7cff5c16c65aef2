/*
 * Lists TV-guide channels on the tablet and drives the programs pane of the hosting
 * TvGuideActivity from the chosen channel. A tap highlights the row and passes its stationId to
 * the activity. A long press highlights it and opens the action items, and the next touch scroll
 * ends that action mode and clears the highlight. The channel spinner picks the query filter in
 * onCreateLoader. onLoadFinished may narrow the result by genre and requests images for visible
 * rows; on the first non-empty load it also auto-taps a remembered channel or the first one.
 */
package tv.norvator.app.fragments.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Date;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.adapters.tablet.ChannelsAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.fragments.AbstractChannelsFragment;
import tv.norvator.app.misc.FilterCursorWrapper;
import tv.norvator.app.misc.Utils;

public class ChannelsFragment extends AbstractChannelsFragment {

    /**
     * Read only during the first non-empty load, so setting it afterwards does not change which
     * channel is auto-selected.
     */
    private String mChannelNameForPrograms;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view =  super.onCreateView(inflater, container, savedInstanceState);
		
		mChannelsAdapter = new ChannelsAdapter(getSherlockActivity(), null, true, mImagesModel);
		mChannelsList.setAdapter(mChannelsAdapter);
		mChannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    mChannelsAdapter.setSelectedPosition(position);
                mChannelsAdapter.notifyDataSetChanged();
                if(getSherlockActivity() instanceof TvGuideActivity){
					TvGuideActivity h = (TvGuideActivity) getSherlockActivity();
					Cursor c = mChannelsAdapter.getCursor();
					c.moveToPosition(position);
					// Read from the adapter's current cursor, so the position refers to the
					// genre-filtered rows when a filter is wrapped around it.
					String channelId = c.getString(c.getColumnIndex("stationId"));
					h.updateProgramsFragment(channelId);
				}
			}
		});
		mChannelsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    // Marks a pending highlight, so the next touch scroll knows to finish the action
			    // mode and clear it.
			    mShouldNotifyChannelAdapter = true;
			    mSelectedChannel = position;
			    mChannelsAdapter.setSelectedPosition(position);
			    mChannelsAdapter.notifyDataSetChanged();
				initActionItems();
				// mSelectedChannel holds the position only while initActionItems runs.
				mSelectedChannel = null;
				return true;
			}
		});
		mChannelsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    // Images are requested once scrolling settles rather than for every row passed
			    // during a fling.
			    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			        for (int i = view.getFirstVisiblePosition(); i < view.getLastVisiblePosition(); i++) {
                        
                        Cursor c = mChannelsAdapter.getCursor();
                        if(c.moveToPosition(i)){

                            String channelName = c.getString(c.getColumnIndex("channelName"));
                            runServiceToLoadChannelImage(channelName);
                            c.moveToNext();
                        }
                    }
			    }else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			        // The flag is cleared here, so each long press is undone by at most one touch
			        // scroll.
			        if(mShouldNotifyChannelAdapter){
			            mActionMode.finish();
			            mChannelsAdapter.setSelectedPosition(null);
			            mChannelsAdapter.notifyDataSetChanged();
			            mShouldNotifyChannelAdapter = false;
			        }
			    }
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d("Samos","onScroll");
			}
		});

		return view;
	}
	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String[] projection = new String[0];
		String selection = null;
		String[] selectionArgs = null;
		
		// Here we have to get the desired cursor from channels
		if (mSpinnerChannel.getSelectedItem().toString().equals(getString(R.string.favorites))) { 
			selection = "channelFavourite = ?";
			selectionArgs = new String[] { "1" };
		} else if (mSpinnerChannel.getSelectedItem().toString().equals(getString(R.string.webcam))) {
			selection = "flags & ? != 0";
			selectionArgs = new String[] { "128" };
		} else if (mSpinnerChannel.getSelectedItem().toString().equals(getString(R.string.radio))) {
			selection = "flags & ? != 0";
			selectionArgs = new String[] { "16" };
		} else if (mSpinnerChannel.getSelectedItem().toString().equals(getString(R.string.all))) {
			selection = "flags & ? == 0 AND flags & ? == 0";
			selectionArgs = new String[] { "16", "128" };
		}
		
		CursorLoader cursorLoader = new CursorLoader(getSherlockActivity(), EpgDataAccess.CONTENT_CHANNELS_URI, projection, selection, selectionArgs, null);
		return cursorLoader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int filterGenre = mChannelsAdapter.getFilterGenre();
		// A genre filter applies only when a genre index of 0 or more is set and per-genre lists
		// exist; the list at that index builds the map FilterCursorWrapper uses to choose rows.
		if(filterGenre >= 0 && mChannelsAdapter.getSuperGenrePrograms() != null) {
			Cursor c = new FilterCursorWrapper(cursor, FilterCursorWrapper.createFilterMap(cursor, (ArrayList) mChannelsAdapter.getSuperGenrePrograms().get(filterGenre)));
			Log.d(getClass().getSimpleName(), "Items in grid: " + c.getCount());
			mChannelsAdapter.swapCursor(c);
		} else
			mChannelsAdapter.swapCursor(cursor);
		
		// If the first result is empty, the flag stays false and the next load tries again.
		if (!mIsFirstChannelsLoaded) {
			// load icons for first 10 visible channels
			if(cursor.moveToFirst()){
				View emptyView = mRoot.findViewById(android.R.id.empty);
				mChannelsList.setEmptyView(emptyView);
				// Uses the unfiltered loader cursor, for up to ten rows or until it runs out; six
				// rows give six requests.
				for (int i = 0; i < 10; i++) {
					String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
					runServiceToLoadChannelImage(channelName);
					if(!cursor.moveToNext()){
						break;
					}
				}

				mIsFirstChannelsLoaded = true;

				// performItemClick runs the click listener above, so the activity loads programs
				// for that channel; a remembered name not found in the adapter falls back to row
				// 0.
				if (mChannelsAdapter.getCount() > 0 && mChannelNameForPrograms != null){
				    int position = mChannelsAdapter.getPositionForChannel(mChannelNameForPrograms);
				    if (position < 0) {
				        position = 0;
				    }
				    mChannelsList.performItemClick(mChannelsList, position, 0);
				    mChannelsList.setSelection(position);
				} else if (mChannelsAdapter.getCount()>0) {
				    mChannelsList.performItemClick(mChannelsList, 0, 0);
				}
			}
		}
		
		// Runs on every load, requesting images for the rows now on screen through the adapter's
		// possibly filtered cursor.
		for (int i = mChannelsList.getFirstVisiblePosition(); i < mChannelsList.getLastVisiblePosition(); i++) {
			
			Cursor c = mChannelsAdapter.getCursor();
			if(c.moveToPosition(i)){
				String channelName = c.getString(c.getColumnIndex("channelName"));
				runServiceToLoadChannelImage(channelName);
				c.moveToNext();
			}
			
		}
	}

	@Override
	protected void onSpinnerDateItemSelected(Date date) {
		if(getSherlockActivity() instanceof TvGuideActivity){ 
			TvGuideActivity h = (TvGuideActivity) getSherlockActivity();
			Long startTime = Utils.getStartTimeForProgramList(date.getTime());
			// The window is 86,400,000 ms (24 hours) from the computed start, e.g. start 1,000
			// gives end 86,401,000.
			Long endTime = startTime + 86400000L;
			h.updateProgramsFragment(startTime, endTime);
		}
	}

	@Override
	protected void onSpinnerChannelItemSelected(String data) {
		getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, ChannelsFragment.this);
	}

	@Override
	protected void onSpinnerTimeItemSelected(String data) {
		if(getSherlockActivity() instanceof TvGuideActivity){ 
			TvGuideActivity h = (TvGuideActivity) getSherlockActivity();
			if(data.equals(getString(R.string.tonight))){
				h.setScrollToTonight(true);
			}else{
				h.setScrollToTonight(false);
			}
		}
	}
	
	public void setChannelNameForPrograms(String name) {
	    mChannelNameForPrograms = name;
	}
	
}
