/*
 * Base for the phone home screens that share an action-bar drop-down of tabs: a subclass calls
 * onCreate(Bundle, Tabs) with its own tab, which builds the list navigation, selects that tab's
 * row and prepares the offline dialog. Picking another tab logs a statistics event, starts that
 * tab's activity and finishes this one, which disposes the task manager. Between onResume and
 * onPause a connectivity receiver drives the network dialog, and DataChangeService is started with
 * a request extra of 1 on resume and 2 on pause. Back must be pressed twice within the short-toast
 * time to leave.
 */
package tv.norvator.app.activities.smartphone;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import tr.ixvoza.app.R;

import app.norvator.tv.online.misc.NavUtils;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.Tabs;
import tv.norvator.app.receivers.NetworkReceiver;
import tv.norvator.app.services.DataChangeService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.ui.NetworkDialogHelper;

@SuppressWarnings("deprecation")
public abstract class AbstractHomeActivity extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener {


	/**
	 * Created once per instance in onCreate and disposed in finish, so subclasses can use it from
	 * their onCreate until the activity finishes itself.
	 */
	protected SafeAsyncTaskManager<Void> mTaskManager;

	private Tabs mTab;
	private Toast mExitToast;
	private static final int EXIT_TOAST_TIME = 2000; // ms, as long as a short toast shows
	/**
	 * Set by the first back press and cleared by mExitToastHidden, which onBackPressed posts on
	 * the decor view EXIT_TOAST_TIME later.
	 */
	private boolean mExitToastShown;
	private final Runnable mExitToastHidden = new Runnable() {
		@Override
		public void run() {
			mExitToastShown = false;
		}
	};
	private ArrayAdapter<CharSequence> tabsList;

	
	/**
	 * Built with the instance but only registered in onResume, which always follows onCreate, so
	 * mNetworkDialogHelper is already set when the callback can run.
	 */
	private NetworkReceiver mNetworkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkStateCallback() {
		@Override
		public void onNetworkStateChanged(boolean networkAvailable) {
			mNetworkDialogHelper.showDialog(networkAvailable);
		}
	});
	private NetworkDialogHelper mNetworkDialogHelper;

	/**
	 * Subclasses call this instead of the one-argument onCreate. mTab is stored first because
	 * getPosition reads it, and initActionBar must run before setSelectedNavigationItem, since the
	 * list mode and adapter have to exist before a row can be selected.
	 */
	protected void onCreate(Bundle savedInstanceState, Tabs tab) {
		mTab = tab;

		super.onCreate(savedInstanceState);
		
		if (mTaskManager == null)
			mTaskManager = new SafeAsyncTaskManager<Void>(this.getClass());

		initActionBar();
		
		getSupportActionBar().setSelectedNavigationItem(getPosition(mTab));

		if (mNetworkDialogHelper == null)
			mNetworkDialogHelper = new NetworkDialogHelper(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	}
		
	public void finish() {
		mTaskManager.dispose(true);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Made again on each resume; onBackPressed needs it non-null, and a back press only comes
		// after a resume.
		mExitToast = Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT);
		
		// Paired with unregisterReceiver in onPause, so the receiver is live only while the
		// activity is in the foreground.
		registerReceiver(mNetworkReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		Intent i = new Intent(this, DataChangeService.class);
		i.putExtra("request", 1);
		startService(i);
	}

	@Override
	protected void onPause() {
		
		Intent i = new Intent(this, DataChangeService.class);
		i.putExtra("request", 2);
		startService(i);
		
		super.onPause();
		unregisterReceiver(mNetworkReceiver);
	}

	private void initActionBar() {
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setIcon(getABSIconId());
		tabsList = ArrayAdapter.createFromResource(this, R.array.tabs_menu_norvator, R.layout.ab_spinner_item);
		tabsList.setDropDownViewResource(R.layout.ab_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(tabsList, this);

	}
	
	public abstract int getABSIconId();

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Rows are matched by their text against string resources, so the tabs_menu_norvator array
		// must use those same strings. The mTab checks make choosing this screen's own row, such
		// as the one selected in onCreate, do nothing instead of starting a new copy of it.
		if (tabsList.getItem(itemPosition).equals(getResources().getString(R.string.tv_guide)) && mTab != Tabs.TvGuide) {
			StatisticsManager.getInstance(this).publishEvent(new AppDictionary("Epg"));
			startActivity(new Intent(this, ChannelsActivity.class));
			finish();
		} else if (tabsList.getItem(itemPosition).equals(getResources().getString(R.string.vod)) && mTab != Tabs.Vod) {
			StatisticsManager.getInstance(this).publishEvent(new AppDictionary("vod"));
			startActivity(new Intent(this, VodHomeActivity.class));
			finish();
		} else if (tabsList.getItem(itemPosition).equals(getResources().getString(R.string.watch_tv)) && mTab != Tabs.WatchTv) {
			StatisticsManager.getInstance(this).publishEvent(new AppDictionary("live"));
			startActivity(new Intent(this, WatchTvActivity.class));
			finish();
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// The first back press only shows the toast. A second press while it is still visible
		// (about LENGTH_SHORT) cancels it and exits. A text toast has no view of its own to ask
		// (Android 11+), so the time it shows is kept here.
		if (!mExitToastShown) {
			mExitToast.show();
			mExitToastShown = true;
			getWindow().getDecorView().postDelayed(mExitToastHidden, EXIT_TOAST_TIME);
		} else {
			mExitToast.cancel();
			super.onBackPressed();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_epg, menu);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final com.actionbarsherlock.view.MenuItem searchItem = menu.findItem(R.id.menu_search);
		final SearchView searchView = (SearchView) searchItem.getActionView();
		
		SearchableInfo si = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(si);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				StatisticsManager.getInstance(getApplicationContext())
					.publishEvent(new AppDictionary("search"));
				// Returning false after collapsing lets the SearchView go on with its default
				// handling of the query, using the searchable info set above.
				searchItem.collapseActionView();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	/**
	 * Which table applies depends on mTab, not on the argument. For example, with mTab Vod,
	 * getPosition(Vod) takes the second switch and gives 2; with mTab Home, getPosition(WatchTv)
	 * gives 1 and getPosition(Home) gives 0.
	 */
	public int getPosition(Tabs tab) {
		int position = 0;
		if (mTab == Tabs.Home)
			switch (tab) {
			case WatchTv:
				position = 1;
				break;
			case TvGuide:
				position = 2;
				break;
			case Vod:
				position = 3;
				break;
			default:
				position = 0;
			}
		else
			switch (tab) {
			case TvGuide:
				position = 1;
				break;
			case Vod:
				position = 2;
				break;
			default:
				position = 0;
			}
		return position;
	}

}
