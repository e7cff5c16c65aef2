/*
 * Hosts the reminders list in a single fragment under an action bar titled with the reminders
 * string, and closes itself when the home icon is tapped.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.RemindersFragment;

public class RemindersActivity extends SherlockFragmentActivity {

    private RemindersFragment mRemindersFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transaction below relies on this layout providing fragment_container.
        setContentView(R.layout.tutorial_layout_s);
        initActionBar();
        mRemindersFragment = new RemindersFragment();
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, mRemindersFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.dash_reminders));
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home icon acts as back: finish() closes this screen and the item is reported as
            // handled.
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
