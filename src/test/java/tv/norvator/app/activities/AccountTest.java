/*
 * Account tests for tv.norvator.app against the test server: connecting, disconnecting online and
 * offline, and the my-account page, on a phone and on a tablet. Logging on, HTTP reads,
 * preferences and waiting come from LogonActivityTest; settings rows and taps come from
 * SettingsTest. Each test starts from a reset process state, opens a settings screen and taps
 * dashboard entries. It then checks the started intent, the preferences, the database and what the
 * server reports.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.get;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.LogonActivityTest.prefs;
import static tv.norvator.app.activities.LogonActivityTest.waitFor;
import static tv.norvator.app.activities.SettingsTest.rows;
import static tv.norvator.app.activities.SettingsTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.smartphone.WebPageActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.listeners.DashboardCallback.DashboardAction;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.statistics.StatisticsManager;

/**
 * Jobs N5 (connect from the settings, or when an entry needs a logon), N6 (disconnect, also offline), N7 (my-account
 * page) and N41 (usage statistics reach the server) from LogonActivity against the server stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
        // Clears the base URL so none from an earlier test remains; one test points it at a dead
        // port.
        WebServiceRequest.baseUrl = null;
        // a fresh process: no statistics queued or waiting
        java.lang.reflect.Field instance = StatisticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void notLoggedOnTheDashboardConnectsThroughTheLogonDialog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // When logged off, the last dashboard row is the login entry.
        assertEquals(settings.getString(R.string.settings_login), rows(settings).get(rows(settings).size() - 1));

        // an entry that needs a logon opens the logon dialog instead of its screen
        tap(settings, DashboardAction.Reminders);
        // The entry started no screen; the logon dialog opened instead.
        assertNull(shadowOf(settings).getNextStartedActivity());
        DialogFragment logon = logonDialog(settings);
        // The dialog is dismissed and the looper run, so the dialog is gone before Connect opens a
        // new one and logonDialog finds that one.
        logon.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        tap(settings, DashboardAction.Connect);
        logon = logonDialog(settings);
        ((EditText) logon.getView().findViewById(R.id.login)).setText("anna");
        ((EditText) logon.getView().findViewById(R.id.password)).setText("anna2024");
        logon.getView().findViewById(R.id.login_btn).performClick();

        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(WatchTvActivity.class.getName(), next[0].getComponent().getClassName());
        // The default of 3 differs from the expected 0, so a missing value fails.
        assertEquals(0, prefs().getInt("kPairingMode", 3));
    }

    @Test
    public void disconnectWipesTheDataUnpairsAndReturnsToLogon() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        // The session is read before disconnecting, so that after the unpairing the same request
        // shows what the server still holds.
        String devices = WebServiceRequest.baseUrl + "capi.aspx?z=devices", session = LogonActivityTest.session();
        // Before disconnecting, the server lists this device's id.
        assertTrue(get(devices, session).contains(tv.norvator.app.misc.SystemHelper.getDeviceId(RuntimeEnvironment.getApplication())));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, DashboardAction.Disconnect);

        Intent logon = waitForLogon(settings);
        // Masks both flags, so other flags on the intent are allowed; both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                logon.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Here the default is 0, so only a stored 3 passes.
        assertEquals(3, prefs().getInt("kPairingMode", 0));
        // The stored login is removed.
        assertNull(prefs().getString("kLogin", null));
        // the server forgot this device and its session
        assertEquals("", get(devices, session));

        // N41: the settings screen, its disconnect entry and the unpairing went to the server as statistics
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits for the last of the three events; the others are then checked in one string, which
        // is also the failure message.
        waitFor(() -> statistics().contains("unpair"));
        String stats = statistics();
        assertTrue(stats, stats.contains("statistics.aspx") && stats.contains("disconnect") && stats.contains("settings"));
    }

    @Test
    public void disconnectOfflineStillWipesTheDataAndReturnsToLogon() {
        logOnFromLogonActivity("anna", "anna2024");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // nothing answers on port 9 of this machine
        WebServiceRequest.baseUrl = "http://127.0.0.1:9/tv/iphone/";

        tap(settings, DashboardAction.Disconnect);

        // The logon screen opens even though the server cannot be reached.
        waitForLogon(settings);
        assertEquals(3, prefs().getInt("kPairingMode", 0));
        // The channel table is empty, so the local data was wiped without the server.
        Cursor channels = settings.getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
        assertEquals(0, channels.getCount());
        channels.close();
    }

    @Test
    public void myAccountOpensTheAccountPageWithATokenOfTheServer() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, DashboardAction.MyAccount);

        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(WebPageActivity.class.getName(), next[0].getComponent().getClassName());
        String url = next[0].getStringExtra("webPageUrl");
        // The URL is built on the current base URL and carries a token as its query.
        assertTrue(url, url.startsWith(WebServiceRequest.baseUrl + "lcm/Subscription/Index?token="));
        Activity page = Robolectric.buildActivity(WebPageActivity.class, next[0]).setup().get();
        // The page's WebView is the first child of its fragment container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Fetched with no session, so the page's content can come only from the token in the URL;
        // it must show the logged-on login.
        String html = get(url, null);
        assertTrue(html, html.contains("My account") && html.contains("(anna)"));
    }

    /**
     * The tablet qualifiers replace the class-level phone configuration for this test only.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletMyAccountAndDisconnectWorkToo() {
        logOnFromLogonActivity("anna", "anna2024");
        tv.norvator.app.activities.tablet.SettingsActivity settings =
                Robolectric.buildActivity(tv.norvator.app.activities.tablet.SettingsActivity.class).setup().get();

        tap(settings, DashboardAction.MyAccount);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        // The tablet screen opens the tablet WebPageActivity, not the phone one.
        assertEquals(tv.norvator.app.activities.tablet.WebPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("webPageUrl").startsWith(WebServiceRequest.baseUrl + "lcm/Subscription/Index?token="));

        tap(settings, DashboardAction.Disconnect);
        waitForLogon(settings);
        assertEquals(3, prefs().getInt("kPairingMode", 0));
    }

    /**
     * The looper runs first, so the dialog's fragment transaction is committed before the lookup
     * by tag.
     */
    private static DialogFragment logonDialog(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logon = (DialogFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("logonFragment");
        assertNotNull("the logon dialog is open", logon);
        return logon;
    }

    /**
     * Returns the logon intent and also requires that the settings screen finished itself.
     */
    private static Intent waitForLogon(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(LogonActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next[0];
    }

    /**
     * Asks the server for the statistics it has received and returns the body as UTF-8 text. An
     * IOException becomes an AssertionError, so the method can be called inside a waitFor lambda.
     */
    private static String statistics() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    LogonActivityTest.STAND_IN + "test/statistics.aspx").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
