/*
 * Hosts a single ProgramDetailsFragment in the one-fragment layout and passes the launching
 * intent's extras through unchanged as its arguments. The action bar shows a back icon, and its
 * home button finishes the activity.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.smartphone.ProgramDetailsFragment;

/**
 * Shows one programme's details on phones. The caller's extras ("locId", "channelName",
 * "startTime", "expiryTime", "isRecording") become the fragment's arguments.
 */
public class ProgramDetailsActivity extends AppCompatActivity {
	private ProgramDetailsFragment mProgramDetailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fragment_layout);

		initActionBar();

		mProgramDetailsFragment = new ProgramDetailsFragment();
		Bundle extras = getIntent().getExtras();
		// An intent without extras still yields an empty bundle, so the fragment never receives
		// null arguments.
		mProgramDetailsFragment.setArguments(extras != null ? extras : new Bundle());
		// replace leaves only this fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mProgramDetailsFragment).commit();
	}

	private void initActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Zero elevation removes the action bar's shadow.
		getSupportActionBar().setElevation(0);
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
