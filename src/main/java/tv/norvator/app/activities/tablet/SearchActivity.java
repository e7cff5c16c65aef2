/*
 * Tablet search screen: a menu fragment and the inherited results fragment fill two containers,
 * then the search starts at once and a "search" event is logged. When results load, the menu
 * receives the result counts and the results fragment receives the found elements.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.AbstractSearchActivity;
import tv.norvator.app.fragments.tablet.SearchMenuFragment;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class SearchActivity extends AbstractSearchActivity {
	
	private SearchMenuFragment mMenuFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout_t);
		mLoadingBar = findViewById(R.id.laodingBar);
		
		mMenuFragment = new SearchMenuFragment();
		// Both use replace, so after recreation the new fragments take over the containers.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_container, mMenuFragment)
				.commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.results_container, mResultsFragment)
				.commit();
		startSearch();
		StatisticsManager.getInstance(this).publishEvent(
				new AppDictionary("search"));
	}
	
	@Override
	public void onResultsLoaded(){
		// The counts go in the order TV, then VOD.
		mMenuFragment.setResults(new int[]{mTvResults,mVodResults});
		mResultsFragment.updateModel(mSearchedElements);
	}
}
