/*
 * Shows tablet movie details. It inflates its own layout, wires a horizontal related-movies strip
 * into fields inherited from the base details fragment, and returns the view produced by the base
 * onCreateView. Tapping a related movie switches the screen to that movie's id through setVodID,
 * and updateView also fills in the title.
 */
package app.norvator.tv.online.vod.fragment.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.HorizontalListView;
import app.norvator.tv.online.vod.adapters.smartphone.VodRelatedMoviesAdapter;
import app.norvator.tv.online.vod.fragment.AbstractVodDetailsFragment;

import java.util.LinkedList;

public class VodDetailsFragment extends AbstractVodDetailsFragment {

    private HorizontalListView mRelatedList;

    /**
     * Owner id, owner flag and movie id are stored through setVodDetailsArguments.
     */
    public static VodDetailsFragment newInstance(String ownerId, long ownerFlag,
                                                 String vodId) {
        VodDetailsFragment fragment = new VodDetailsFragment();
        fragment.setVodDetailsArguments(ownerId, ownerFlag, vodId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and the related-section fields are set before super.onCreateView runs.
        mRootView = inflater.inflate(R.layout.vod_movie_details_fragment_t,
                container, false);

        mRelatedList = (HorizontalListView) mRootView.findViewById(R.id.relatedList);
        mRelatedLayout = mRootView.findViewById(R.id.relatedLayout);
        mRelatedSectionTitle = (TextView) mRelatedLayout.findViewById(R.id.textEpisodes);
        // The related section starts hidden.
        mRelatedLayout.setVisibility(View.GONE);

        mRelatedMovies = new LinkedList<>();
        // The adapter wraps the mRelatedMovies list that is created just above, and it receives
        // mOwnerName as that field stands at this point.
        mRelatedListAdapter = new VodRelatedMoviesAdapter(getActivity(), mRelatedMovies, true, mOwnerName);
        mRelatedList.setAdapter(mRelatedListAdapter);
        mRelatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into mRelatedMovies, which backs the
                // adapter.
                String id1 = mRelatedMovies.get(position).getId();
                setVodID(id1);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // Runs after the base update and needs mMovie to be set.
        mTitle.setText(mMovie.getTitle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


}
