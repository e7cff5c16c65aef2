/*
 * Shows the about screen. onCreate inflates a single-container layout, gives the action bar a
 * title and an up arrow, then places a new AboutFragment in the container; tapping the up arrow
 * finishes the activity and returns to whichever screen started it.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.AboutFragment;

public class AboutActivity extends AppCompatActivity {

    private AboutFragment mAboutFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);

        initActionBar();

        mAboutFragment = new AboutFragment();

        // replace swaps out any fragment already in the container, including one the fragment
        // manager restored after recreation, so only one AboutFragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mAboutFragment).commit();
    }

    private void initActionBar(){
        getSupportActionBar().setTitle(getString(R.string.settings_about));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
