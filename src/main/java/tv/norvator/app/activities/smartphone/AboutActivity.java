/*
 * Shows the about screen: onCreate sets the single-container layout, titles the action bar and
 * puts a new AboutFragment into fragment_container, and the home button just finishes the
 * activity, returning to whatever started it.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.AboutFragment;

public class AboutActivity extends SherlockFragmentActivity {
	
	private AboutFragment mAboutFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.one_fragment_layout);
		
		initActionBar();
		
		mAboutFragment = new AboutFragment();
		// replace rather than add, so a fragment restored into the container on re-creation is
		// swapped out and only the new one stays.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mAboutFragment).commit();
		
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.settings_about));
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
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
