/*
 * Shows one channel's program list for a single day. onCreate reads the channel name, replay-day
 * count and date from the launching intent, turns the date into a start and end-of-day window, and
 * passes all four values to a new ProgramsFragment before adding it. The action bar is titled with
 * the channel name and offers back navigation and a search entry.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.fragments.smartphone.ProgramsFragment;

public class ProgramsActivity extends AppCompatActivity {
	private ProgramsFragment mProgramsListFragment;
	private String mChannelName;

	public static final String CHANNEL_NAME = "channelName";
	public static final String DATE = "date";
	public static final String REPLAY = "replay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fragment_layout);

		// getExtras() returns null when the intent has no extras, so launchers must send at least
		// CHANNEL_NAME; REPLAY falls back to 0 and DATE to the current time.
		Bundle extras = getIntent().getExtras();
		mChannelName = extras.getString(CHANNEL_NAME);
		int replayDays = extras.getInt(REPLAY, 0);
		long date = extras.getLong(DATE, System.currentTimeMillis());
		long startLimit = Utils.getStartTimeForProgramList(date, getApplicationContext());
		// The end limit is derived from the computed start, not the raw date, so both bounds
		// describe the same day window.
		long endLimit = ProgramUtils.getEndOfDayTime(startLimit);

		initActionBar();

		mProgramsListFragment = new ProgramsFragment();
		// The setters run before the fragment is added, so its values are in place when the
		// transaction attaches it.
		mProgramsListFragment.setReplayDays(replayDays);
		mProgramsListFragment.setStartTime(startLimit);
		mProgramsListFragment.setEndTime(endLimit);
		mProgramsListFragment.setChannelName(mChannelName);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mProgramsListFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(mChannelName);
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_search:
				 startActivity(new Intent(this, SearchActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_epg, menu);
		return true;
	}
}
