/*
 * Base tablet activity that wires the navigation drawer, the network-loss dialog, double-tap Back
 * to exit, and drawer-driven navigation between the tablet screens. Subclasses must call
 * onCreate(Bundle, TabsMenu) first, because it creates mActivityDrawer, which the save and
 * restore, post-create, configuration and options callbacks all use. Each resume registers the
 * connectivity receiver and starts DataChangeService with request 1; each pause starts it with
 * request 2 and unregisters the receiver. Drawer picks arrive through selectMenuItem and
 * selectSettingsItem. Most of them start the target activity without animation and finish this
 * one.
 */
package app.norvator.tv.online.activities.tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.ActivityDrawer;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import tv.norvator.app.receivers.NetworkReceiver;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.ds.services.StbCommunicationService;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.tablet.RemoteFragment;
import app.norvator.tv.online.misc.NavUtils;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.ui.NetworkDialogHelper;
import app.norvator.tv.online.vod.activities.tablet.CatchupLandingPageActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import java.util.List;

public abstract class AbstractActivity extends AppCompatActivity implements ActivityDrawer.DrawerOnChooseTabMenuListner, ActivityDrawer.DrawerOnChooseTabSettingsListner {
    private ChromecastManager mChromecastManager;
    /**
     * Each subclass shown here returns the ordinal of its own TabsMenu constant.
     */
    public abstract int getTabName();

