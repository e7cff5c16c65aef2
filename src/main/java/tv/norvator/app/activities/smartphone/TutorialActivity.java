/*
 * Shows the tutorial in one fragment under an action bar titled with the tutorial string, and
 * closes itself from the home icon.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.TutorialFragment;

public class TutorialActivity extends SherlockFragmentActivity {

    private TutorialFragment mTutorialFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout_s);
        initActionBar();
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it from saved state, so mTutorialFragment is assigned only in this branch.
        if (savedInstanceState == null) {
            mTutorialFragment = new TutorialFragment();
            getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, mTutorialFragment).commit();
        }
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.settings_tutorial));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home icon finishes the activity and reports the item as handled; other items go
            // to the superclass.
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
