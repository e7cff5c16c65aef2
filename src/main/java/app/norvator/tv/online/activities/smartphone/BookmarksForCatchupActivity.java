/*
 * Hosts the bookmarks screen. onCreate locks the orientation (landscape on tablets, portrait on
 * phones as judged by UIHelper.isTablet), inflates the layout, sets the action bar title and up
 * arrow, and places a new BookmarksHostFragment in the container. Tapping the up arrow finishes
 * the activity and returns to the screen that opened it.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.BookmarksHostFragment;

public class BookmarksForCatchupActivity extends AppCompatActivity {

    private BookmarksHostFragment mBookmarksHostFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UIHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.tutorial_layout_s);

        initActionBar();

        mBookmarksHostFragment = new BookmarksHostFragment();

        // replace removes any fragment already in the container, including one restored after
        // recreation, so a single host fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mBookmarksHostFragment).commit();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.settings_bookmarks));
        getSupportActionBar().setIcon(R.drawable.ic_action_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity rather than navigating to a declared parent, so the user lands
        // back on whatever screen started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
