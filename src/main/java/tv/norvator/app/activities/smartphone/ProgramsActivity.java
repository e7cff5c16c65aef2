/*
 * Shows one channel's program list for a single day-long window in one fragment. onCreate reads
 * the channel and date from the launching intent's extras, works out the window, resolves a
 * channel id from the name when none is given, and passes all of it to a new ProgramsFragment
 * through setters before committing it. The action bar shows the channel name with a back icon.
 * The options menu adds a search field wired to this activity's searchable configuration, plus
 * entries for going back and opening settings.
 */
package tv.norvator.app.activities.smartphone;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import tr.ixvoza.app.R;

import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.fragments.smartphone.ProgramsFragment;
import tv.norvator.app.misc.Utils;

public class ProgramsActivity extends SherlockFragmentActivity {

    /**
     * Intent extra keys read in onCreate; DATE is a millisecond timestamp and defaults to the
     * current time when it is absent.
     */
    public static final String DATE = "date";
    public static final String START_TIME = "startTime";
    public static final String CHANNEL_ID = "channelId";
    public static final String CHANNEL_NAME = "channelName";
    private ProgramsFragment mProgramsListFragment;
    private String mChannelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        Bundle extras = getIntent().getExtras();
        String channelId = extras.getString(CHANNEL_ID);
        mChannelName = extras.getString(CHANNEL_NAME);
        // The raw date goes through Utils.getStartTimeForProgramList, and the window is built from
        // that result rather than from the extra itself.
        long startTime = Utils.getStartTimeForProgramList(extras.getLong(DATE,
                System.currentTimeMillis()));
        // One day after the start time
        long endTime = startTime + 86400000L;
        // A null or empty channel id falls back to a lookup by channel name. Its numeric result is
        // turned into a string, so both paths give the fragment the same type.
        if ((channelId == null) || "".equals(channelId)) {
            channelId = Long.toString(EpgProviderHelper.getChannelId(this,
                        mChannelName));
        }

        initActionBar();

        // The fragment gets all four values before the transaction commits, and replace swaps out
        // whatever already sits in the container.
        mProgramsListFragment = new ProgramsFragment();
        mProgramsListFragment.setStartTime(startTime);
        mProgramsListFragment.setEndTime(endTime);
        mProgramsListFragment.setChannelId(channelId);
        mProgramsListFragment.setChannelName(mChannelName);
        
        // Add fragment to container
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, mProgramsListFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(mChannelName);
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
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_epg, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        SearchableInfo si = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(si);
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting collapses the search item and returns false, which leaves the query
                // to SearchView's default handling through the searchable info set above.
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }
}
