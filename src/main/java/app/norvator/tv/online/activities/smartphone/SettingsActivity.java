/*
 * Settings hub. It hosts a SettingsFragment and, as its DashboardCallback, turns each
 * DashboardAction into a navigation step: starting another activity, showing a dialog fragment, or
 * calling the logon or sharing helpers. Most actions first publish a statistics event. The
 * parental-control entry goes through a confirmation dialog and opens ParentalControlActivty only
 * from its accepted callback. updateLoginAction lets other code make the fragment rebuild its menu
 * through initMenu.
 */
package app.norvator.tv.online.activities.smartphone;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.SafeFragmentActivity;
import app.norvator.tv.online.ds.listeners.DashboardCallback;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.network.LogonManagerV2;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.DevicesFragment;
import app.norvator.tv.online.fragments.SettingsFragment;
import app.norvator.tv.online.listeners.PGConfirmationCallback;
import app.norvator.tv.online.parentalcontrol.PGConfirmationDialogFragment;

public class SettingsActivity extends SafeFragmentActivity implements DashboardCallback {
    private SettingsFragment mSettingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_fragment_layout);
        // Only the home button is enabled, not display-home-as-up, and it shows the home icon
        // rather than the back icon used by the child screens.
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setIcon(R.drawable.home_icon);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSettingsFragment = new SettingsFragment();
        // The reference is kept so updateLoginAction can reach this fragment later.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragme_container, mSettingsFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The child screens call finish(), but here home uses NavUtils up-navigation,
                // which needs a parent activity declared for this activity in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAction(DashboardAction action) {
        switch (action) {
            case Tutorial:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "manual"));
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case Rentals:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "rentals"));
                startActivity(new Intent(this, RentalsActivity.class));
                break;
            case Bookmarks:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "bookmarks"));
                startActivity(new Intent(this, BookmarksForCatchupActivity.class));
                break;
            case Reminders:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "reminders"));
                startActivity(new Intent(this, RemindersActivity.class));
                break;
            case FavChannels:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "favorites"));
                startActivity(new Intent(this, FavChannelsActivity.class));
                break;
            case ShareApp:
                // Sharing is delegated to SharingHelper and records no statistics event here.
                SharingHelper.shareApp(this);
                break;
            case Connect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "connect"));
                LogonManagerV2.openLogonFragmentDialog(getSupportFragmentManager(), false, false);
                break;
            case Disconnect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "disconnect"));
                // mTaskManager is inherited from SafeFragmentActivity and is handed to the
                // disconnect helper.
                LogonManagerV2.disconnect(this, mTaskManager);
                break;
            case Faq:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "faq"));
                startActivity(new Intent(this, SelfCareActivity.class));
                break;
            case About:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "about"));
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case Stb:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "selecttvdecoder"));
                // The devices picker is shown as a dialog fragment over this screen rather than as
                // a new activity.
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                DevicesFragment devices = new DevicesFragment();
                devices.show(fm, "DevicesFragment");
                break;
            case ParentalControl:
                showPGDialog();
                break;
            case ProximityDetection:
                startActivity(new Intent(this, ProximityDetectionActivity.class));
                break;
        }
    }

    /**
     * Builds the parental-control confirmation dialog. Its accepted callback ignores the pg value
     * and opens the parental-control screen, while cancel does nothing and leaves the user on
     * settings.
     */
    private void showPGDialog()
    {
        PGConfirmationDialogFragment pgFragment = new PGConfirmationDialogFragment(new PGConfirmationCallback() {
            @Override
            public void accepted(int pg) {
                // Inside the anonymous callback, this refers to the callback, so the intent is
                // built with the application context; startActivity still resolves to the outer
                // activity.
                startActivity(new Intent(getApplicationContext(), ParentalControlActivty.class));
            }

            @Override
            public void cancel() {

            }
        });
        Bundle args = new Bundle();
        // The mode travels as a fragment argument, which the framework keeps when the dialog
        // fragment is recreated.
        args.putInt("mode", 99);
        pgFragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        pgFragment.show(fm, "confiramtion");
    }

    /**
     * Public so other code can refresh the settings menu; it relies on onCreate having set
     * mSettingsFragment.
     */
    public void updateLoginAction(){
        mSettingsFragment.initMenu();
    }
}
