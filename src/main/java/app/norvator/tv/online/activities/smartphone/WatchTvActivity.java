/*
 * Live TV tab of the home screen. onCreate puts a LiveTvPageSlidingTabStripFragment into the
 * drawer layout's container, publishes a statistics event and asks EpgAqDataAccess for reminders
 * with a null second argument. Each onResume runs the crash check and then registerGCM. The class
 * also holds a Play Services availability check that shows the library's error dialog, and an
 * AsyncTask that queries UpdateChecker and opens the update dialog when a new version exists.
 */
package app.norvator.tv.online.activities.smartphone;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.statistics.AppDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.fragments.LiveTvPageSlidingTabStripFragment;
import app.norvator.tv.online.fragments.ProgramsGrid;
import app.norvator.tv.online.misc.HockeyAppHelper;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.misc.UpdateChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class WatchTvActivity extends AbstractHomeActivity {

    private ProgramsGrid mProgramsGrid;
    private LiveTvPageSlidingTabStripFragment liveTvPageSlidingTabStripFragment;
    /**
     * Request code handed to getErrorDialog, so the resolution result can be matched when it comes
     * back to this activity.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.WatchTv);
        // The drawer layout's container id is fragment_container, not the fragme_container used by
        // the other screens.
        setContentView(R.layout.one_fragment_layout_drawer);
        liveTvPageSlidingTabStripFragment = new LiveTvPageSlidingTabStripFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, liveTvPageSlidingTabStripFragment).commit();

        StatisticsManager.getInstance(this).publishEvent(new AppDictionary("watch tv"));

        EpgAqDataAccess.getReminders(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The crash check runs on every resume, not only at creation, so it repeats each time the
        // screen comes back to the front.
        HockeyAppHelper.checkForCrashes(this);

        registerGCM();
        
    }

    private void registerGCM()
    {
    }
    
    /**
     * Checks whether Google Play Services is available and shows the error dialog if not.
     */
    private boolean checkIfPlayServicesIsEnable()
    {
        boolean isEnable;
        // Any result other than SUCCESS shows the library's error dialog for that code and returns
        // false.
        int response = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (response != ConnectionResult.SUCCESS)
        {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(response, this, PLAY_SERVICES_RESOLUTION_REQUEST);
            dialog.show();
            isEnable = false;
        } else
        {
            isEnable = true;
        }

        return isEnable;
    }

    private class CheckNewVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // The return value of isNewVersionAvailable is dropped; the result is read from the
            // static IS_NEW_VERSION_AVAILABLE flag, so that call must set the flag before it
            // returns.
            UpdateChecker.isNewVersionAvailable(getApplicationContext());
            return UpdateChecker.IS_NEW_VERSION_AVAILABLE;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the main thread; FORCE_UPDATE is read from the same static holder and passed
            // to showUpdateDialog, which comes from the base class.
            if (result) {
                showUpdateDialog(UpdateChecker.FORCE_UPDATE);
            }
        }

    }
}
