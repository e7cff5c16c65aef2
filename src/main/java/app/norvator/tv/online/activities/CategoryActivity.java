/*
 * Shows a grid of programs for one genre, passing the intent's GENRE int on to a ProgramsGrid
 * fragment under the same key and using TITLE as the bar title. Orientation is locked to landscape
 * on tablets and portrait on phones. The options menu offers search, which opens the tablet or
 * phone search screen, and the home button closes the activity.
 */
package app.norvator.tv.online.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.SearchActivity;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.fragments.ProgramsGrid;

public class CategoryActivity extends AppCompatActivity {

	/**
	 * Intent extra keys callers must set; onCreate reads both from the extras without a null
	 * check.
	 */
	public static String GENRE = "genre";
	public static String TITLE = "title";
	private ProgramsGrid mProgramsGrid;
	private ChromecastManager mChromecastManager;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (UIHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.one_fragment_layout_drawer);

		mProgramsGrid = new ProgramsGrid();
		int gen = getIntent().getExtras().getInt(GENRE);
		title = getIntent().getExtras().getString(TITLE);
		Bundle extra = new Bundle();
		extra.putInt(GENRE, gen);
		mProgramsGrid.setArguments(extra);
		// Replacing the container's content keeps at most one fragment in it.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mProgramsGrid).commit();

		// Runs after the title field is read from the intent, since the bar title is taken from
		// it.
		initActionBar();
	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_epg, menu);

		menu.findItem(R.id.media_route_menu_item);

		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes and search opens the device-appropriate search screen; every case still
		// returns the superclass result.
		switch (item.getItemId()) {
			// respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_search:
				if (UIHelper.isTablet(this)) {
					startActivity(new Intent(this, SearchActivity.class));
				} else {
					startActivity(new Intent(this, app.norvator.tv.online.activities.smartphone.SearchActivity.class));
				}
				break;

			default:
				break;

		}
		return super.onOptionsItemSelected(item);
	}
}
