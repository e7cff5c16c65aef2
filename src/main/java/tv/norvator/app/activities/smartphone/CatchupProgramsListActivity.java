/*
 * Shows a catch-up programme list for one selection made elsewhere: onCreate looks at the intent
 * extras to pick a channel, genre or day fragment, hands it the chosen name or date, and places it
 * in the single container. The same choice, kept in mType, sets the action bar title, and the home
 * button finishes the activity.
 */
package tv.norvator.app.activities.smartphone;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import tr.ixvoza.app.R;

import tv.norvator.app.fragments.smartphone.AbstractCatchupProgramsListFragment;
import tv.norvator.app.fragments.smartphone.CatchupChannelSeriesListFragment;
import tv.norvator.app.fragments.smartphone.CatchupDaysProgramsListFragment;
import tv.norvator.app.fragments.smartphone.CatchupGenresSeriesListFragment;

public class CatchupProgramsListActivity extends SherlockFragmentActivity {
	
	/**
	 * Values for mType, recorded in onCreate and read only by initActionBar to choose the title.
	 */
	private static final int TYPE_CHANNELS = 1;
	private static final int TYPE_GENRES = 2;
	private static final int TYPE_DAYS = 3;
	
	public static final String CHANNEL_NAME = "channelName";
	public static final String GENRE_NAME = "genreName";
	public static final String DATE_NAME = "dateName";
	
	
	private AbstractCatchupProgramsListFragment mProgramsFragment;
	/**
	 * Stays -1 when no known key is present, and initActionBar then leaves the title unset.
	 */
	private int mType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.one_fragment_layout);
		
		Bundle b = getIntent().getExtras(); 
		if(b != null){
			// Keys are tested in order channel, genre, date, so if several are present the first
			// one found decides the fragment type.
			if(b.containsKey(CHANNEL_NAME)){
				mType = TYPE_CHANNELS;
				mProgramsFragment = new CatchupChannelSeriesListFragment();
				String stringName = b.getString(CHANNEL_NAME);
				mProgramsFragment.setSelectedObjectName(stringName);
			}else if(b.containsKey(GENRE_NAME)){
				mType = TYPE_GENRES;
				mProgramsFragment = new CatchupGenresSeriesListFragment();
				String stringName = b.getString(GENRE_NAME);
				mProgramsFragment.setSelectedObjectName(stringName);
			}else if(b.containsKey(DATE_NAME)){
				mType = TYPE_DAYS;
				mProgramsFragment = new CatchupDaysProgramsListFragment();
				// The date travels as a long, unlike the two name keys, and goes to the long form
				// of setSelectedObjectName.
				long date = b.getLong(DATE_NAME);
				mProgramsFragment.setSelectedObjectName(date);
			}
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mProgramsFragment).commit();

		// Runs after onCreate has set mType, because the title switch depends on it.
		initActionBar();
	}
	
	private void initActionBar() {
		getSupportActionBar().setIcon(R.drawable.ic_menu_back_white);
		switch (mType) {
		case TYPE_CHANNELS:
			getSupportActionBar().setTitle(R.string.channels);
			break;
		case TYPE_GENRES:
			getSupportActionBar().setTitle(R.string.genres);
			break;
		case TYPE_DAYS:
			getSupportActionBar().setTitle(R.string.days);
			break;
		default:
			break;
		}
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
