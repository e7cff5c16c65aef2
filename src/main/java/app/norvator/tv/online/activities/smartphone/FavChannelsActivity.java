/*
 * Screen for managing favorite channels. onCreate inflates the layout, locks the orientation to
 * landscape on tablets or portrait on phones, sets the action bar title and up arrow, then places
 * a new FavChannelsFragment in the container. The up arrow finishes the activity.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.FavChannelsFragment;

/**
 * Manage Favorite channels activity
 */
public class FavChannelsActivity extends AppCompatActivity {

    private FavChannelsFragment mFavChannelsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tutorial_layout_s);

        // The orientation is chosen from UIHelper.isTablet on every create, so the lock also holds
        // after recreation.
        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();
        
        mFavChannelsFragment = new FavChannelsFragment();

        // replace swaps out any fragment already in the container, including a restored one, so
        // only this new FavChannelsFragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mFavChannelsFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.dash_favorites));
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity instead of navigating to a parent, so control returns to
        // whichever screen opened it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
