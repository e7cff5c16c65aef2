/*
 * Builds the phone layout for a programme that is over and fills it from state kept by
 * AbstractReplayProgramDetailsFragment: the programme, the searched elements list, the image
 * loader and the shared channel icon map. updateView fills the details and starts loadEpisodes
 * with the title. onResultsLoaded then shows or hides the related section and refreshes the list,
 * and onBitmapLoaded sets the programme's channel icon and caches icons for the episode rows. The
 * details block is a non-selectable list header, so list positions are one higher than indices
 * into the searched elements.
 */
package tv.norvator.app.fragments.smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.adapters.smartphone.ReplayTvEpisodesAdapter;
import tv.norvator.app.fragments.AbstractReplayProgramDetailsFragment;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.SearchElement;

/**
 * Smartphone details of a programme that is over: the phone details header above the other broadcasts of its
 * title. "Play" and a broadcast that is over start its replay stream; a broadcast still to come opens its details.
 */
public class ReplayProgramDetailsFragment extends AbstractReplayProgramDetailsFragment {

    private ReplayTvEpisodesAdapter mEpisodesAdapter;
    private TextView mChannelName;
    private TextView mProgramDate;
    private TextView mProgramTime;
    private TextView mProgramGenre;
    private TextView mProgramDesc;
    private ImageView mChannelIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is ignored; this class inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.tv_guide_program_details_fragment_s, container, false);
        // Inflated without a parent, because it becomes the list header below rather than a child
        // of the root layout.
        View details = View.inflate(getSherlockActivity(), R.layout.program_details_part_view_s, null);

        // Both fields are inherited; mRelatedLayout is shown or hidden in onResultsLoaded.
        mRelatedLayout = details.findViewById(R.id.relatedLayout);
        mProgressView = details.findViewById(R.id.progressBar);
        mChannelIcon = (ImageView) details.findViewById(R.id.imageChannel);
        mChannelName = (TextView) details.findViewById(R.id.textChannelName);
        mProgramDate = (TextView) details.findViewById(R.id.textProgramDate);
        mProgramTime = (TextView) details.findViewById(R.id.textProgramTime);
        mProgramGenre = (TextView) details.findViewById(R.id.textProgramGenre);
        mProgramDesc = (TextView) details.findViewById(R.id.textProgramDescription);

        ListView episodes = (ListView) root.findViewById(R.id.episodesListView);
        // Given the searched elements and icon map that onResultsLoaded and onBitmapLoaded update
        // before they notify it.
        mEpisodesAdapter = new ReplayTvEpisodesAdapter(getSherlockActivity(), mSearchedElements, mAQ, mChannelsIcon);
        // the header holds position 0
        episodes.addHeaderView(details, null, false);
        episodes.setAdapter(mEpisodesAdapter);
        episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtract one for the header: tapping the first broadcast gives position 1 and
                // index 0. The header is added as not selectable, so position 0 never reaches this
                // listener.
                SearchElement e = mSearchedElements.get(position - 1);
                // A REPLAY_TV result plays at once through runPlayer; every other result type
                // opens ProgramDetailsActivity for its programme id.
                if (e.getResultType() == SearchElement.REPLAY_TV) {
                    runPlayer(e.getProgramId());
                } else {
                    startActivity(new Intent(getSherlockActivity(), ProgramDetailsActivity.class)
                            .putExtra(ProgramDetailsActivity.LOC_ID, e.getProgramId()));
                }
            }
        });

        setEllipsizableTextView(mProgramDesc);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    protected void updateView() {
        // On the phone, the title goes to the action bar rather than to a text view.
        getSherlockActivity().getSupportActionBar().setTitle(mProgram.getTitle());
        mChannelName.setText(mProgram.getChannelName());
        mProgramDate.setText(mDateFormat.format(mProgram.getStartTime()));
        mProgramTime.setText(mTimeFormat.format(mProgram.getStartTime()) + " - " + mTimeFormat.format(mProgram.getEndTime()));
        mProgramGenre.setText(mProgram.getGenre());
        mProgramDesc.setText(Utils.getEllipsizedText(getActivity(), mProgram.getDescription(), false));
        // Without a title there is nothing to search by, so no episode search is started.
        if (mProgram.getTitle() != null) {
            loadEpisodes(mProgram.getTitle());
        }
    }

    @Override
    protected void onResultsLoaded() {
        super.onResultsLoaded();
        // Hides the whole related section when the search found nothing, rather than showing an
        // empty list.
        mRelatedLayout.setVisibility(mSearchedElements.isEmpty() ? View.GONE : View.VISIBLE);
        mEpisodesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap, String url) {
        // Only the URL of the programme's own channel updates the header icon; every bitmap, that
        // one included, is offered to the shared map used by the rows.
        if (url.equals(Utils.getUrlToImageForChannel(mProgram.getChannelName()))) {
            mChannelIcon.setImageBitmap(bitmap);
        }
        // The list is notified only when a URL arrives for the first time, so repeated loads of a
        // cached icon do not redraw it.
        if (!mChannelsIcon.containsKey(url)) {
            mChannelsIcon.put(url, bitmap);
            mEpisodesAdapter.notifyDataSetChanged();
        }
    }
}
