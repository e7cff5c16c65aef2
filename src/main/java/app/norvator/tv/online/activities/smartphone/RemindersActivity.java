/*
 * Shows the reminders list in a fragment on its own screen, locks the orientation to landscape on
 * tablets and portrait on phones, and offers an action bar titled from dash_reminders whose home
 * button closes it.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.RemindersFragment;

public class RemindersActivity extends AppCompatActivity {
    private RemindersFragment mRemindersFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen uses the tutorial layout, not one_fragment_layout; that layout must still
        // contain R.id.fragme_container for the replace below to work.
        setContentView(R.layout.tutorial_layout_s);
        // UIHelper.isTablet picks the lock each time onCreate runs: landscape for tablets,
        // portrait for everything else.
        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();

        mRemindersFragment = new RemindersFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mRemindersFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.dash_reminders));
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen instead of navigating up to a declared parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
