/*
 * Shows the catch-up bookmarks in a BookmarksVodFragment placed in fragment_container, with a
 * titled action bar whose back icon finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.BookmarksVodFragment;

public class BookmarksForCatchupActivity extends SherlockFragmentActivity {
	
	private BookmarksVodFragment mBookmarksHostFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This layout must hold a view with id fragment_container, or the replace below has
		// nowhere to put the fragment.
		setContentView(R.layout.tutorial_layout_s);
		
		initActionBar();
		
		mBookmarksHostFragment = new BookmarksVodFragment();
		// A new fragment is made on every onCreate; replace drops any one restored into the
		// container, so only one stays.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mBookmarksHostFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.settings_bookmarks));
		getSupportActionBar().setIcon(R.drawable.ic_action_back);
		getSupportActionBar().setHomeButtonEnabled(true);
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
