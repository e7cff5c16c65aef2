/*
 * Phone layout for VOD details: supplies its own layout to the base fragment and puts the movie
 * title in the action bar after each view update.
 */
package tv.norvator.app.fragments.smartphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.AbstractVodDetailsFragment;

/**
 * VOD details fragment for Handset
 *
 */
public class VodDetailsFragment extends AbstractVodDetailsFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into mRootView before the base onCreateView runs, and the base's result is what
        // is returned.
        mRootView = inflater.inflate(R.layout.vod_movie_details_fragment_s, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void updateView() {
        super.updateView();
        getSherlockActivity().getSupportActionBar().setTitle(mMovie.getTitle());
    }
}
