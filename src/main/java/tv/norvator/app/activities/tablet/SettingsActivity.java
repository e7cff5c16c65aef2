/*
 * Tablet settings screen: a SettingsFragment in the main container acts as the menu, and onAction,
 * the DashboardCallback entry point, logs a statistics event for each choice and then either shows
 * a sub-page fragment in the second container or starts a side task. Sub-page fragments are
 * created on first use and kept in fields, so reopening one reuses the same instance. Two
 * background tasks do the longer work. One fetches a token and base URL, then opens the account
 * page in WebPageActivity. The other wipes local data, unpairs the device and restarts the app at
 * the logon screen.
 */
package tv.norvator.app.activities.tablet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.fragments.AboutFragment;
import tv.norvator.app.fragments.BookmarksVodFragment;
import tv.norvator.app.fragments.FavChannelsFragment;
import tv.norvator.app.fragments.RemindersFragment;
import tv.norvator.app.fragments.RentalsFragment;
import tv.norvator.app.fragments.SettingsFragment;
import tv.norvator.app.fragments.TutorialFragment;
import tv.norvator.app.listeners.DashboardCallback;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SharingHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.LogonManager;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class SettingsActivity extends SherlockFragmentActivity implements DashboardCallback {

    /**
     * Menu fragment shown in settings_container; updateLoginAction asks it to rebuild its items.
     */
    private SettingsFragment mSettingsFragment;

    /**
     * The sub-page fragments below are made lazily in onAction and reused; each goes into
     * settins_second_container, replacing whichever sub-page was there.
     */
    private BookmarksVodFragment mBookmarksFragment;
    private RemindersFragment mRemindersFragment;
    private RentalsFragment mRentalsFragment;
    private FavChannelsFragment mFavChannelsFragment;
    private AboutFragment mAboutfragment;
    private TutorialFragment mTutorialFragment;
    /**
     * Created once in onCreate and disposed in finish, so finish relies on onCreate having set it.
     */
    protected SafeAsyncTaskManager<Void> mTaskManager;
    /**
     * mBaseUrl and mToken are filled by setUrl from the account-page response and read when the
     * page URL is built.
     */
    private String mBaseUrl;
    private String mToken;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTaskManager == null)
            mTaskManager = new SafeAsyncTaskManager<Void>(getClass());

        setContentView(R.layout.settings_layout_t);

        // After a configuration change the fragment manager has already restored the menu
        // fragment, so it is looked up by container first and only made new when absent.
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
        if (mSettingsFragment == null)
            mSettingsFragment = new SettingsFragment();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.settings));
        actionBar.setIcon(R.drawable.home_icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding only when not yet added keeps a restored fragment from being added a second time
        // to the same container.
        if (!mSettingsFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.settings_container, mSettingsFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings"));
    }

    @Override
    public void finish() {
        // Runs both on a normal finish and at the end of a disconnect, so the task manager is
        // disposed on either path.
        mTaskManager.dispose(true);
        super.finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this one, not just back.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Fragment cases share one pattern: publish an event, create the fragment on first use, and
     * replace the second container only if that fragment is not already added, so choosing the
     * open page again commits nothing. ShareApp is the only case that publishes no event.
     */
    @Override
    public void onAction(DashboardAction action) {
        switch (action) {
            case Bookmarks:
                StatisticsManager.getInstance(this).publishEvent(
                        new AppDictionary("settings", "bookmarks"));
                if (mBookmarksFragment == null)
                    mBookmarksFragment = new BookmarksVodFragment();
                if (!mBookmarksFragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mBookmarksFragment).commit();
                break;
            case Reminders:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "reminders"));
                if (mRemindersFragment == null)
                    mRemindersFragment = new RemindersFragment();
                if (!mRemindersFragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mRemindersFragment).commit();
                break;
            case Rentals:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "rentals"));
                if (mRentalsFragment == null)
                    mRentalsFragment = new RentalsFragment();
                if (!mRentalsFragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mRentalsFragment).commit();
                break;
            case FavChannels:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "favorite"));
                if (mFavChannelsFragment == null)
                    mFavChannelsFragment = new FavChannelsFragment();
                if (!mFavChannelsFragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mFavChannelsFragment).commit();
                break;
            case ShareApp:
                SharingHelper.shareApp(getApplicationContext());
                break;
            case About:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "about"));
                if (mAboutfragment == null)
                    mAboutfragment = new AboutFragment();
                if (!mAboutfragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mAboutfragment).commit();
                break;
            case Tutorial:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "manual"));
                if (mTutorialFragment == null)
                    mTutorialFragment = new TutorialFragment();
                if (!mTutorialFragment.isAdded())
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settins_second_container, mTutorialFragment).commit();
                break;
            case Connect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "connect"));
                // Opens the logon dialog over this activity through its own fragment manager, with
                // both flags false.
                LogonManager.openLogonFragmentDialog(getSupportFragmentManager(), false, false);
                break;
            case Disconnect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "disconnect"));
                onDisconnectClicked();
                break;
            case MyAccount:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "account"));
                redirectToMyAccountPage(this);
                break;
        }
    }

    /**
     * Runs the request on a background thread. It sends fixed parameters plus this device's id,
     * and the response is stored through setUrl into mBaseUrl and mToken, which onPostExecute then
     * reads on the main thread to open the subscription page.
     */
    private void redirectToMyAccountPage(final Context ctx) {
        (new AsyncTask<Void, Void, Void>() {
            // Set in doInBackground when the request throws; onPostExecute then opens nothing.
            private boolean mFailed;

            /**
             * {@inheritDoc}
             */
            @Override
            protected Void doInBackground(Void... params) {
                WebServiceRequest request = new WebServiceRequest("capi.aspx", ctx);
                request.addParameter("z", "lcmintegrationtoken");
                request.addParameter("u", SystemHelper.getDeviceId(ctx));
                request.addParameter("a", "vft");
                String response = null;
                try {
                    response = request.execute();
                    // The response is parsed only when execute() returns. On either exception it
                    // is logged and no page is opened.
                    setUrl(response);
                } catch (NotLoggedInException e) {
                    mFailed = true;
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    mFailed = true;
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onPostExecute(Void result) {
                if (mFailed)
                    return;
                // Example: base "B/" and token "T" give "B/Subscription/Index?token=T"; no
                // separator is added, so the base has to carry its own trailing slash.
                String url = new StringBuilder().append(mBaseUrl).append("Subscription/Index?token=").append(mToken).toString();

                // The URL reaches the web page screen through the webPageUrl extra.
                Intent intent = new Intent(ctx, WebPageActivity.class);
                intent.putExtra("webPageUrl", url);
                startActivity(intent);

                super.onPostExecute(result);
            }
        }).execute();

    }

    /**
     * Parses the response as a JSON object and copies its token and lcmBaseUrl strings. Bad JSON
     * or a missing key is printed and leaves the fields not yet reached as they were, so the token
     * can be updated while the base URL is not.
     */
    protected void setUrl(String resp) {
        try {
            JSONObject data = new JSONObject(resp);
            mToken = data.getString("token");
            mBaseUrl = data.getString("lcmBaseUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects this device: a progress dialog covers the work while local data is wiped and the
     * device is unpaired, then the app restarts at LogonActivity.
     */
    public void onDisconnectClicked() {
        (new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(SettingsActivity.this,
                                null, getString(R.string.loading));
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Local cleanup comes first, so it happens even when the unpairing below fails for
                // lack of network.
                DataDownloaderService.clearDB(SettingsActivity.this);
                SystemHelper.clearApplicationData(SettingsActivity.this);
                AQUtility.cleanCacheAsync(SettingsActivity.this);
                try {
                    // A network failure is only printed; onPostExecute still runs and moves to the
                    // logon screen.
                    LogonManager.unpairing(SettingsActivity.this, SystemHelper.getDeviceId(SettingsActivity.this));
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread; the dialog from onPreExecute is dismissed before
                // leaving.
                progress.dismiss();
                Intent i = new Intent(SettingsActivity.this, LogonActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the current task, so Back from
                // the logon screen cannot return into the cleared screens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // Pair mode 3 is stored after the logon screen is started; finish then disposes
                // the task manager and closes this screen.
                SharedPreferencesHelper.setPairMode(SettingsActivity.this, 3);
                StatisticsManager.sendStats(SettingsActivity.this, "unpair", null);
                finish();
            }
        }).execute();
    }

    /**
     * Asks the settings fragment to rebuild its menu; valid only after onCreate has set
     * mSettingsFragment.
     */
    public void updateLoginAction() {
        mSettingsFragment.initMenu();
    }
}
