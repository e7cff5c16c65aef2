/*
 * Builds the tablet search screen after the base search setup: it loads the tablet layout and puts
 * a custom search field in the action bar. It then wires that field as the input, places the
 * results fragment in results_container and logs a search statistics event.
 */
package app.norvator.tv.online.activities.tablet;

import android.os.Bundle;
import android.widget.EditText;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.AbstractSearchActivity;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;

public class SearchActivity extends AbstractSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout_t);
        getSupportActionBar().setCustomView(R.layout.search_action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(R.string.search_hint);
        getSupportActionBar().setElevation(0);

        // mInputText must be taken from the custom view before initInputText runs on the next
        // line.
        mInputText =  (EditText) getSupportActionBar().getCustomView().findViewById(R.id.searchInput);

        initInputText();
        getSupportFragmentManager().beginTransaction().replace(R.id.results_container, mResultsFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("search"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-runs only the input text setup; no spinner is touched here.
     */
    public void initSpinnerAndText() {
        initInputText();
    }
}
