/*
 * Base for tablet screens, giving each a four-tab action bar, a search field in the menu and
 * press-back-twice-to-exit. While resumed it takes connectivity broadcasts and passes them to a
 * network dialog helper, and asks DataChangeService to register (request 1), then on pause to
 * unregister (request 2). The shown subclasses call super.onCreate before setSelectedTab, which
 * needs the tabs that initActionBar builds. finish disposes the task manager before the screen
 * closes.
 */
package tv.norvator.app.activities.tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import tr.ixvoza.app.R;

import tv.norvator.app.listeners.TabListener;
import app.norvator.tv.online.misc.NavUtils;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.receivers.NetworkReceiver;
import tv.norvator.app.services.DataChangeService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;
import tv.norvator.app.ui.NetworkDialogHelper;

public abstract class AbstractActivity extends SherlockFragmentActivity {

	/**
	 * Kept if a subclass assigned it before onCreate; otherwise created there, keyed on the
	 * concrete class, and disposed in finish.
	 */
	protected SafeAsyncTaskManager<Void> mTaskManager;

	/**
	 * Window in milliseconds after the exit toast during which a second back press really goes
	 * back.
	 */
	private static final int TOAST_DISPLAY_TIME = 2000; // ms

	private Toast mExitToast;
	/**
	 * True from the first back press until mToastHidden runs; while it is true, the next press
	 * leaves.
	 */
	private boolean mToastDisplayed;
	private Handler mHandler;
	/**
	 * Posted by onBackPressed with TOAST_DISPLAY_TIME delay to close the exit window.
	 */
	private Runnable mToastHidden = new Runnable() {

		@Override
		public void run() {
			mToastDisplayed = false;
		}
	};

	private Dialog mNetworkDialog;
	private NetworkDialogHelper mNetworkDialogHelper;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == mTaskManager)
			mTaskManager = new SafeAsyncTaskManager<>(getClass());
		// Built once and reused, so onBackPressed can cancel the same toast it showed.
		mExitToast = Toast.makeText(this, getString(R.string.exit_confirm),
				Toast.LENGTH_SHORT);
		mHandler = new Handler();
		// Tabs are built here, so subclasses can select one right after super.onCreate returns.
		initActionBar();
		// The dialog's button only cancels it; whether it appears is decided by showDialog on each
		// connectivity change.
		if (mNetworkDialogHelper == null) {
			mNetworkDialogHelper = new NetworkDialogHelper(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}
	}

	@Override
	public void finish() {
		mTaskManager.dispose(true);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The system's connectivity broadcasts reach this receiver. It is registered while resumed
		// and unregistered in onPause.
		registerReceiver(
				mNetworkReceiver,
				new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		// request 1: register for data changes
		Intent intent = new Intent(AbstractActivity.this,
				DataChangeService.class);
		intent.putExtra("request", 1);
		// Sent on every resume; a running service still receives each start command through
		// onStartCommand.
		startService(intent);
	}

	@Override
	protected void onPause() {
		// request 2: unregister from data changes
		Intent intent = new Intent(AbstractActivity.this,
				DataChangeService.class);
		intent.putExtra("request", 2);
		startService(intent);
		super.onPause();
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws.
		unregisterReceiver(
				mNetworkReceiver);
	}

	/**
	 * Built during construction; it is registered only in onResume, after onCreate has set
	 * mNetworkDialogHelper, so the callback finds the helper ready.
	 */
	private NetworkReceiver mNetworkReceiver = new NetworkReceiver(
			new NetworkReceiver.NetworkStateCallback() {

				@Override
				public void onNetworkStateChanged(boolean isConnectionAvailable) {
					mNetworkDialogHelper.showDialog(isConnectionAvailable);
				}
			});

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.menu_epg, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchItem = menu.findItem(R.id.menu_search);

		// The search item in menu_epg must use an action view of this SearchView type, or this
		// cast fails.
		SearchView searchView = (SearchView) searchItem.getActionView();

		SearchableInfo si = searchManager.getSearchableInfo(getComponentName());

		searchView.setSearchableInfo(si);
		// Keeps the search field expanded rather than showing only an icon.
		searchView.setIconifiedByDefault(false);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit logs a "search" event and collapses the field; returning false leaves the
				// SearchView to run its default action, launching the search described by the
				// searchable info.
				StatisticsManager.getInstance(getApplicationContext())
						.publishEvent(new AppDictionary("search"));
				searchItem.collapseActionView();

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Up goes to the parent screen and settings opens SettingsActivity; either way the item is
		// still passed to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onBackPressed() {

		// With an empty back stack: a press at 0 ms shows the toast; a press at 1500 ms finds the
		// flag set and goes back; a press at 2500 ms finds it cleared and shows the toast again.
		// With back stack entries, every press pops at once.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count == 0 && !mToastDisplayed) {
			mExitToast.show();
			mHandler.postDelayed(mToastHidden, TOAST_DISPLAY_TIME);
			mToastDisplayed = true;
		} else {
			mExitToast.cancel();
			try {
				super.onBackPressed();
			} catch (Exception e) {
				// An exception from the normal back handling is logged under the class name, not
				// rethrown.
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
		}
	}

	/**
	 * Set in initActionBar; their add order fixes the indexes used by setSelectedTab.
	 */
	ActionBar.Tab tabHome, tabWatchTv, tabTvGuide, tabVod;

	private void initActionBar() {

		getSupportActionBar().setTitle(null);
		getSupportActionBar().setIcon(R.drawable.home_icon);

		final ActionBar bar = getSupportActionBar();

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayHomeAsUpEnabled(true);

		// Each listener gets the activity class its tab opens and a tag string.
		final TabListener homeTabListener = new TabListener(this,
				HomeActivity.class, "Home");
		final TabListener watchTvTabListener = new TabListener(this,
				WatchTvActivity.class, "live");
		final TabListener tvGuideTabListener = new TabListener(this,
				TvGuideActivity.class, "Epg");
		final TabListener vodTabListener = new TabListener(this,
				VodLandingPageActivity.class, "vod");

		tabWatchTv = bar.newTab().setText(getString(R.string.watch_tv))
				.setTabListener(watchTvTabListener);
		tabTvGuide = bar.newTab().setText(getString(R.string.tv_guide))
				.setTabListener(tvGuideTabListener);
		tabVod = bar.newTab().setText(getString(R.string.vod))
				.setTabListener(vodTabListener);
		tabHome = bar.newTab().setIcon(R.drawable.home_icon)
				.setTabListener(homeTabListener);

		// The add order (home, watch TV, guide, VOD) gives indexes 0 to 3. HomeActivity passes
		// Tabs.Home.ordinal(), so the Tabs ordinals must follow this order.
		bar.addTab(tabHome);
		bar.addTab(tabWatchTv);
		bar.addTab(tabTvGuide);
		bar.addTab(tabVod);

		// Each listener is allowed to select only after all four tabs are in place.
		homeTabListener.setCanSelect(true);
		watchTvTabListener.setCanSelect(true);
		tvGuideTabListener.setCanSelect(true);
		vodTabListener.setCanSelect(true);
	}

	/**
	 * Hides the home icon and selects the tab at index i, counted in add order.
	 */
	protected void setSelectedTab(int i) {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setSelectedNavigationItem(i);
	}

}
