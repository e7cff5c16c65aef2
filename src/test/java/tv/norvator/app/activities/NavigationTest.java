/*
 * Checks moving between screens after a real logon. logOnFromLogonActivity drives the logon dialog
 * and returns the intent it started. The test builds that screen and steers it through the action
 * bar's navigation, the options menu, back presses and a connectivity broadcast. Setup and
 * teardown reuse LogonActivityTest.startTest and endTest, so each test gets fresh statics, fresh
 * server data and no leftover session. nextStarted pops the next started intent and returns its
 * class name, and it fails if nothing was started.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.SettingsTest.nextStarted;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.ChannelsActivity;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.VodHomeActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.misc.Tabs;

/**
 * Jobs N11 (phone: the action bar's list switches Watch TV / TV guide / VOD, the menu opens the settings, back twice
 * leaves) and N12 (tablet: the action bar's tabs switch the screens) after logging on from LogonActivity.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void onAPhoneTheListSwitchesScreensAndBackTwiceLeaves() {
        Intent home = logOnFromLogonActivity("anna", "anna2024");
        // Built from the intent the logon started, so the screen receives the extras the logon
        // passed.
        WatchTvActivity watchTv = Robolectric.buildActivity(WatchTvActivity.class, home).setup().get();
        // the list shows this screen's entry
        assertEquals(0, watchTv.getSupportActionBar().getSelectedNavigationIndex());

        // Calls the navigation callback directly with position 1 and id 1, as choosing the list's
        // second entry would.
        watchTv.onNavigationItemSelected(1, 1);
        assertEquals(ChannelsActivity.class.getName(), nextStarted(watchTv));
        // Switching finishes the old screen instead of stacking it.
        assertTrue(watchTv.isFinishing());

        // Built without an intent, because only its navigation is exercised here.
        ChannelsActivity guide = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        guide.onNavigationItemSelected(2, 2);
        assertEquals(VodHomeActivity.class.getName(), nextStarted(guide));

        // A new WatchTvActivity is built because the first one is finishing; the menu and back
        // checks need a live screen.
        watchTv = Robolectric.buildActivity(WatchTvActivity.class).setup().get();
        shadowOf(watchTv).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(watchTv));

        // Both presses go to the same instance, and only the second one finishes it.
        watchTv.onBackPressed();
        assertFalse("the first back only warns", watchTv.isFinishing());
        watchTv.onBackPressed();
        assertTrue(watchTv.isFinishing());
    }

    @Test
    public void onAPhoneLosingTheNetworkShowsTheNetworkDialog() {
        Intent home = logOnFromLogonActivity("anna", "anna2024");
        WatchTvActivity watchTv = Robolectric.buildActivity(WatchTvActivity.class, home).setup().get();
        ConnectivityManager cm = (ConnectivityManager) watchTv.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network set, the broadcast below reports a lost connection to the
        // screen's receiver.
        shadowOf(cm).setActiveNetworkInfo(null);
        watchTv.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled and the dialog shown on the main looper, so the looper is idled
        // before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the dialog created most recently in the process.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(watchTv.getString(R.string.network_no_connection_title),
                ((TextView) d.findViewById(R.id.title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletTheTabsSwitchScreens() {
        Intent next = logOnFromLogonActivity("anna", "anna2024");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Tab indices follow the declaration order of the Tabs enum, so ordinal() gives a tab's
        // position.
        assertEquals(Tabs.Home.ordinal(), home.getSupportActionBar().getSelectedNavigationIndex());

        home.getSupportActionBar().setSelectedNavigationItem(Tabs.TvGuide.ordinal());
        // Selecting through the action bar fires the same listener a tap would, and its result is
        // posted, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TvGuideActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());
    }
}
