/*
 * Shows details for one VOD item, whose id comes from the launching intent's VOD_ID extra, in a
 * single fragment with a back icon on the action bar.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.AbstractVodDetailsFragment;
import tv.norvator.app.fragments.smartphone.VodDetailsFragment;

public class VodDetailsActivity extends SherlockFragmentActivity {
    /**
     * Extra key read in onCreate; its value is a string id.
     */
    public static String VOD_ID = "vodId";
    private AbstractVodDetailsFragment mDetailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        String vodId = getIntent().getExtras().getString(VOD_ID);
        // A fragment restored after recreation is reused, and only a new fragment is added, which
        // avoids stacking a second one in the container.
        mDetailsFragment = (AbstractVodDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        boolean isNewFragment = mDetailsFragment == null;
        if (isNewFragment) {
            mDetailsFragment = new VodDetailsFragment();
        }
        // The id is set on both new and restored fragments, so the fragment always holds the id
        // from the current intent.
        mDetailsFragment.setVodID(vodId);
        // Add fragment to container
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mDetailsFragment).commit();
        }
        initActionBar();
    }

    private void initActionBar() {
        getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
