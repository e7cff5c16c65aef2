/*
 * Builds the tablet settings screen: a settings list fragment fills settings_container and reports
 * the user's choice back through onAction. onAction then shows the matching page in
 * settins_second_container, opens a dialog, starts another activity or runs a login action. Page
 * fragments are created lazily and kept in fields, so picking a page again reuses the same
 * instance. Most actions also publish a statistics event tagged with a settings subsection, and
 * the up button returns to the parent activity.
 */
package app.norvator.tv.online.activities.tablet;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.SafeFragmentActivity;
import app.norvator.tv.online.ds.listeners.DashboardCallback;
import app.norvator.tv.online.ds.managers.SharingHelper;
import app.norvator.tv.online.ds.network.LogonManagerV2;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.AboutFragment;
import app.norvator.tv.online.fragments.BookmarksHostFragment;
import app.norvator.tv.online.fragments.DevicesFragment;
import app.norvator.tv.online.fragments.FavChannelsFragment;
import app.norvator.tv.online.fragments.PGLevelListFragment;
import app.norvator.tv.online.fragments.ProximityDetectionFragment;
import app.norvator.tv.online.fragments.RemindersFragment;
import app.norvator.tv.online.fragments.RentalsFragment;
import app.norvator.tv.online.fragments.SettingsFragment;
import app.norvator.tv.online.fragments.TutorialFragment;

public class SettingsActivity extends SafeFragmentActivity implements DashboardCallback {

    private SettingsFragment mSettingsFragment;
    private AboutFragment mAboutfragment;
    private TutorialFragment mTutorialFragment;
    private BookmarksHostFragment mBookmarksFragment;
    private RemindersFragment mRemindersFragment;
    private DevicesFragment mDevicesFragment;
    private RentalsFragment mRentalsFragment;
    private FavChannelsFragment mFavChannelsFragment;
    private ProximityDetectionFragment mProximityFragment;
    private PGLevelListFragment mPgLevelListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout_t);
        // Kept in a field because updateLoginAction calls back into it.
        mSettingsFragment = new SettingsFragment();

        ActionBar bar = getSupportActionBar();

        bar.setTitle(getString(R.string.settings));
        bar.setIcon(R.drawable.home_icon);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, mSettingsFragment).commit();
        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // navigateUpFromSameTask returns to the parent activity declared for this one in
                // the manifest and finishes this one.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onAction(DashboardAction action) {
        // Dispatches each DashboardAction; any action without a case here does nothing.
        switch (action) {
            case About:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "about"));
                // Each page case follows this pattern: create the fragment on first use, then
                // replace the second container only if the fragment is not already added, so
                // tapping the current page again runs no transaction.
                if (mAboutfragment == null)
                    mAboutfragment = new AboutFragment();
                if (!mAboutfragment.isAdded())
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mAboutfragment).commit();

                break;
            case Connect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "connect"));
                // The login dialog is shown through the fragment manager over this screen rather
                // than in the second container.
                LogonManagerV2.openLogonFragmentDialog(getSupportFragmentManager(), false, false);
                break;
            case ShareApp:
                // Sharing uses the application context, and this case publishes no statistics
                // event.
                SharingHelper.shareApp(getApplicationContext());
                break;
            case Disconnect:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "disconnect"));
                // Disconnect goes through the task manager inherited from SafeFragmentActivity.
                LogonManagerV2.disconnect(this, mTaskManager);
                break;
            case Tutorial:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "manual"));
                if (mTutorialFragment == null)
                    mTutorialFragment = new TutorialFragment();
                if (!mTutorialFragment.isAdded())
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mTutorialFragment).commit();

                break;
            case Bookmarks:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "bookmarks"));
                if (mBookmarksFragment == null) {
                    mBookmarksFragment = new BookmarksHostFragment();
                }
                if (!mBookmarksFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mBookmarksFragment).commit();
                }
                break;
            case Reminders:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "reminders"));
                if (mRemindersFragment == null) {
                    mRemindersFragment = new RemindersFragment();
                }
                if (!mRemindersFragment.isAdded())
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mRemindersFragment).commit();
                break;
            case Rentals:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "rentals"));
                if (mRentalsFragment == null) {
                    mRentalsFragment = new RentalsFragment();
                }
                if (!mRentalsFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mRentalsFragment).commit();
                }
                break;
            case FavChannels:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "favorites"));
                if (mFavChannelsFragment == null) {
                    mFavChannelsFragment = new FavChannelsFragment();
                }
                if (!mFavChannelsFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mFavChannelsFragment).commit();
                }
                break;
            case Faq:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "faq"));
                // FAQ opens SelfCareActivity as a separate screen rather than as a pane.
                startActivity(new Intent(this, SelfCareActivity.class));
                break;
            case Stb:
                StatisticsManager.getInstance(this).publishEvent(new AppDictionary("settings", "selecttvdecoder"));
                FragmentManager fm = getSupportFragmentManager();
                // A new DevicesFragment dialog is created and shown each time, under the tag
                // DevicesFragment.
                DevicesFragment dialog = new DevicesFragment();
                dialog.show(fm, "DevicesFragment");
                break;
            case ParentalControl:
                // Parental control and proximity detection follow the same lazy pane pattern but
                // publish no statistics event.
                if (mPgLevelListFragment == null) {
                    mPgLevelListFragment = new PGLevelListFragment();
                }
                if (!mPgLevelListFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mPgLevelListFragment).commit();
                }
                break;
            case ProximityDetection:
                if (mProximityFragment == null) {
                    mProximityFragment = new ProximityDetectionFragment();
                }
                if (!mProximityFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.settins_second_container, mProximityFragment).commit();
                }
                break;
        }
    }

    /**
     * Re-runs initMenu on the settings fragment created in onCreate, so it can only be used after
     * onCreate.
     */
    public void updateLoginAction() {
        mSettingsFragment.initMenu();
    }
}
