/*
 * Lists catch-up genres: onCreate places a new CatchupGenresListFragment in the single container,
 * then sets a back icon and the genres title, and the home button finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.CatchupGenresListFragment;

public class CatchupGenresListActivity extends SherlockFragmentActivity {

	private CatchupGenresListFragment mGenresFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.one_fragment_layout);
		
		mGenresFragment = new CatchupGenresListFragment();
		// replace, rather than add, so after a re-creation the restored fragment is dropped and
		// only this new instance stays in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mGenresFragment).commit();

		initActionBar();
	}
	
	private void initActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setTitle(R.string.genres);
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
