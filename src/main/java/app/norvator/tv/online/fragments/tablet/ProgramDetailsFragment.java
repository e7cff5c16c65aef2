/*
 * Tablet program detail pane: it binds the base class's current program and channel into text
 * fields and two network images, then loads related episodes into a horizontal list. updateView
 * fills the screen and starts loadEpisodes with this fragment as the listener, so onCompleted
 * receives the episodes. onCompleted then fetches the channel list to attach channel names and
 * flags to each episode before it shows the related section. Tapping an episode reloads this pane
 * with that episode's channel and start time.
 */
package app.norvator.tv.online.fragments.tablet;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.tablet.EpisodesAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.TextViewHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.fragments.AbstractProgramDetailsFragment;
import app.norvator.tv.online.views.HorizontalListView;

import java.sql.Date;
import java.util.List;

public class ProgramDetailsFragment extends AbstractProgramDetailsFragment {

	private TextView mProgramTitle;
	private TextView mProgramGenre;
	private TextView mProgramDescription;
	private TextView mChildProtection;
	private TextView mProgramDate;
	private TextView mProgramTime;
	private CookieNetworkImageView mImageChannel;
	private CookieNetworkImageView mProgramPreview;
	private HorizontalListView mEpisodesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view returned by super is discarded; the tablet layout inflated below is returned
		// instead.
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.tv_guide_program_details_fragment_t, container, false);
		mRelatedLayout = view.findViewById(R.id.relatedLayout);
		mImageChannel = (CookieNetworkImageView) view.findViewById(R.id.imageChannel);
		mProgramPreview = (CookieNetworkImageView) view.findViewById(R.id.imageProgramPreview);
		mProgramTitle = (TextView) view.findViewById(R.id.textProgramTitle);
		mProgramDate = (TextView) view.findViewById(R.id.textProgramDate);
		mProgramTime = (TextView) view.findViewById(R.id.textProgramTime);
		mProgramGenre = (TextView) view.findViewById(R.id.textProgramGenre);
		mProgramDescription = (TextView) view.findViewById(R.id.textProgramDescription);
		mChildProtection = (TextView) view.findViewById(R.id.textProgramChildProtection);
		mEpisodesList = (HorizontalListView) view.findViewById(R.id.episodesListView);
		// The child protection label starts hidden; updateView supplies its text later through
		// TextViewHelper.
		mChildProtection.setVisibility(View.GONE);
		return view;
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEpisodesAdapter = new EpisodesAdapter(getActivity(), mRecommendedElements);
		mEpisodesList.setAdapter(mEpisodesAdapter);

		mEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The index check keeps a tap beyond the current list from throwing. The recording
				// flag is cleared before the new program is requested.
				if (mRecommendedElements.size() > position) {
					Program p = mRecommendedElements.get(position);
					setIsRecording(false);
					setProgramData(null, p.getChannelName(), p.getStartTime());
				}
			}
		});

		setEllipsizableTextView(mProgramDescription);
		setHasOptionsMenu(true);
	}

	@Override
	protected void updateView() {
		mProgramTitle.setText(mProgram.getTitle());
		// Date and time lines are shown only for a program with a non-empty title. For a null or
		// empty title both lines are cleared.
		if (mProgram.getTitle() != null && mProgram.getTitle().length() != 0) {
			mProgramDate.setText(mDateFormat.format(new Date(mProgram.getStartTime())));
			mProgramTime.setText(mTimeFormat.format(new Date(mProgram.getStartTime())) + " - " + mTimeFormat.format(new Date(mProgram.getEndTime())));
		} else {
			mProgramDate.setText("");
			mProgramTime.setText("");
		}
		mProgramGenre.setText(mProgram.getGenres());
		mProgramDescription.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));
		// The cover URL is the base URL plus the program's cover path, then adjusted from the
		// channel flags when the channel is adult. The same fallback resource is used as both the
		// placeholder and the error image.
		String url = BaseUrlHelper.getBaseUrl(mApplicationContext) + mProgram.getCover();
		boolean isAdult = Channel.isChannelAdult((int) mChannel.getFlags());
		url = ImageArtHelper.urlIsAdult(isAdult, url);
		int resId = ImageArtHelper.resIdAdultOrWatchTv(isAdult);
		int defaultResId = resId;
		int errorResId = resId;
		mImageLoadHelper
				.image(mProgramPreview)
				.url(url)
				.defaultResId(defaultResId)
				.errorResId(errorResId)
				.load(mApplicationContext);

		// The channel logo is loaded without placeholder or error resources.
		String channelIconUrl = Utils.getUrlToImageForChannel(mApplicationContext, mChannel.getName());
		mImageLoadHelper
				.image(mImageChannel)
				.url(channelIconUrl)
				.load(mApplicationContext);


		TextViewHelper.setTextIfGone(mChildProtection, getString(R.string.child_protection) + mProgram.getMinAge(), false);
		loadEpisodes(mProgram.getLocId(), this);
	}

	@Override public void onCompleted(final List<Program> programs) {
		super.onCompleted(programs);
		// An empty result skips the channel lookup, so the related section is not made visible.
		if (programs.size() > 0) {
			EpgAqDataAccess.getChannelsList(getActivity(), new AQueryOnCompleteListener<Channel>() {
				@Override public void onCompleted(List<Channel> channels) {
					for (Program pr : programs) {
						// Each episode's station id is taken from its loc id and compared with
						// every channel's station id after Utils converts it. Each matching
						// channel overwrites the name and flags, so the last match in list order
						// wins. The nested loop costs programs times channels comparisons.
						long stationId = Program.crackLocIdForStationId(pr.getLocId());
						for (Channel ch : channels) {
							if (Utils.stationIdFromLangStationId(Long.valueOf(ch.getStationId())) == stationId) {
								pr.setChannelName(ch.getName());
								pr.setFlag((int) ch.getFlags());
							}
						}
					}
					// The adapter is refreshed only after all names are set, so rows are drawn
					// with their channel names.
					if (mRelatedLayout != null && mEpisodesAdapter != null) {
						mRelatedLayout.setVisibility(View.VISIBLE);
						mEpisodesAdapter.notifyDataSetChanged();
					}
				}

				// Results from the untyped overload are ignored.
				@Override public void onCompleted(Object results) {
				}
			});
		}
	}
}
