/*
 * Hosts the settings fragment and acts as its DashboardCallback. onAction receives the chosen
 * entry, records a statistics event for most entries, and opens the matching screen, the logon
 * dialog, the share flow, the account page or the disconnect flow. The account page needs a token:
 * redirectToMyAccountPage fetches it on a background thread, setUrl parses it into the mBaseUrl
 * and mToken fields, and onPostExecute opens a web page only when both fields were filled.
 * Disconnecting clears local data and unpairs the device off the main thread, then starts the
 * logon screen in a fresh task and finishes this one.
 */
package tv.norvator.app.activities.smartphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;

import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.fragments.SettingsFragment;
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

public class SettingsActivity extends SherlockFragmentActivity implements
        DashboardCallback {

    /**
     * Holds either the fragment restored by the FragmentManager or a new one added in onCreate;
     * updateLoginAction calls into it, so onCreate must have run first.
     */
    private SettingsFragment mSettingsFragment;
    protected SafeAsyncTaskManager<Void> mTaskManager;
    /**
     * Filled by setUrl from the token response and read in onPostExecute; both fields are reset to
     * null at the start of every account-page request.
     */
    private String mBaseUrl;
    private String mToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTaskManager == null) {
            mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
        }
        setContentView(R.layout.one_fragment_layout);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setIcon(R.drawable.home_icon);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Looking up the container first lets a recreated activity reuse the restored fragment
        // instead of adding a second one on top.
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, mSettingsFragment).commit();
        }
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings"));
    }

    @Override
    public void finish() {
        // Overriding finish() ties disposal to every explicit finish, including the one at the end
        // of the disconnect flow.
        mTaskManager.dispose(true);
        super.finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this one in the manifest,
                // rather than just finishing as the other screens do.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    @Override
    public void onAction(DashboardAction action) {
        switch (action) {
            case Bookmarks:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "bookmarks"));
                startActivity(new Intent(this, BookmarksForCatchupActivity.class));
                break;
            case Reminders:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "reminders"));
                startActivity(new Intent(this, RemindersActivity.class));
                break;
            case Rentals:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "rentals"));
                startActivity(new Intent(this, RentalsActivity.class));
                break;
            case FavChannels:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "favorite"));
                startActivity(new Intent(this, FavChannelsActivity.class));
                break;
            // Sharing is the one listed entry that publishes no statistics event; unlisted actions
            // are ignored by the default branch.
            case ShareApp:
                SharingHelper.shareApp(this);
                break;
            case About:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "about"));
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case Tutorial:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "manual"));
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case Connect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "connect"));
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
            default:
                break;
        }        
    }
    
    /**
     * Requests an integration token off the main thread, then opens the account page in
     * WebPageActivity. Request and network exceptions are logged and the page is not opened.
     */
    private void redirectToMyAccountPage(final Context ctx) {
        // Clearing both fields first means a failed or partial response cannot reuse values from
        // an earlier request, since onPostExecute checks them for null.
        mBaseUrl = null;
        mToken = null;
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WebServiceRequest wsRequest = new WebServiceRequest("capi.aspx", ctx);
                wsRequest.addParameter("z", "lcmintegrationtoken");
                wsRequest.addParameter("u", SystemHelper.getDeviceId(ctx));
                wsRequest.addParameter("a", "vft");
                try {
                    String response = wsRequest.execute();
                    setUrl(response);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If the response lacked either key, for example a token without lcmBaseUrl,
                // mBaseUrl stays null and this returns without opening anything.
                if (mBaseUrl == null || mToken == null) {
                    return;
                }
                // No separator is added, so the path is appended directly to lcmBaseUrl: a base
                // ending in a slash yields base followed by Subscription/Index?token= and the
                // token.
                String profileUrl = mBaseUrl + "Subscription/Index?token=" + mToken;
                Intent intent = new Intent(ctx, WebPageActivity.class);
                intent.putExtra("webPageUrl", profileUrl);
                startActivity(intent);
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }
    
    /**
     * Runs on the background thread and parses the response as JSON. It stores token before
     * lcmBaseUrl, and a JSON error stops at the first missing key, so a response with only a token
     * sets mToken and leaves mBaseUrl null.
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
     * Public entry point that asks the fragment to rebuild its menu; it relies on onCreate having
     * set mSettingsFragment.
     */
    public void updateLoginAction() {
        mSettingsFragment.initMenu();
    }

    private void onDisconnectClicked() {
        // The progress dialog is shown on the main thread in onPreExecute, clearing and unpairing
        // run in the background, and the dialog is dismissed in onPostExecute before navigating.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(SettingsActivity.this, null,
                        getString(R.string.loading));
            }

            @Override
            protected Void doInBackground(Void... params) {
                DataDownloaderService.clearDB(SettingsActivity.this);
                SystemHelper.clearApplicationData(SettingsActivity.this);
                AQUtility.cleanCacheAsync(SettingsActivity.this);
                // Unpairing is attempted after local data has been cleared; a network failure is
                // only printed, and the flow still goes on to the logon screen.
                try {
                    LogonManager.unpairing(SettingsActivity.this,
                            SystemHelper.getDeviceId(SettingsActivity.this));
                } catch (NetworkUnavailableException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progress.dismiss();
                Intent i = new Intent(SettingsActivity.this,
                        LogonActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the logon screen in a fresh task,
                // removing this activity and the rest of the old back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // The pair mode and the unpair statistic are recorded after the logon activity has
                // been started, and this activity is then finished explicitly.
                SharedPreferencesHelper.setPairMode(SettingsActivity.this, 3);
                StatisticsManager.sendStats(SettingsActivity.this,
                "unpair", null);
                SettingsActivity.this.finish();
            }
        };
        asyncTask.execute();
    }

}
