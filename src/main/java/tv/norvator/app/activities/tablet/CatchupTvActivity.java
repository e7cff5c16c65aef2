/*
 * Tablet catch-up TV screen with a series list in one container and recommendations in the other.
 * showProgramDetails, taking either a program id string or a series id number, puts one shared
 * details fragment in the recommendation pane and adds that change to the back stack, so back
 * restores the recommendations.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.tablet.CatchupProgramDetailsFragment;
import tv.norvator.app.fragments.tablet.CatchupTvRecommendationFragment;
import tv.norvator.app.fragments.tablet.CatchupTvSeriesFragment;

public class CatchupTvActivity extends AbstractActivity {
	private CatchupTvSeriesFragment mProgramsFragment;
	private CatchupTvRecommendationFragment mRecommFragment;
	private CatchupProgramDetailsFragment mDetailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catchup_tv_layout_t);
		mProgramsFragment = new CatchupTvSeriesFragment();
		mRecommFragment = new CatchupTvRecommendationFragment();
		
		// Only on a fresh start; after recreation the fragment manager restores the fragments it
		// already had.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.programs_container, mProgramsFragment)
					.commit();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.recommendation_container, mRecommFragment)
					.commit();
		}
	}
	
	public void showProgramDetails(String programId) {
		// One details fragment is reused across calls; its id is set before the replace is
		// committed.
		if (mDetailsFragment == null) {
			mDetailsFragment = new CatchupProgramDetailsFragment();
		}
		mDetailsFragment.setProgramId(programId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.recommendation_container, mDetailsFragment)
				.addToBackStack(null)  
				.commit();
	}
	public void showProgramDetails(int seriesId) {
		if (mDetailsFragment == null) {
			mDetailsFragment = new CatchupProgramDetailsFragment();
		}
		mDetailsFragment.setSeriesId(seriesId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.recommendation_container, mDetailsFragment)
				.addToBackStack(null)  
				.commit();
	}
}
