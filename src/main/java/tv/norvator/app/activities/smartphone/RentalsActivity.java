/*
 * Hosts the rentals list in one fragment, titling the action bar with the rentals string and
 * showing a back icon on the home button.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.RentalsFragment;

public class RentalsActivity extends SherlockFragmentActivity {

    private RentalsFragment mRentalsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        initActionBar();
        // A new fragment replaces the container's content on every onCreate, including after a
        // configuration change.
        mRentalsFragment = new RentalsFragment();
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, mRentalsFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.dash_rentals));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Tapping the home icon finishes the activity; any other item goes to the superclass
            // and its result is returned.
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
