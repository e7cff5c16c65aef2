/*
 * Phone screen with one program's details placed above a list of related programs. onCreateView
 * inflates a details view and adds it as a non-selectable header of the episodes ListView, whose
 * EpisodesAdapter is given mRecommendedElements and the mChannelsIcon bitmap map.
 * onActivityCreated calls getProgramFromDB; updateView then fills the header from mProgram and
 * asks for episodes by its locId, and onCompleted and onBitmapLoaded refresh the list as results
 * or images arrive. Tapping a related row reloads the details for that row's channel and start
 * time.
 */
package tv.norvator.app.fragments.smartphone;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.EpisodesAdapter;
import tv.norvator.app.fragments.AbstractProgramDetailsFragment;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;

public class ProgramDetailsFragment extends AbstractProgramDetailsFragment {
    
    private ListView        mEpisodesList;
    private EpisodesAdapter mEpisodesAdapter;
    
    private TextView        mProgramDesc;
    private View            mDetailsPart;
    private ImageView       mThumbnail;
    private ImageView       mChannelIcon;
    private TextView        mChannelName;
    private TextView        mProgramDate;
    private TextView        mProgramTime;
    private TextView        mProgramGenre;
    private View            mRootView;                
        
    /**
     * Lets the action bar title be set once, from the first program shown, and left as is when
     * updateView runs again after a related row is tapped.
     */
    private boolean         mIsActionBarTitleSeted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // The view the base returns is dropped; this fragment returns its own inflated root.
        super.onCreateView(inflater, container, savedInstanceState);  
        
        mRootView = inflater.inflate(R.layout.tv_guide_program_details_fragment_s, container, false);
        
        // Inflated without a parent so it can be added to the list as a header below.
        mDetailsPart = View.inflate(getSherlockActivity(), R.layout.program_details_part_view_s, null);
                
        mRelatedLayout = mDetailsPart.findViewById(R.id.relatedLayout);        
        mThumbnail = (ImageView) mDetailsPart.findViewById(R.id.imageThumb);
        mChannelIcon = (ImageView) mDetailsPart.findViewById(R.id.imageChannel);
        mChannelName = (TextView) mDetailsPart.findViewById(R.id.textChannelName);
        mProgramDate = (TextView) mDetailsPart.findViewById(R.id.textProgramDate);
        mProgramTime = (TextView) mDetailsPart.findViewById(R.id.textProgramTime);
        mProgramGenre = (TextView) mDetailsPart.findViewById(R.id.textProgramGenre);
        mProgramDesc = (TextView) mDetailsPart.findViewById(R.id.textProgramDescription);
        // mRelatedLayout and mProgressView are fields this fragment does not declare; they are
        // pointed into the header view here.
        mProgressView = mDetailsPart.findViewById(R.id.progressBar);
                
        mEpisodesList = (ListView) mRootView.findViewById(R.id.episodesListView);
        mEpisodesAdapter = new EpisodesAdapter(getSherlockActivity(), mRecommendedElements, mAQ, mChannelsIcon);
                
        // Passing false makes the header unselectable; it still takes position 0 in click
        // callbacks.
        mEpisodesList.addHeaderView(mDetailsPart, null, false);
        mEpisodesList.setAdapter(mEpisodesAdapter);        
        mEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                // position 0 is the details header
                if (position == 0) return;
                // With the header at position 0, tapping list position 3 reads index 2 of
                // mRecommendedElements.
                Program p = mRecommendedElements.get(position - 1);
                // Only the row's channel name and start time are passed, with null as the first
                // argument.
                setProgramData(null, p.getChannelName(), p.getStartTime());
            }
        });
         
        setEllipsizableTextView(mProgramDesc);
        
        setHasOptionsMenu(true);
        return mRootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {                
        super.onActivityCreated(savedInstanceState);      
                
        getProgramFromDB();        
    }
    
    @Override
    protected void updateView() {
        
        if (!mIsActionBarTitleSeted) {
            
            Log.d(getClass().getSimpleName(), "Program title: " + mProgram.getTitle());
            getSherlockActivity().getSupportActionBar().setTitle(mProgram.getTitle());            
            mIsActionBarTitleSeted = true;
        }
                    
        mChannelName.setText(mProgram.getChannelName());                        
        // A program with a null or empty title shows blank date and time instead of its start and
        // end.
        if (mProgram.getTitle() == null || mProgram.getTitle().length() == 0) {
            mProgramDate.setText("");
            mProgramTime.setText("");            
        } else {
            mProgramDate.setText(mDateFormat.format(mProgram.getStartTime()));        
            mProgramTime.setText(mTimeFormat.format(mProgram.getStartTime()) + " - " + mTimeFormat.format(mProgram.getEndTime()));
        }
        
        mProgramGenre.setText(mProgram.getGenre());
        mProgramDesc.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));                
        
        // The thumbnail URL is WebServiceRequest.baseUrl followed by the cover path, the same
        // string onBitmapLoaded compares against.
        mAQ.id(mThumbnail).image(WebServiceRequest.baseUrl + mProgram.getCover(), true, true,
                200, R.drawable.default_watchtv_img200x120, null, -1);
        
        // Passing this as the callback routes the loaded episodes to onCompleted.
        loadEpisodes(mProgram.getLocId(), this);
    }
    
    @Override
    protected void onBitmapLoaded(Bitmap bmp, String url) {
        if (bmp != null) {            
            // Incoming bitmaps are matched by URL: the channel icon URL built from the channel
            // name, or baseUrl plus the cover path.
            String channelIconUrl = Utils.getUrlToImageForChannel(mProgram.getChannelName());
            if (url.equals(channelIconUrl)) {
                mChannelIcon.setImageBitmap(bmp);                
            } else if (url.equals(WebServiceRequest.baseUrl + mProgram.getCover())) {                                        
                mThumbnail.setImageBitmap(bmp);                                           
            }
                        
            // Each URL is stored once; only a new entry refreshes the adapter, so a repeated load
            // of the same image does not redraw the list.
            if (!mChannelsIcon.containsKey(url)) {            
                mChannelsIcon.put(url, bmp);
                mEpisodesAdapter.notifyDataSetChanged();                
            }
        }        
    }
    
    @Override
    public void onCompleted(List<Program> results) {
        // The base class handles the results first; the refresh then redraws the rows from the
        // list shared with the adapter.
        super.onCompleted(results);
        mEpisodesAdapter.notifyDataSetChanged();
    }        
}
