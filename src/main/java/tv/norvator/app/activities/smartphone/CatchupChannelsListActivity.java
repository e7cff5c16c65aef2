/*
 * Lists catch-up channels: onCreate puts a new CatchupChannelsListFragment into the single
 * container and sets a back icon and the channels title on the action bar; the home button only
 * finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.CatchupChannelsListFragment;

public class CatchupChannelsListActivity extends SherlockFragmentActivity {
	
	
	private CatchupChannelsListFragment mChannelsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.one_fragment_layout);
		
		mChannelsFragment = new CatchupChannelsListFragment();
		// replace, not add, so on re-creation the fragment restored into the container gives way
		// to this new one instead of stacking under it.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mChannelsFragment).commit();

		// commit only schedules the transaction, so setting up the action bar after it does not
		// change what the fragment sees.
		initActionBar();
	}
	
	private void initActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setTitle(R.string.channels);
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
