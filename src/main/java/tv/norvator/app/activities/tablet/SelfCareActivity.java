/*
 * Self-care screen built directly on SherlockFragmentActivity, so it has none of the tablet base's
 * tabs, search field, network dialog or back-twice exit. It hosts a new SelfCareFragment under an
 * action bar titled with the self-care string, whose back icon closes the screen.
 */
package tv.norvator.app.activities.tablet;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.SelfCareFragment;

/**
 * Activity to display Self Care fragment.
 */
public class SelfCareActivity extends SherlockFragmentActivity {
	private SelfCareFragment mSelfCareFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fragment_layout);
		initActionBar();
		
		mSelfCareFragment = new SelfCareFragment();
		// Replace rather than add, so after recreation the new fragment takes the container in
		// place of the restored one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mSelfCareFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.settings_self_care));
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The home icon finishes the screen and reports the item handled; any other item goes to
		// super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}
}
