/*
 * Shows favourite channels: onCreate sets a layout with fragment_container, gives the action bar a
 * title and back icon, and places a new FavChannelsFragment there; the home button finishes the
 * activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.FavChannelsFragment;

public class FavChannelsActivity extends SherlockFragmentActivity {
	private FavChannelsFragment mFavChannelsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_layout_s);
		
		initActionBar();

		mFavChannelsFragment = new FavChannelsFragment();
		// replace makes sure a fragment restored on re-creation is dropped, so the container holds
		// only this newly built one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFavChannelsFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.dash_favorites));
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
