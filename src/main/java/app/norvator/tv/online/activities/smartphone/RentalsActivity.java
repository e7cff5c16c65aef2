/*
 * Shows the rentals list in a single RentalsFragment, forcing landscape on tablets and portrait on
 * phones, under an action bar titled from dash_rentals with a back icon that closes the screen.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.RentalsFragment;

public class RentalsActivity extends AppCompatActivity {
    private RentalsFragment mRentalsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);

        // The orientation request comes before the fragment is added, and the same tablet test is
        // used by the reminders and stop-marker screens.
        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();

        mRentalsFragment = new RentalsFragment();
        // Any fragment already in the container is swapped out, so only one RentalsFragment is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mRentalsFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.dash_rentals));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the home press as handled, so the base class never sees it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
