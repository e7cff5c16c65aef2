/*
 * Lists catch-up days: onCreate places a new CatchupDaysListFragment in the single container and
 * gives the action bar a back icon and the days title, and the home button finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.CatchupDaysListFragment;

public class CatchupDaysListActivity extends SherlockFragmentActivity {

	private CatchupDaysListFragment mDaysFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.one_fragment_layout);
		
		mDaysFragment = new CatchupDaysListFragment();
		// Each onCreate, including a re-creation, builds a new fragment; replace removes any
		// restored one so the container holds just this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mDaysFragment).commit();

		initActionBar();
	}
	
	private void initActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setTitle(R.string.days);
		getSupportActionBar().setHomeButtonEnabled(true);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}

}
