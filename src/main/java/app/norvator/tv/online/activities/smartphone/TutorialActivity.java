package app.norvator.tv.online.activities.smartphone;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.TutorialFragment;

/**
 * Hosts TutorialFragment in tutorial_layout_s, which must provide fragme_container. Settings opens
 * this screen for the Tutorial action.
 */
public class TutorialActivity extends AppCompatActivity {
    private TutorialFragment mTutorialFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout_s);

        initActionBar();

        mTutorialFragment = new TutorialFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mTutorialFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.settings_tutorial));
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes this screen, returning to the activity that started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
