/*
 * Shows the seasons of one series. onCreate reads the owner id and flag plus the series id. It
 * hands the series id and flag to VodSeasonFragment through setters rather than an arguments
 * bundle, and shows the series name as the title. The public getters expose the owner values that
 * onCreate read, and the options menu handles up and search like the other VOD screens.
 */
package app.norvator.tv.online.vod.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.SearchActivity;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.smartphone.RemoteFragment;
import app.norvator.tv.online.vod.fragment.VodSeasonFragment;

public class VodSeasonActivity extends AppCompatActivity {

    private VodSeasonFragment mSeasonFragment;
    /**
     * Extra keys; OWNER_ID and OWNER_FLAG hold the same strings as VodHomeActivity's, which
     * onCreate actually uses.
     */
    public static final String SERIES_ID = "seriesId";
    public static final String SERIES_NAME = "seriesName";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_FLAG = "ownerFlag";
    private String mOwnerId;
    private long mOwnerFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOwnerId = bundle.getString(VodHomeActivity.OWNER_ID);
            // A missing flag reads as 0.
            mOwnerFlag = bundle.getLong(VodHomeActivity.OWNER_FLAG, 0);
        }
        mSeasonFragment = new VodSeasonFragment();
        String seriesId = getIntent().getExtras().getString(SERIES_ID);

        // Only the series id and the flag reach the fragment; the owner id stays in this activity
        // and is available through getOwnerId.
        mSeasonFragment.setSeriesId(seriesId);
        mSeasonFragment.setOwnerFlag(mOwnerFlag);
        // A replace without a back stack entry, so back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mSeasonFragment).commit();
        initActionBar();
    }

    private void initActionBar() {
        // The title is first cleared and then set to the series name below, which is the title
        // that shows.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getExtras().getString(SERIES_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity and returns to the screen that started it.
                finish();
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epg, menu);
        return true;
    }

    /**
     * Returns null when the activity was started without extras.
     */
    public String getOwnerId() {
        return mOwnerId;
    }

    /**
     * Returns 0 when the activity was started without extras or without the flag.
     */
    public long getOwnerFlag() {
        return mOwnerFlag;
    }

    /**
     * Opens the remote control dialog only if PermissionManager allows UseRemote, after logging a
     * "remote" event.
     */
    private void onRemoteClick() {
        if (PermissionManager.isAllowed(this, PermissionManager.Action.UseRemote)) {
            StatisticsManager.getInstance(this).publishEvent(new AppDictionary("remote"));
            FragmentManager fm = getSupportFragmentManager();
            RemoteFragment rf = new RemoteFragment();
            rf.show(fm, "RemoteFragment");
        }
    }

}
