/*
 * Parental guidance level screen. onCreate inflates a single-container layout, locks the
 * orientation to landscape on tablets and portrait on phones, sets the action bar title and up
 * arrow, and places a new PGLevelListFragment in the container. Tapping the up arrow finishes the
 * activity.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.PGLevelListFragment;

/**
 * ParentalControlActivity
 */
public class ParentalControlActivty extends AppCompatActivity {

    private PGLevelListFragment mPGListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.one_fragment_layout);

        // The lock follows UIHelper.isTablet and is reapplied on each create.
        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();
        
        mPGListFragment = new PGLevelListFragment();

        // replace removes any fragment already in the container, including one restored after
        // recreation, so only this list fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mPGListFragment).commit();
    }

    private void initActionBar(){
        getSupportActionBar().setTitle(getString(R.string.dash_parental_guidence));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity rather than navigating to a declared parent, so the user
        // returns to whichever screen opened it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
