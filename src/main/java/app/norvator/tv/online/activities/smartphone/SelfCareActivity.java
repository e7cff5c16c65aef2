/*
 * Opens the self-care section as a single SelfCareFragment under an action bar titled from
 * settings_self_care; the settings screen starts it for its Faq action.
 */
package app.norvator.tv.online.activities.smartphone;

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
        setContentView(R.layout.one_fragment_layout);

        initActionBar();

        mSelfCareFragment = new SelfCareFragment();
        // The fragment goes into the shared one-fragment container with replace, the same pattern
        // the other single-screen activities use.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mSelfCareFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.settings_self_care));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
               // Home closes the screen, so when it was opened from settings the user lands back
               // there.
               finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
