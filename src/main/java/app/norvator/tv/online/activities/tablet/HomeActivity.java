/*
 * Tablet home screen: a ViewPager with a TV landing page and a VOD page, driven by a page
 * indicator. onCreate also asks EpgAqDataAccess for reminders without a listener. onResume runs
 * the crash check and then registerGCM. Clicking a VOD item opens VodLandingPageActivity for that
 * item with content type 1 and finishes this activity. The update task and the Play Services check
 * are private helpers; when run, the update task shows the base class's update dialog.
 */
package app.norvator.tv.online.activities.tablet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.fragments.tablet.home.HomeTvLandingFragment;
import app.norvator.tv.online.fragments.tablet.home.HomeVodFragment;
import app.norvator.tv.online.listeners.HomeListener;
import app.norvator.tv.online.misc.HockeyAppHelper;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.misc.UpdateChecker;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.androidx.IconPagerAdapter;
import com.viewpagerindicator.androidx.PageIndicator;

public class HomeActivity extends AbstractActivity implements HomeListener {
    public static final String SHOW_BANNER = "showBanner";
    /**
     * Returned by getTabName as the ordinal of TabsMenu.Home.
     */
    private final int mTabName = TabsMenu.Home.ordinal();

    private PageIndicator mIndicator;
    private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, TabsMenu.Home);

        setContentView(R.layout.home_layout_online);
        mPager = (ViewPager) findViewById(R.id.home_pager);
        mPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // The limit of 3 is above the two pages, so both pages are kept alive while swiping.
        mPager.setOffscreenPageLimit(3);

        // A null listener is passed, so this activity handles no result from the reminders request
        // itself.
        EpgAqDataAccess.getReminders(this, null);

        mIndicator = (PageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    @Override
    protected void onResume() {


        super.onResume();
        HockeyAppHelper.checkForCrashes(this);
        registerGCM();
    }

    @Override
    public void onVodClick(String aId, String aOwnerId, long aOwnerFlag) {
        Intent i = new Intent(this, VodLandingPageActivity.class);
        i.putExtra("vodId", aId);
        i.putExtra("ownerId", aOwnerId);
        i.putExtra("ownerFlag", aOwnerFlag);
        // Passed as a long under "contentType", the same type and key that
        // AbstractActivity.startWithCheckIfSingleOwner uses for VOD.
        i.putExtra("contentType", 1L);

        startActivity(i);
        finish();
    }

    /**
     * Both fragments are created once, in the constructor, and getItem hands back those same
     * instances by position.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private Fragment[] mFragments;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            initFragments();
        }

        private void initFragments() {
                mFragments = new Fragment[] {
                    new HomeTvLandingFragment(),
                    new HomeVodFragment()
                };
        }

        @Override
        public Fragment getItem(int i) {
            // An index of 2 or more throws here, while a negative index fails on the array access
            // instead.
            if (i >= mFragments.length) {
                throw new IllegalArgumentException("Wrong position");
            }
            return mFragments[i];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same indicator icon.
            return R.drawable.square_indicator
                    ;
        }
    }


    private void registerGCM() {
    }

    /**
     * Returns true when Play Services reports SUCCESS. Otherwise it shows the library's error
     * dialog with request code 9000 and returns false.
     */
    private boolean checkIfPlayServicesIsEnable() {
        boolean isPlayServiceEnable = true;

        int lPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (lPlayServices != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(lPlayServices, this,
                    9000).show();
            isPlayServiceEnable = false;
        }

        return isPlayServiceEnable;
    }


    @Override
    public int getTabName() {
        return mTabName;
    }

    /**
     * doInBackground runs UpdateChecker off the UI thread and then reads its static
     * IS_NEW_VERSION_AVAILABLE flag. onPostExecute shows the update dialog on the UI thread when
     * that flag is true.
     */
    private class CheckNewVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            UpdateChecker.isNewVersionAvailable(getApplicationContext());
            return UpdateChecker.IS_NEW_VERSION_AVAILABLE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                showUpdateDialog();
            }
        }
    }
}
