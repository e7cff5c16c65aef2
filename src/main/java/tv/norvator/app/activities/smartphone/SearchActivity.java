/*
 * Smartphone search screen built on AbstractSearchActivity. It sets the layout, places the
 * inherited results fragment, logs a search event and starts the search; when results arrive, the
 * filter counts and result list are pushed into that fragment.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.AbstractSearchActivity;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class SearchActivity extends AbstractSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout_s);
        mLoadingBar = findViewById(R.id.laodingBar);

        // The view and fragment are in place before startSearch runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mResultsFragment).commit();
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("search"));

        startSearch();
    }

    @Override
    public void onResultsLoaded() {
        mResultsFragment.updateFilterNumber(mTvResults, mVodResults);
        mResultsFragment.updateModel(mSearchedElements);
    }

}
