/*
 * Hosts a SelfCareFragment full-screen under the self-care settings title, and the action bar's
 * home button closes the activity; SettingsActivity starts it for the FAQ action.
 */
package app.norvator.tv.online.activities.tablet;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.SelfCareFragment;

public class SelfCareActivity extends AppCompatActivity {

    private SelfCareFragment mSelfCareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_fragment_layout_drawer);
        initActionBar();

        mSelfCareFragment = new SelfCareFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mSelfCareFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.settings_self_care));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Home finishes this activity and returns true; other items fall through to the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
