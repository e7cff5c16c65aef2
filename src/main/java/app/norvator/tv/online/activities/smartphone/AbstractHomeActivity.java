/*
 * Base class for the drawer-navigated home screens. A subclass calls onCreate(Bundle, TabsMenu)
 * with its own tab, which builds the ActivityDrawer. Later lifecycle callbacks (post-create,
 * configuration change, state save and restore, option selection) are forwarded to that drawer.
 * While the screen is in front it listens for connectivity changes and sends DataChangeService
 * request 1 on resume and request 2 on pause. Picking another drawer tab starts that screen and
 * finishes this one, so home screens replace each other instead of stacking.
 */
package app.norvator.tv.online.activities.smartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.ActivityDrawer;
import app.norvator.tv.online.chromecast.ChromecastManager;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import tv.norvator.app.receivers.NetworkReceiver;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.ds.services.StbCommunicationService;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.smartphone.RemoteFragment;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.ui.NetworkDialogHelper;
import app.norvator.tv.online.vod.activities.smartphone.VodOwnersActivity;

/**
 * Super class for all Activities that implements The Drawer Menu Navigation
 */
public abstract class AbstractHomeActivity extends AppCompatActivity implements ActivityDrawer.DrawerOnChooseTabMenuListner, ActivityDrawer.DrawerOnChooseTabSettingsListner {

    /**
     * Created only in onCreate(Bundle, TabsMenu) and used by every later lifecycle method here, so
     * each subclass must go through that overload rather than the single-argument onCreate.
     */
    private ActivityDrawer mActivityDrawer;

    private ChromecastManager mChromecastManager;

    /**
     * Non-null exactly while registered: set in initNetworkReceiver from onResume and cleared in
     * releaseNetworkReceiver from onPause.
     */
    private NetworkReceiver mNetworkReceiver;
    private NetworkDialogHelper mNetworkDialogHelper;

    /**
     * Rebuilt on every onResume; onBackPressed uses whether it is still on screen to tell a first
     * back press from a second.
     */
    private Toast mExitToast;

