/*
 * Shows the device list screen. onCreate inflates the layout, titles the action bar and enables
 * its home button, then places a new DevicesFragment in the container; selecting home finishes the
 * activity.
 */
package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.DevicesFragment;

public class DevicesActivity extends AppCompatActivity {

    private DevicesFragment mDevicesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tutorial_layout_s);

        initActionBar();

        mDevicesFragment = new DevicesFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mDevicesFragment).commit();
    }

    private void initActionBar(){
        getSupportActionBar().setTitle(getString(R.string.settings_stb));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        // Only the home button is enabled here; setDisplayHomeAsUpEnabled is not called in this
        // class, unlike the sibling settings screens.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes rather than navigating up, returning to the screen that started this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
