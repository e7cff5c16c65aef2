/*
 * Shows the details of one programme: onCreate reads a locId, a channel name and a start time from
 * the intent, picks the replay or the regular details fragment, places it in the single container
 * and hands it the programme data. The home button finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.data.ProgramUtils;
import tv.norvator.app.fragments.AbstractProgramDetailsFragment;
import tv.norvator.app.fragments.smartphone.ProgramDetailsFragment;
import tv.norvator.app.fragments.smartphone.ReplayProgramDetailsFragment;

public class ProgramDetailsActivity extends SherlockFragmentActivity {
	
	public static final String LOC_ID = "locId";
	public static final String CHANNEL_NAME = "channelName";
	public static final String START_TIME = "startTime";
	private AbstractProgramDetailsFragment mProgramDetailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.one_fragment_layout);
		// The starting intent must carry extras; all three values are read from them without a
		// null check.
		String locId = getIntent().getExtras().getString(LOC_ID);
		String channelName = getIntent().getExtras().getString(CHANNEL_NAME);
		long startTime = getIntent().getExtras().getLong(START_TIME);
		
		initActionBar();
		
		// a programme that is over (its locId holds its end) shows its replay details
		if (ProgramUtils.hasEnded(locId)) {
			mProgramDetailsFragment = new ReplayProgramDetailsFragment();
		} else {
			mProgramDetailsFragment = new ProgramDetailsFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mProgramDetailsFragment).commit();
		
		// The three-argument form is used only when a channel name is given and the start time is
		// not negative; a caller passing -1 gets the locId-only form.
		if(channelName != null && startTime > -1){
			// This runs after commit, but commit only schedules the transaction, so the data is
			// set before the fragment is attached.
			mProgramDetailsFragment.setProgramData(locId,channelName,startTime);
		} else {
			mProgramDetailsFragment.setProgramData(locId);
		}
		
	}

	private void initActionBar(){
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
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
