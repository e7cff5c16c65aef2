/*
 * Shows the VOD movie listing in one fragment, configured from the launching intent with a
 * selected position, a selected id and whether the initial selection is a feed.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.VodMoviesFragment;

public class VodMoviesActivity extends SherlockFragmentActivity {
    /**
     * Intent extra keys read in onCreate: SELECTED_POSITION holds an int, SELECTED_ID a string and
     * IS_FEED a boolean.
     */
    public static final String SELECTED_POSITION = "selectedPosition";
    public static final String SELECTED_ID = "selectedId";
    public static final String IS_FEED = "isFeed";
    private VodMoviesFragment mMoviesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        // The fragment is fully configured before the transaction commits, and replace drops any
        // fragment already in the container.
        mMoviesFragment = new VodMoviesFragment();
        // Missing extras fall back to the Bundle defaults, position 0 and a null id, while IS_FEED
        // defaults to true through getBooleanExtra.
        int pos = getIntent().getExtras().getInt(SELECTED_POSITION);
        mMoviesFragment.setSelectedPosition(pos);
        String id = getIntent().getExtras().getString(SELECTED_ID);
        mMoviesFragment.setSelectedFeed(id);
        boolean isFeed = getIntent().getBooleanExtra(IS_FEED, true);
        mMoviesFragment.setIfInitialFeed(isFeed);
        // Add fragment to container
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, mMoviesFragment).commit();
        initActionBar();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(R.string.vod_menu_movies);
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
