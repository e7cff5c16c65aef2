/*
 * Smartphone program details screen: a details header above a list of related programs. The header
 * views are inflated separately and attached as the list's non-selectable header, so the whole
 * screen scrolls as one list. updateView fills the header from the current program and channel and
 * passes this fragment to loadEpisodes as listener. onCompleted, which receives a program list,
 * looks up each program's channel name and flags by station id before refreshing the list. Tapping
 * a list row loads that program into the same screen.
 */
package app.norvator.tv.online.fragments.smartphone;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.smartphone.EpisodesAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.TextViewHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.fragments.AbstractProgramDetailsFragment;

import java.util.List;

public class ProgramDetailsFragment extends AbstractProgramDetailsFragment {

	private View mRootView;
	private View mDetailsPart;

	private TextView mChannelName;
	private TextView mProgramDate;
	private TextView mProgramTime;
	private TextView mProgramGenre;
	private CookieNetworkImageView mThumbnail;
	private CookieNetworkImageView mChannelIcon;
	private TextView mProgramDesc;
	private TextView mChildProtection;
	private ListView mEpisodesList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState)
	{
		// The view returned by the superclass is discarded; this fragment's own layout is returned
		// instead.
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.tv_guide_program_details_fragment_s, container, false);
		// Inflated with no parent so it can be added as a list header later. With a null parent,
		// the layout params of the XML root are not applied.
		mDetailsPart =  View.inflate(getActivity(), R.layout.program_details_part_view_s, null);

		mRelatedLayout = mDetailsPart.findViewById(R.id.relatedLayout);
		mThumbnail = (CookieNetworkImageView)mDetailsPart.findViewById(R.id.imageThumb);
		mChannelIcon = (CookieNetworkImageView)mDetailsPart.findViewById(R.id.imageChannel);
		mChannelName = (TextView)mDetailsPart.findViewById(R.id.textChannelName);
		mProgramDate = (TextView)mDetailsPart.findViewById(R.id.textProgramDate);
		mProgramTime = (TextView)mDetailsPart.findViewById(R.id.textProgramTime);
		mProgramGenre = (TextView)mDetailsPart.findViewById(R.id.textProgramGenre);
		mProgramDesc = (TextView)mDetailsPart.findViewById(R.id.textProgramDescription);
		mChildProtection = (TextView)mDetailsPart.findViewById(R.id.textProgramChildProtection);
		mEpisodesList = (ListView)mRootView.findViewById(R.id.episodesListView);

		// The child protection text starts hidden; updateView fills it through setTextIfGone.
		mChildProtection.setVisibility(View.GONE);
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mEpisodesAdapter = new EpisodesAdapter(getActivity(), mRecommendedElements);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions. isSelectable false keeps it from acting as a selectable row.
		mEpisodesList.addHeaderView(mDetailsPart, null, false);
		mEpisodesList.setAdapter(mEpisodesAdapter);
		mEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				// Position 0 is the details header
				if(position != 0){
					
					// Adapter rows are offset by the header, so list position 3 maps to
					// mRecommendedElements index 2.
					Program p = mRecommendedElements.get(position-1);
					
					setIsRecording(false);
					setProgramData(p.getLocId(), p.getChannelName(), p.getStartTime());
				}
					
			}
		});
		setEllipsizableTextView(mProgramDesc);

		setHasOptionsMenu(true);
	}

	@Override
	protected void updateView() 
	{
		Log.d(getClass().getSimpleName(), "Program title: " + mProgram.getTitle());
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mProgram.getTitle());
		mChannelName.setText(mProgram.getChannelName());
		// Date and time are blanked when the title is null or empty. Otherwise the date comes from
		// the start time, and the time line reads start, a dash, then end.
		if (mProgram.getTitle() == null || mProgram.getTitle().length() == 0) {
			mProgramDate.setText("");
			mProgramTime.setText("");
		}
		else {
			mProgramDate.setText(mDateFormat.format(mProgram.getStartTime()));
			mProgramTime.setText(mTimeFormat.format(mProgram.getStartTime()) + " - " + 
					mTimeFormat.format(mProgram.getEndTime()));
		}
		mProgramGenre.setText(mProgram.getGenres());
		mProgramDesc.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));

		// Channel flags are narrowed to int for the adult check. The result picks both the
		// placeholder image and the URL the thumbnail is loaded from.
		boolean isAdult = Channel.isChannelAdult((int) mChannel.getFlags());
		final int resIdAdultOrWatchTv = ImageArtHelper.resIdAdultOrWatchTv(isAdult);
		String url = BaseUrlHelper.getBaseUrl(mApplicationContext) + mProgram.getCover();
        url = ImageArtHelper.urlIsAdult(isAdult, url);
		// The same resource is shown while loading and on error.
		mImageLoadHelper.image(mThumbnail).url(url)
                .defaultResId(resIdAdultOrWatchTv)
                .errorResId(resIdAdultOrWatchTv).load(mApplicationContext);

		if (ProgramUtils.isPlayingAt(mProgram.getStartTime(), mProgram.getEndTime(), System.currentTimeMillis()) == 0) {
		}
		
		loadEpisodes(mProgram.getLocId(), this);

		String channelIconUrl = Utils.getUrlToImageForChannel(mApplicationContext, mChannel.getName());
		mImageLoadHelper.image(mChannelIcon).url(channelIconUrl).load(mApplicationContext);

		// The label is the child protection string followed directly by the minimum age, with
		// nothing added between them.
		TextViewHelper.setTextIfGone(mChildProtection, getString(R.string.child_protection) + mProgram.getMinAge(), false);
	}
	
	@Override
	public void onCompleted(final List<Program> programs) {
		super.onCompleted(programs);
		
		// programs must not be null. Channels are fetched only when there is at least one program,
		// so an empty result makes no request.
		if(programs.size() > 0)
		EpgAqDataAccess.getChannelsList(getActivity(), new AQueryOnCompleteListener<Channel>() {
			
			@Override
			public void onCompleted(List<Channel> channels) {
				
				for(Program pr : programs){
					
					// The station id is derived from the program's locId and compared with each
					// channel's station id after it passes through stationIdFromLangStationId. If
					// several channels match, the name and flags of the last match remain.
					long stationId = Program.crackLocIdForStationId(pr.getLocId());
					
					for(Channel ch : channels){
						
						if (Utils.stationIdFromLangStationId(ch.getStationId()) == stationId){
							
							pr.setChannelName(ch.getName());
							pr.setFlag((int)ch.getFlags());
						}
					}
				}
				
				// Notified once, after every program in the result has been checked against all
				// channels.
				mEpisodesAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCompleted(Object results) {
				
			}
		});
	}
}
