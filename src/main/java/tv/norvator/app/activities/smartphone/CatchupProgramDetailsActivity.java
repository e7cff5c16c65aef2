/*
 * Shows details for one catch-up item: onCreate builds a CatchupProgramDetailsFragment, hands it
 * either a programme id or a series id from the intent extras, then places it in the single
 * container. The home button finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.CatchupProgramDetailsFragment;

public class CatchupProgramDetailsActivity extends SherlockFragmentActivity {
	
	public static final String PROGRAM_ID = "programId";
	public static final String SERIES_ID = "seriesId";
	private CatchupProgramDetailsFragment mDetailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.one_fragment_layout);
		
		mDetailsFragment = new CatchupProgramDetailsFragment();
		
		Bundle b = getIntent().getExtras(); 
		if(b != null){
			// PROGRAM_ID wins when both keys are present; with no extras or neither key, the
			// fragment is placed without any id.
			if (b.containsKey(PROGRAM_ID)) {
				mDetailsFragment.setProgramId(b.getString(PROGRAM_ID));
			} else if (b.containsKey(SERIES_ID)) {
				// Read as an int, so callers must put SERIES_ID with putExtra(int), while
				// PROGRAM_ID is read as a String.
				mDetailsFragment.setSeriesId(b.getInt(SERIES_ID));
			}
		}
		
		initActionBar();

		// Committed after the setters, so the fragment already holds its id when it is attached.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mDetailsFragment).commit();
		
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
