/*
 * Fills the tablet program-details pane for the program the superclass loads, and shows related
 * episodes in a horizontal list. onActivityCreated asks for the program from the database.
 * updateView then sets the title, date, time, genre, description and cover before requesting
 * episodes, and their completion refreshes the list. The episodes adapter shares the superclass's
 * recommended list and channel-icon map, so changes reach it by notifying the adapter rather than
 * by handing it new data.
 */
package tv.norvator.app.fragments.tablet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;


import java.sql.Date;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.EpisodesAdapter;
import tv.norvator.app.fragments.AbstractProgramDetailsFragment;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.Program;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.views.HorizontalListView;

public class ProgramDetailsFragment extends AbstractProgramDetailsFragment {

    private ImageView mProgramPreview;
    private ImageView mImageChannel;
    private TextView mProgramTitle;
    private TextView mProgramDate;
    private TextView mProgramTime;
    private TextView mProgramGenre;
    private TextView mProgramDescription;
    private EpisodesAdapter mEpisodesAdapter;
    private HorizontalListView mEpisodesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's returned view is discarded; this layout supplies the views, including
        // the inherited mRelatedLayout and mProgressView fields.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.tv_guide_program_details_fragment_norvator, container, false);
        
        mRelatedLayout = view.findViewById(R.id.relatedLayout);
        mImageChannel = (ImageView) view.findViewById(R.id.imageChannel);
        mProgramPreview = (ImageView) view.findViewById(R.id.imageProgramPreview);
        mProgramTitle = (TextView) view.findViewById(R.id.textProgramTitle);
        mProgramDate = (TextView) view.findViewById(R.id.textProgramDate);
        mProgramTime = (TextView) view.findViewById(R.id.textProgramTime);
        mProgramGenre = (TextView) view.findViewById(R.id.textProgramGenre);
        mProgramDescription = (TextView) view.findViewById(R.id.textProgramDescription);
        mProgressView = view.findViewById(R.id.progressBar);
        
        mEpisodesList = (HorizontalListView) view.findViewById(R.id.episodesListView);
        
        mEpisodesAdapter = new EpisodesAdapter(getSherlockActivity(), mRecommendedElements, mAQ, mChannelsIcon);
        mEpisodesList.setAdapter(mEpisodesAdapter);
        
        mEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                // Reloads this pane for the tapped episode, identified by its channel name and
                // start time, with null as the first argument.
                Program p = mRecommendedElements.get(position);
                setProgramData(null, p.getChannelName(), p.getStartTime()); 
                
            }
        });
        
        setEllipsizableTextView(mProgramDescription);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getProgramFromDB();
    }

    @Override
    protected void updateView() {

        mProgramTitle.setText(mProgram.getTitle());
        
        // Date and time are shown only for a program with a non-empty title; otherwise both are
        // cleared so values from an earlier program don't remain.
        if (mProgram.getTitle() != null && mProgram.getTitle().length() != 0) {
        	mProgramDate.setText(mDateFormat.format(new java.sql.Date(mProgram.getStartTime())));
        	mProgramTime.setText(mTimeFormat.format(new java.sql.Date(mProgram.getStartTime())) + " - " + mTimeFormat.format(new java.sql.Date(mProgram.getEndTime())));
        } else {
        	mProgramDate.setText("");
        	mProgramTime.setText("");
        }

        mProgramGenre.setText(mProgram.getGenre());
        mProgramDescription.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));
        
        // Setting the default first keeps the previous program's cover from showing while the new
        // one is requested.
        mProgramPreview.setImageResource(R.drawable.default_watchtv_img200x120);
		mAQ.id(mProgramPreview).image(WebServiceRequest.baseUrl + mProgram.getCover(), true, true, 200, R.drawable.default_watchtv_img200x120, null, -1);

		loadEpisodes(mProgram.getLocId(), this);
        
    }
    

	@Override
	protected void onBitmapLoaded(Bitmap bitmap, String url) {
		
		// Only a bitmap whose URL equals the current program's channel icon URL goes into the
		// channel image.
		if (url != null && mProgram != null && url.equals(Utils.getUrlToImageForChannel(mProgram.getChannelName()))) {
			mImageChannel.setImageBitmap(bitmap);
		}
		
        // Each URL is stored once in the shared icon map, and the episodes adapter is refreshed
        // only when a URL arrives for the first time.
        if (!mChannelsIcon.containsKey(url)){
			mChannelsIcon.put(url, bitmap);
			mEpisodesAdapter.notifyDataSetChanged();
        }
	}
	
	@Override
	public void onCompleted(List<Program> results) {
	    super.onCompleted(results);
	    mEpisodesAdapter.notifyDataSetChanged();
	}
}