    /**
     * tab identifies the current screen; selectMenuItem compares against it so that tapping this
     * screen's own tab starts nothing.
     */
    protected void onCreate(Bundle savedInstanceState, TabsMenu tab) {

        mActivityDrawer = new ActivityDrawer(this, tab);
        mActivityDrawer.initTabs(R.array.tabs_menu, R.array.tabs_settings);

        super.onCreate(savedInstanceState);

        // The null check keeps one helper per activity instance; its button only cancels the
        // dialog.
        if (mNetworkDialogHelper == null) {
            mNetworkDialogHelper = new NetworkDialogHelper(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        mExitToast = Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT);
        
        // Paired with releaseNetworkReceiver in onPause, so network dialogs only appear while this
        // screen is in the foreground.
        initNetworkReceiver();
        
        Intent intent = new Intent(this, DataChangeService.class);
        // The meaning of the request codes lives in DataChangeService; this class only sends 1
        // here and 2 in onPause.
        intent.putExtra("request", 1);
        startService(intent);
    }

    @Override
    protected void onPause() {

        Intent intent = new Intent(this, DataChangeService.class);
        intent.putExtra("request", 2);
        startService(intent);
        
        super.onPause();

        releaseNetworkReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawer writes its own state into the same bundle and reads it back in
        // onRestoreInstanceState.
        mActivityDrawer.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mActivityDrawer.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the platform onPostCreate, by which point the subclass has set its content
        // view, so the drawer can finish wiring the action bar.
        mActivityDrawer.initActionBar(false);
        mActivityDrawer.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityDrawer.onConfigurationChanged(newConfig);
    }

    @Override
    public void selectMenuItem(int itemPosition, ListAdapter mTabsNamesList, TabsMenu mTab) {
        Intent i = null;
        if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.tv_guide)) && mTab != TabsMenu.TvGuide) {
            i = new Intent(this, ChannelsActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.watch_tv)) && mTab != TabsMenu.WatchTv) {
            i = new Intent(this, WatchTvActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.vod)) && mTab != TabsMenu.Vod) {
            i = new Intent(this, VodOwnersActivity.class);
            i.putExtra("contentType", 1L);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getString(R.string.catchup_tv)) && mTab != TabsMenu.CatchupTv) {
            i = new Intent(this, VodOwnersActivity.class);
            i.putExtra("contentType", 2L);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getString(R.string.recordings)) && mTab != TabsMenu.Recording) {

            // If the permission check fails, the method returns before any intent is built, so the
            // user stays on the current screen.
            boolean rverify = PermissionManager.isAllowed(this, PermissionManager.Action.SetRecordings);
            if (!rverify)
                return;

            i = new Intent(this, RecordingsActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.settings_my_account)) && mTab != TabsMenu.MyAccount) {

            boolean mpverify = PermissionManager.isAllowed(this, PermissionManager.Action.SetRecordings);
            if (!mpverify)
                return;

            i = new Intent(this, MyAccountActivity.class);
        } else if (mTabsNamesList.getItem(itemPosition).equals(getResources().getString(R.string.remote))) {
            onRemoteClick();
        }

        // The new screen starts without animation, and overridePendingTransition(0, 0) also
        // removes the closing transition of this finished activity, so switching tabs looks
        // instant.
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }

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
    public void onBackPressed() {
        if (!mExitToast.getView().isShown()) {
            mExitToast.show();
        } else {
            stopService(new Intent(this, StbCommunicationService.class));
            mExitToast.cancel();
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epg, menu);
        // The search item is made visible only on phones; on tablets it keeps whatever visibility
        // the menu resource gives it.
        if (!UIHelper.isTablet(this)) {
            menu.findItem(R.id.menu_search).setVisible(true);
        }

        menu.findItem(R.id.media_route_menu_item);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer gets the first chance at the item, so a tap on its toggle is consumed before
        // the Up handling below.
        if (mActivityDrawer.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Create a simple intent that starts the hierarchical parent
                // activity and
                // use NavUtils in the Support Package to ensure proper
                // navigation up.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a
                    // new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntent(NavUtils.getParentActivityIntent(this))
                    // Navigate up to the closest parent
                    .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpFromSameTask(this);
                }

                return true;

            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilt by prepareUpdateNotificationDialog on every showUpdateDialog call.
     */
    private AlertDialog mUpdateNotificationDialog;

    private void prepareUpdateNotificationDialog(final boolean forceUpdate) {
        mUpdateNotificationDialog = new AlertDialog.Builder(this).create();
        mUpdateNotificationDialog.setIcon(R.drawable.home_icon);
        mUpdateNotificationDialog.setTitle(getString(R.string.new_version_available));

        if (forceUpdate) {
            mUpdateNotificationDialog.setMessage(getString(R.string.force_update));
        } else {
            mUpdateNotificationDialog.setMessage(getString(R.string.would_you_like_to_update));
        }
        mUpdateNotificationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });

        mUpdateNotificationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forceUpdate) {
                    AbstractHomeActivity.this.finish();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog each call, so the forceUpdate flag of the latest call decides the
     * message and the buttons.
     */
    protected void showUpdateDialog(boolean forceUpdate) {
        prepareUpdateNotificationDialog(forceUpdate);
        mUpdateNotificationDialog.show();
    }

    /**
     * When UseRemote is not allowed, nothing happens here. When it is allowed, a "remote"
     * statistics event is published and the RemoteFragment is shown as a dialog under the tag
     * "RemoteFragment".
     */
    private void onRemoteClick() {
        boolean allowed = PermissionManager.isAllowed(AbstractHomeActivity.this, PermissionManager.Action.UseRemote);
        if (allowed) {
            StatisticsManager.getInstance(AbstractHomeActivity.this).publishEvent(new AppDictionary("remote"));
            FragmentManager fm = getSupportFragmentManager();
            RemoteFragment remotefragment = new RemoteFragment();
            remotefragment.show(fm, "RemoteFragment");
        }
    }
    
    private void initNetworkReceiver() {
        // The null check prevents a second registration of the same receiver if
        // initNetworkReceiver runs again before releaseNetworkReceiver.
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkStateCallback() {
                @Override
                public void onNetworkStateChanged(boolean connected) {
                    if (mNetworkDialogHelper != null) mNetworkDialogHelper.showDialog(connected);
                }
            });

            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    
    private void releaseNetworkReceiver() {
        if (mNetworkReceiver != null) unregisterReceiver(mNetworkReceiver);
        // Clearing the field lets the next onResume register a new receiver.
        mNetworkReceiver = null;
    }
}
