/*
 * Shows a phone list of channels for a chosen date and turns taps on its rows into navigation or
 * playback. onCreateView attaches a ChannelsAdapter and registers this fragment as the adapter's
 * click and program-finish listener, so row callbacks land in the methods below. Each callback
 * reads the adapter's cursor at the tapped position and hands columns such as stationId,
 * channelName, locId or _id to another screen or to playback. When scrolling stops, the visible
 * rows start image loads and one program query for channels that have no title; any spinner change
 * restarts loader 0 to rebuild the list.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.adapters.smartphone.ChannelsAdapter;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.fragments.AbstractChannelsFragment;
import tv.norvator.app.listeners.ProgramFinishListener;
import app.norvator.tv.online.listeners.TVGuideChannelClickListener;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.statistics.LiveDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class ChannelsFragment extends AbstractChannelsFragment implements TVGuideChannelClickListener, ProgramFinishListener{    
        
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
                
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        mChannelsAdapter = new ChannelsAdapter(getSherlockActivity(), null, true, mImagesModel);                
        mChannelsList.setAdapter(mChannelsAdapter);  
        
        ((ChannelsAdapter)mChannelsAdapter).setClickListener(this);
        ((ChannelsAdapter)mChannelsAdapter).setProgramFinishListener(this);

        mChannelsList.setOnScrollListener(new AbsListView.OnScrollListener() {          
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work runs only once the list comes to rest, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    List<String> channelsId = new LinkedList<String>();
                    // Visits from the first visible position up to but not including the last;
                    // with positions 3 to 7 on screen, rows 3, 4, 5 and 6 are read.
                    for (int i = view.getFirstVisiblePosition(); i < view.getLastVisiblePosition(); i++) {                        
                        Cursor c = mChannelsAdapter.getCursor();
                        // Positions the cursor cannot reach are skipped instead of being read.
                        if (c.moveToPosition(i)) {
                            String channelName = c.getString(c.getColumnIndex("channelName"));
                            String channelId = c.getString(c.getColumnIndex("stationId"));
                            String programTitle = c.getString(c.getColumnIndex("title"));
                            String programCover = c.getString(c.getColumnIndex("cover"));
                            // A null title marks a channel row with no program data, so its
                            // station id is collected for a single batched query after the loop.
                            if (programTitle == null) {
                                channelsId.add(channelId);
                            }
                            // Images are requested for every visited row, whether or not it has a
                            // title.
                            runServiceToLoadChannelImage(channelName);
                            runServiceToLoadImage(programCover);
                            c.moveToNext();
                        }
                    }
                    if (channelsId.size() > 0) {
                        // The window starts at the date picked in the date spinner and spans 24 *
                        // 3600 * 1000 = 86,400,000 ms, which still fits in int before it is added
                        // to the long.
                        long startTime = ((Date)mSpinnerDate.getSelectedItem()).getTime();
                        long endTime = startTime + 24 * 3600 * 1000; // one full day
                        String[] channels = new String[channelsId.size()];
                        channelsId.toArray(channels);
                        Cursor c = EpgProviderHelper.getPrograms(getSherlockActivity(), channels, startTime, endTime);
                        // The returned cursor is closed without being read.
                        c.close();
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // A touch scroll after a long-press ends the action mode and clears the
                    // highlighted row; resetting the flag keeps this to one run per selection.
                    if (mShouldNotifyChannelAdapter) {
                        mActionMode.finish();
                        mChannelsAdapter.setSelectedPosition(null);
                        mChannelsAdapter.notifyDataSetChanged();
                        mShouldNotifyChannelAdapter = false;
                    }                
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {                            
            }
        });
                        
        return view;        
    }
    
    @Override
    public void onChannelClick(View view, int position) {        
        Cursor c = mChannelsAdapter.getCursor();
        // The empty defaults remain when the position is outside the cursor, so ProgramsActivity
        // still starts, just without a channel.
        String channelId = "";
        String channelName = "";
        if (c.moveToPosition(position)) {
            channelId = c.getString(c.getColumnIndex("stationId"));
            channelName = c.getString(c.getColumnIndex("channelName"));            
        }
        
        Intent i = new Intent(getSherlockActivity(), ProgramsActivity.class);
        i.putExtra("channelId", channelId);
        i.putExtra("channelName", channelName);
        // The date goes as epoch milliseconds of the spinner's current selection, matching the
        // scroll query's start.
        i.putExtra("date", ((Date) mSpinnerDate.getSelectedItem()).getTime());
        startActivity(i);        
    }
    
    @Override
    public void onProgramClick(View view, int position) {        
        Cursor c = mChannelsAdapter.getCursor();
        // locId stays empty if the row cannot be reached, and the details screen is opened with it
        // anyway.
        String locId = "";
        if (c.moveToPosition(position)) {
            locId = c.getString(c.getColumnIndex("locId"));
        }
        
        Intent i = new Intent(getSherlockActivity(), ProgramDetailsActivity.class);
        i.putExtra("locId", locId);
        startActivity(i);        
    }
    
    @Override
    public void onStreamClick(View view, int position) {
        Log.d(getClass().getSimpleName(), "Stream clicked on position " + position);
                
        Cursor c = mChannelsAdapter.getCursor();
        c.moveToPosition(position);
        // The row's _id is sent as the play extra, and stationId is read as a long for the channel
        // id extra.
        String chId = c.getString(c.getColumnIndex("_id"));
        
        Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
        i.putExtra("tr.ixvoza.app.playback.INTENT_ACTION_PLAY", chId);
        i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", c.getLong(c.getColumnIndex("stationId")));
        IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
        
        // The statistics event records the row's program title with the source label channelList.
        StatisticsManager.getInstance(getActivity()).publishEvent(new LiveDictionary(c.getString(c.getColumnIndex("title")), "channelList"));
    }

    
    @Override
    public void onLongClick(View view, int position) {    
        // Arms the touch-scroll branch of the scroll listener to undo this selection later.
        mShouldNotifyChannelAdapter = true;
        mSelectedChannel = position;                
        mChannelsAdapter.setSelectedPosition(position);
        mChannelsAdapter.notifyDataSetChanged();
        
        initActionItems();
        // mSelectedChannel holds the position only while initActionItems runs and is cleared right
        // after.
        mSelectedChannel = null;  
    }
    
    @Override
    public void onProgramFinished(long channelId, String locId) {
        // Only a finish that names a program refreshes the list; a null locId leaves it unchanged.
        if (locId != null) {
            updateListView();
        }        
    }

    @Override
    protected void onSpinnerDateItemSelected(Date date) {           
        // All three spinner handlers restart the same loader id 0 with this fragment as callbacks,
        // so any filter change reloads the whole list.
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);        
    }

    @Override
    protected void onSpinnerChannelItemSelected(String data) {         
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);        
    }

    @Override
    protected void onSpinnerTimeItemSelected(String data) {         
        getSherlockActivity().getSupportLoaderManager().restartLoader(0, null, this);
    }
}
