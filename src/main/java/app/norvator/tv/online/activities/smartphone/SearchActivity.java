/*
 * Smartphone search screen built on AbstractSearchActivity. It places a custom search bar in the
 * action bar, binds the inherited mInputText field to that bar's input box, prepares the input
 * through initInputText, and shows the inherited mResultsFragment in the container.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.AbstractSearchActivity;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;

public class SearchActivity extends AbstractSearchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout_s);

        getSupportActionBar().setCustomView(R.layout.search_action_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(R.string.search_hint);
        getSupportActionBar().setElevation(0);
        // searchInput is looked up only inside the custom view set above, so this line needs
        // setCustomView to have run first.
        mInputText = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.searchInput);

        initInputText();
        // mResultsFragment is not created here; it comes from the base class and must already
        // exist when this line runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mResultsFragment).commit();
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("search"));
    }
    
    /**
     * Public hook that re-runs initInputText on the already bound input; unlike onCreate, it does
     * not rebind mInputText.
     */
    public void initSpinnerAndText()
    {
        initInputText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