    private Toast mExitToast;
    private static final int TOAST_DISPLAY_TIME = 2000;
    private Handler mHandler;
    private boolean mToastDisplayed;
    private AlertDialog mUpdateNotificationDialog;
    /**
     * Connectivity changes are forwarded to mNetworkDialogHelper, which is created in onCreate.
     * The receiver is registered only in onResume, so the helper already exists when the callback
     * runs.
     */
    private NetworkReceiver mNetworkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkStateCallback() {
        @Override
        public void onNetworkStateChanged(boolean isNetwork) {
            mNetworkDialogHelper.showDialog(isNetwork);
        }
    });

    private NetworkDialogHelper mNetworkDialogHelper;

    private ActivityDrawer mActivityDrawer;


    @SuppressLint("ShowToast")
    public void onCreate(Bundle savedInstanceState, TabsMenu tab) {
        // The drawer is built and given its tab and settings arrays before the framework's
        // onCreate. It therefore exists for onRestoreInstanceState, onPostCreate and every later
        // callback that uses it.
        mActivityDrawer = new ActivityDrawer(this, tab);
        mActivityDrawer.initTabs(R.array.tabs_menu_tablet, R.array.tabs_settings);
        super.onCreate(savedInstanceState);

        // One toast instance is kept so that a second Back press can cancel the same toast the
        // first press showed.
        mExitToast = Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT);
        mHandler = new Handler();
        // The null check keeps an existing helper, so it is created only once per instance. Its
        // button only cancels the dialog.
        if (mNetworkDialogHelper == null) {
            mNetworkDialogHelper = new NetworkDialogHelper(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialog, int i) {
                    aDialog.cancel();
                }
            });
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so registration stays paired with the
        // visible lifecycle.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent lDataServiceIntent = new Intent(this, DataChangeService.class);
        // Resume sends request 1 and onPause sends request 2. Apart from that value, the two
        // service starts are identical.
        lDataServiceIntent.putExtra("request", 1);
        startService(lDataServiceIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drawer state is saved into the same bundle that onRestoreInstanceState later hands back
        // to the drawer.
        mActivityDrawer.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mActivityDrawer.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        Intent lDataServiceIntent = new Intent(this, DataChangeService.class);
        lDataServiceIntent.putExtra("request", 2);
        startService(lDataServiceIntent);
        super.onPause();
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_epg, menu);
        // Get the media router menu item
        menu.findItem(R.id.media_route_menu_item);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the first chance at every menu item. If it handles the item, the method
        // returns true and skips the cases below.
        boolean isActionSuccessful = mActivityDrawer.onOptionsItemSelected(item);
        if (isActionSuccessful) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }

        // After navigating up or starting SearchActivity, the item is still passed to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }


    // Handle double-taps on the Back button
    @Override
    public void onBackPressed() {
        // Check if we are on the first level of screen navigation
        int backCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.i(this.getClass().getSimpleName(), "Back stack count: " + backCount);
        // A first press at the root shows the confirmation toast and opens a window of
        // TOAST_DISPLAY_TIME (2000 ms). The else branch runs on a second press inside that window.
        // A press while the fragment back stack has entries pops the top entry instead.
        if (backCount > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!mToastDisplayed) {
            // First Back tap -- ask for confirmation
            mExitToast.show();
            // After 2000 ms, mToastHidden clears mToastDisplayed, so a later press starts the
            // confirmation over again.
            mHandler.postDelayed(mToastHidden, TOAST_DISPLAY_TIME);
            mToastDisplayed = true;
        } else {
            //Close the popup
            mExitToast.cancel();
            try {
                stopService(new Intent(this, StbCommunicationService.class));
                // StbCommunicationService is stopped and the task is sent to the background
                // instead of this activity finishing. Any exception from these calls is only
                // logged.
                moveTaskToBack(true);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "" + e);
            }
        }
    }

    /**
     * Posted by onBackPressed to close the double-tap window.
     */
    private Runnable mToastHidden = new Runnable() {
        @Override
        public void run() {
            mToastDisplayed = false;
        }
    };


    private void prepareUpdateNotificationDialog() {
        mUpdateNotificationDialog = new AlertDialog.Builder(this).create();
        mUpdateNotificationDialog.setIcon(R.drawable.home_icon);
        mUpdateNotificationDialog.setTitle(getString(R.string.new_version_available));
        mUpdateNotificationDialog.setMessage(getString(R.string.would_you_like_to_update));
        mUpdateNotificationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent goMarket = new Intent(Intent.ACTION_VIEW);
                goMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(goMarket);
            }
        });
        mUpdateNotificationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Because the dialog is rebuilt on every call, each show uses a new instance.
     */
    protected void showUpdateDialog() {
        prepareUpdateNotificationDialog();
        mUpdateNotificationDialog.show();
    }


    /**
     * Does nothing without the UseRemote permission. Otherwise it records a "remote" statistics
     * event and shows a RemoteFragment under the tag "RemoteFragment".
     */
    private void onRemoteClick() {
        if (!PermissionManager.isAllowed(this, PermissionManager.Action.UseRemote)) {
            return;
        }

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("remote"));

        FragmentManager fm = getSupportFragmentManager();

        new RemoteFragment().show(fm, "RemoteFragment");

    }


    /**
     * The chosen item is matched by its localized label. Each branch also requires that the
     * current tab differs from the target, so picking the current tab matches no branch and starts
     * nothing. Remote has no such check. VOD and Catch-up hand off to startWithCheckIfSingleOwner
     * with content type 1 or 2 and return early. Recordings and My Account both return silently
     * when the SetRecordings permission is missing.
     */
    @Override
    public void selectMenuItem(int itemPosition, ListAdapter mTabsNamesList, TabsMenu mTab) {
        Intent i = null;
        if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.home))
                && mTab != TabsMenu.Home) {
            i = new Intent(this, HomeActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.tv_guide))
                && mTab != TabsMenu.TvGuide) {
            i = new Intent(this, TvGuideActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.watch_tv))
                && mTab != TabsMenu.WatchTv) {
            i = new Intent(this, WatchTvActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.vod))
                && mTab != TabsMenu.Vod) {
            startWithCheckIfSingleOwner(1);
            return;
        } else if (mTabsNamesList.getItem(itemPosition).equals(getString(R.string.catchup_tv))
                && mTab != TabsMenu.CatchupTv) {
            startWithCheckIfSingleOwner(2);
            return;
        } else if (mTabsNamesList.getItem(itemPosition).equals(getString(R.string.recordings))
                && mTab != TabsMenu.Recording) {

            if (!PermissionManager.isAllowed(this, PermissionManager.Action.SetRecordings)) {
                return;
            }

            i = new Intent(this, RecordingsActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.settings_my_account))
                && mTab != TabsMenu.MyAccount) {

            if (!PermissionManager.isAllowed(this, PermissionManager.Action.SetRecordings)) {
                return;
            }

            i = new Intent(this, MyAccountActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.remote))) {
            onRemoteClick();
        }

        // The target replaces this activity instead of stacking on it: no animation flag,
        // finish(), then a 0,0 transition.
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Fetches the owners asynchronously and counts those whose flag has the contentType bit set.
     * Example: owners with flags 1 and 2 and contentType 1 give 1 & 1 = 1 and 2 & 1 = 0, so
     * exactly one owner matches and its id and flag go into the intent. Content type 1 opens the
     * VOD landing page and any other value opens the Catch-up page. Both launches finish this
     * activity without animation.
     */
    private void startWithCheckIfSingleOwner(final long contentType) {
        VodAqDataAccess.getOwners(this, new AQueryOnCompleteListener<Owner>() {

            @Override
            public void onCompleted(List<Owner> results) {
                int vodOwnerCount = 0;
                Owner lOwner = null;
                for (Owner owner : results) {
                    if ((owner.getFlag() & contentType) != 0) {
                        vodOwnerCount++;
                        lOwner = owner;
                    }
                }
                Intent i;
                if (contentType == 1)
                    i = new Intent(getApplicationContext(), VodLandingPageActivity.class);
                else
                    i = new Intent(getApplicationContext(), CatchupLandingPageActivity.class);

                // Open the single matching owner directly
                if (vodOwnerCount == 1) {
                    i.putExtra("ownerId", lOwner.getId());
                    i.putExtra("ownerFlag", lOwner.getFlag());
                }
                i.putExtra("contentType", contentType);


                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }

            // The untyped overload of the listener has an empty body.
            @Override
            public void onCompleted(Object result) {

            }
        }
        );
    }

    /**
     * Only the "settings" label starts an activity. Unlike selectMenuItem, this one does not
     * finish the current activity, so it stays on the back stack.
     */
    @Override
    public void selectSettingsItem(int position, String[] mTabsNamesList) {
        Intent i = null;
        if (mTabsNamesList[position].equals(getResources().getString(R.string.settings))) {
            i = new Intent(this, SettingsActivity.class);
        }
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action bar is set up with false, and the drawer's post-create step runs after the
        // framework's onPostCreate.
        mActivityDrawer.initActionBar(false);
        mActivityDrawer.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityDrawer.onConfigurationChanged(newConfig);
    }


}
