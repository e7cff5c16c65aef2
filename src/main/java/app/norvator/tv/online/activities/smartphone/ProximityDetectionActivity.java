/*
 * Hosts a ProximityDetectionFragment on its own screen, under an action bar titled from the
 * location_menu string whose home button closes the activity.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.ProximityDetectionFragment;

public class ProximityDetectionActivity extends AppCompatActivity {
    private ProximityDetectionFragment mProximityFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);

        initActionBar();

        mProximityFragment = new ProximityDetectionFragment();
        // replace() on the single container leaves this fragment as the only content; the activity
        // keeps the reference but calls nothing on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mProximityFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.location_menu));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes this activity and returns to whatever screen lies below it on the
                // back stack, instead of using up-navigation to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
