/*
 * Builds the tablet detail pane for a programme that is over, using
 * AbstractReplayProgramDetailsFragment's shared state, and shows the other broadcasts of its title
 * in a HorizontalListView. updateView fills the texts and starts loadEpisodes by title.
 * onResultsLoaded refreshes the strip, and onBitmapLoaded sets the channel image and fills the
 * icon map the strip's adapter reads. The strip has no header, so positions index the searched
 * elements directly, and onResultsLoaded here leaves the related section's visibility unchanged.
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

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.adapters.tablet.ReplayTvEpisodesAdapter;
import tv.norvator.app.fragments.AbstractReplayProgramDetailsFragment;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.SearchElement;
import tv.norvator.app.views.HorizontalListView;

/**
 * Tablet detail pane of a programme that is over, with a horizontal strip of the other broadcasts of its title.
 * "Play" and a broadcast that is over start its replay stream; a broadcast still to come opens in the pane.
 */
public class ReplayProgramDetailsFragment extends AbstractReplayProgramDetailsFragment {

    private ImageView mImageChannel;
    private TextView mProgramTitle;
    private TextView mProgramDate;
    private TextView mProgramTime;
    private TextView mProgramGenre;
    private TextView mProgramDescription;
    private ReplayTvEpisodesAdapter mEpisodesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is ignored; the inflated tablet layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.tv_guide_program_details_fragment_norvator, container, false);

        mRelatedLayout = view.findViewById(R.id.relatedLayout);
        mImageChannel = (ImageView) view.findViewById(R.id.imageChannel);
        mProgramTitle = (TextView) view.findViewById(R.id.textProgramTitle);
        mProgramDate = (TextView) view.findViewById(R.id.textProgramDate);
        mProgramTime = (TextView) view.findViewById(R.id.textProgramTime);
        mProgramGenre = (TextView) view.findViewById(R.id.textProgramGenre);
        mProgramDescription = (TextView) view.findViewById(R.id.textProgramDescription);
        // mRelatedLayout and mProgressView are inherited fields, assigned from this layout.
        mProgressView = view.findViewById(R.id.progressBar);

        HorizontalListView episodes = (HorizontalListView) view.findViewById(R.id.episodesListView);
        // Given the searched elements and icon map that are filled before notifyDataSetChanged is
        // called in the callbacks below.
        mEpisodesAdapter = new ReplayTvEpisodesAdapter(getSherlockActivity(), mSearchedElements, mAQ, mChannelsIcon);
        episodes.setAdapter(mEpisodesAdapter);
        episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip has no header row, so the position is the index itself.
                SearchElement e = mSearchedElements.get(position);
                // A REPLAY_TV result starts the replay stream; other results are shown in the pane
                // only when the host is a TvGuideActivity, and in any other host the tap does
                // nothing.
                if (e.getResultType() == SearchElement.REPLAY_TV) {
                    runPlayer(e.getProgramId());
                } else if (getSherlockActivity() instanceof TvGuideActivity) {
                    ((TvGuideActivity) getSherlockActivity()).showProgramDetail(e.getProgramId(), null, -1);
                }
            }
        });

        setEllipsizableTextView(mProgramDescription);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    protected void updateView() {
        // The title goes to its own text view in the pane, and the action bar is left unchanged.
        mProgramTitle.setText(mProgram.getTitle());
        mProgramDate.setText(mDateFormat.format(mProgram.getStartTime()));
        mProgramTime.setText(mTimeFormat.format(mProgram.getStartTime()) + " - " + mTimeFormat.format(mProgram.getEndTime()));
        mProgramGenre.setText(mProgram.getGenre());
        mProgramDescription.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));
        // Episodes are searched by title, so a missing title means no search is started.
        if (mProgram.getTitle() != null) {
            loadEpisodes(mProgram.getTitle());
        }
    }

    @Override
    protected void onResultsLoaded() {
        super.onResultsLoaded();
        // Redraws the strip from the searched elements the parent has just filled.
        mEpisodesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap, String url) {
        // The pane's channel image changes only for the programme's own channel URL.
        if (url.equals(Utils.getUrlToImageForChannel(mProgram.getChannelName()))) {
            mImageChannel.setImageBitmap(bitmap);
        }
        // Each icon URL is cached and the strip notified only once, so repeated deliveries of the
        // same bitmap do not trigger redraws.
        if (!mChannelsIcon.containsKey(url)) {
            mChannelsIcon.put(url, bitmap);
            mEpisodesAdapter.notifyDataSetChanged();
        }
    }
}
