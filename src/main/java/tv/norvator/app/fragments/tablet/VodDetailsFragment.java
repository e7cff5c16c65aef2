/*
 * Tablet VOD details: inflates the tablet layout into mRootView before handing over to the base
 * onCreateView, and sets the title from mMovie after each base refresh.
 */
package tv.norvator.app.fragments.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.AbstractVodDetailsFragment;

public class VodDetailsFragment extends AbstractVodDetailsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.vod_movie_details_fragment_t, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void updateView() {
		// The base refresh runs first, and the title text is written after it.
		super.updateView();
		mTitle.setText(mMovie.getTitle());
	}

}
