/*
 * Drives LogonActivity under Robolectric against the local server at STAND_IN, and its static
 * helpers are shared by the other screen tests. startTest and endTest reset the process-wide
 * statics, start the server, reset its data, and drop the app's session before that reset. Each
 * test opens the logon dialog, types credentials and clicks. It then polls with waitFor, which
 * idles the main looper between checks, until a screen is started or a message shows. Results are
 * read from the shadow activity's started intents, the shared preferences, the extras of started
 * DataDownloaderService intents and plain HTTP requests carrying the app's session cookies.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.LoggedDevice;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

/**
 * Job N1: log on from LogonActivity with login and password (and by itself once paired) to Watch TV on a phone,
 * with the data refresh started, against the server stand-in; to Home on a tablet; wrong password, too many devices
 * and no network. N2: at the device limit, unpair a listed device and log on. N3: the create-account and
 * forgot-password pages.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogonActivityTest {

    /**
     * The port comes from the stub.port system property and is 18080 when it is unset, so the
     * server and the tests must agree on it. The trailing slash lets paths be appended directly,
     * as post and assertPage do.
     */
    static final String STAND_IN = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080) + "/";

    /**
     * The activity most recently built by openLogon; waitForStartedActivity and assertPage read
     * the intents it started.
     */
    private FragmentActivity mActivity;
    /**
     * Root view of the logonFragment dialog, where every widget the tests touch is looked up; it
     * is replaced on each openLogon.
     */
    private View mDialog;

    @Before
    public void startServer() throws Exception {
        startTest();
    }

    @After
    public void resetServer() throws Exception {
        // Puts the server property back after each test, because noNetworkShowsItsMessage points
        // it at a dead port and system properties outlive a test.
        System.setProperty("tv.norvator.app.server", STAND_IN);
        endTest();
    }

    /** A new process on a new screen, and the stand-in's data as in its files. */
    static void startTest() throws Exception {
        // Clears the statics first, so the next activity decides phone or tablet from this test's
        // qualifiers and starts with empty VOD lists.
        newScreen();
        freshVodLists();
        stubs.server.StubServer.startOnce();
        // The reset request needs the server listening, so it must follow the start.
        post("test/reset.aspx");
    }

    /** Forgets the test's session, then the stand-in's data. */
    static void endTest() throws Exception {
        endSession();
        post("test/reset.aspx");
    }

    /**
     * Forgets the test's session before the stand-in forgets its pairing: a request still running from the test then
     * gets no relogin, whose failure would restart the app (System.exit) in the test's JVM.
     */
    static void endSession() {
        WebServiceRequest.setReloginData(null);
        WebServiceRequest.cookies = null;
    }

    @Test
    public void logsOnAndOpensWatchTvThenLogsOnByItself() {
        openLogon();
        logOn("anna", "anna2024");

        Intent next = waitForStartedActivity();
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        // The preference is read with a default of 3, which is what the failed-logon tests expect;
        // 0 here shows that the logon wrote a new mode.
        assertEquals(0, prefs().getInt("kPairingMode", 3));
        assertEquals("anna", prefs().getString("kLogin", null));
        // startedServices drains the queue of started services and collects the extra keys of
        // DataDownloaderService intents, so getDataGen must be an extra on one of them.
        assertTrue("the data refresh is started", startedServices().contains("getDataGen"));
        // Runs the started screen through its creation before LogonActivity is opened a second
        // time.
        Robolectric.buildActivity(WatchTvActivity.class, next).setup();

        // paired: the next start logs on with nothing typed
        openLogon();
        next = waitForStartedActivity();
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletLogsOnToHome() {
        openLogon();
        logOn("anna", "anna2024");

        Intent next = waitForStartedActivity();
        // The credentials are the same as in the phone test; only the qualifiers differ, and
        // newScreen cleared SystemHelper's earlier decision so they take effect.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        openLogon();
        logOn("anna", "not-her-password");

        // waitForMessage returns once textMsg is shown with some text; the assertion then checks
        // that the text is the login_fail string.
        TextView msg = waitForMessage();
        assertEquals(mActivity.getString(R.string.login_fail), msg.getText().toString());
        // The preference is still 3 or unset after a rejected password.
        assertEquals(3, prefs().getInt("kPairingMode", 3));
    }

    @Test
    public void wrongPasswordOnAManualLogonLeavesTheDeviceLoggedOut() {
        // With NO_AUTO_LOGIN set to true, the dialog waits for typed credentials, and a rejected
        // logon must still leave the mode at 3.
        openLogon(new Intent().putExtra(LogonActivity.NO_AUTO_LOGIN, true));
        logOn("anna", "not-her-password");

        waitForMessage();
        assertEquals(3, prefs().getInt("kPairingMode", 3));
    }

    @Test
    public void tooManyDevicesListsThePairedDevices() {
        openLogon();
        // bob's account is the one for which the server answers with the list of paired devices.
        logOn("bob", "bob2024");

        final ListView devices = (ListView) mDialog.findViewById(R.id.devicesList);
        // Waits until the list layout is shown and both devices have loaded; the names are then
        // checked in the adapter's order.
        waitFor(() -> mDialog.findViewById(R.id.devicesListLayout).isShown() && devices.getCount() == 2);
        assertEquals("Bedroom box", ((LoggedDevice) devices.getItemAtPosition(0)).getName());
        assertEquals("Bob's phone", ((LoggedDevice) devices.getItemAtPosition(1)).getName());
    }

    @Test
    public void atTheDeviceLimitUnpairsThePickedDeviceAndLogsOn() throws Exception {
        openLogon();
        logOn("bob", "bob2024");
        final ListView devices = (ListView) mDialog.findViewById(R.id.devicesList);
        waitFor(() -> mDialog.findViewById(R.id.devicesListLayout).isShown() && devices.getCount() == 2);

        // Picks the first row, Bedroom box, and the logon then goes on with no further typing.
        shadowOf(devices).performItemClick(0);

        Intent next = waitForStartedActivity();
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, prefs().getInt("kPairingMode", 3));
        assertEquals("bob", prefs().getString("kLogin", null));
        // the box is no longer paired: its place is this device's
        String paired = get(WebServiceRequest.baseUrl + "capi.aspx?z=devices", session());
        // On failure, the message shows the whole answer. The box's id stb-bob-01 must be gone and
        // this device's id must be present.
        assertTrue(paired, !paired.contains("stb-bob-01") && paired.contains(SystemHelper.getDeviceId(mActivity)));
    }

    @Test
    public void createAccountAndForgotPasswordOpenTheirPages() throws Exception {
        openLogon(new Intent().putExtra(LogonActivity.NO_AUTO_LOGIN, true));
        // The click is made on the dialog, and assertPage reads the activity it started.
        mDialog.findViewById(R.id.create_account_btn).performClick();
        assertPage(tv.norvator.app.activities.smartphone.WebPageActivity.class, "Create an account");

        // mDialog still belongs to the same logon screen, so the second link is clicked in the
        // same dialog.
        mDialog.findViewById(R.id.forgot_pwd_text).performClick();
        assertPage(tv.norvator.app.activities.smartphone.WebPageActivity.class, "Forgot your password?");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletCreateAccountOpensItsPage() throws Exception {
        openLogon(new Intent().putExtra(LogonActivity.NO_AUTO_LOGIN, true));
        mDialog.findViewById(R.id.create_account_btn).performClick();
        assertPage(tv.norvator.app.activities.tablet.WebPageActivity.class, "Create an account");
    }

    /** The next started screen is the web page activity showing a page of the stand-in that holds the text. */
    private void assertPage(Class<?> webPageActivity, String text) throws Exception {
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(webPageActivity.getName(), page.getComponent().getClassName());
        // The cast is unchecked because buildActivity needs a Class of Activity, and callers pass
        // either package's web page activity.
        Activity web = Robolectric.buildActivity((Class<Activity>) webPageActivity, page).setup().get();
        // The WebView is taken as the first child of fragment_container. Its shadow records the
        // URL it was asked to load, and the page is then fetched separately below.
        String url = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.fragment_container)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(STAND_IN));
        // The page is fetched with no cookies, so its text must be served without a session.
        assertTrue(get(url, null).contains(text));
    }

    @Test
    public void noNetworkShowsItsMessage() {
        // nothing answers on port 9 of this machine
        System.setProperty("tv.norvator.app.server", "http://127.0.0.1:9/");
        openLogon();
        logOn("anna", "anna2024");

        TextView msg = waitForMessage();
        // The no-connection title appears in the same textMsg view that the wrong-password message
        // uses.
        assertEquals(mActivity.getString(R.string.network_no_connection_title), msg.getText().toString());
    }

    /**
     * SystemHelper decides phone or tablet once per process; Robolectric runs the test classes in one process, so each
     * test starts as a fresh process on its own screen.
     */
    static void newScreen() throws Exception {
        // The field is private and static, so reflection sets it on a null instance. false makes
        // SystemHelper decide again on its next use.
        Field decided = SystemHelper.class.getDeclaredField("mTabletValueSet");
        decided.setAccessible(true);
        decided.setBoolean(null, false);
    }

    /**
     * VodContentProvider keeps its VOD lists (rentals, favourites, feeds …) in statics, empty when a process starts;
     * Robolectric keeps them from one test to the next.
     */
    static void freshVodLists() throws Exception {
        for (Field f : tv.norvator.app.data.VodContentProvider.class.getDeclaredFields()) {
            // Only static ContentValues[] fields are replaced; fields of other types keep their
            // values.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == android.content.ContentValues[].class) {
                f.setAccessible(true);
                // Each field gets its own new empty array.
                f.set(null, new android.content.ContentValues[0]);
            }
        }
    }

    /** Logs on from LogonActivity as a user does; returns the screen the logon opens. */
    static Intent logOnFromLogonActivity(String login, String password) {
        // A fresh instance holds its own mActivity and mDialog, so other test classes can log on
        // without being LogonActivityTest themselves.
        LogonActivityTest t = new LogonActivityTest();
        t.openLogon();
        t.logOn(login, password);
        return t.waitForStartedActivity();
    }

    private void openLogon() {
        openLogon(new Intent());
    }

    private void openLogon(Intent intent) {
        mActivity = Robolectric.buildActivity(LogonActivity.class, intent).setup().get();
        // Runs the work that creation posted to the main looper before the fragment is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logon = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("logonFragment");
        // The logon dialog must be present even when the device logs on by itself, as the second
        // half of the first test relies on.
        assertNotNull(logon);
        mDialog = logon.getView();
    }

    private void logOn(String login, String password) {
        ((EditText) mDialog.findViewById(R.id.login)).setText(login);
        ((EditText) mDialog.findViewById(R.id.password)).setText(password);
        // The click only starts the logon; its outcome is posted later, so callers wait for it
        // with waitFor.
        mDialog.findViewById(R.id.login_btn).performClick();
    }

    private TextView waitForMessage() {
        final TextView msg = (TextView) mDialog.findViewById(R.id.textMsg);
        // Both parts must hold: the view has to be shown and also have non-empty text.
        waitFor(() -> msg.isShown() && msg.getText().length() > 0);
        return msg;
    }

    private Intent waitForStartedActivity() {
        // A one-slot array lets the lambda keep the intent it pulled. getNextStartedActivity
        // removes the intent from the queue, so calling it again would miss it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        return next[0];
    }

    static List<String> startedServices() {
        List<String> flags = new ArrayList<>();
        Intent i;
        // Loops until the queue is empty, so each call sees only the services started since the
        // last one; intents for other services are dropped.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DataDownloaderService.class.getName().equals(i.getComponent().getClassName()) && i.getExtras() != null) {
                // Only the keys are kept; for example, an intent with getDataGen=true adds
                // "getDataGen".
                flags.addAll(i.getExtras().keySet());
            }
        }
        return flags;
    }

    static SharedPreferences prefs() {
        // Reads the same preferences file, kSharedPref, through the Robolectric application, so
        // values the activities wrote are visible here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
    }

    /** The logon runs on background threads and posts to the main looper: let both run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time; when it passes, the test fails with an
        // AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling delivers the results posted to the main looper, and the 20 ms sleep gives the
            // background threads time to finish their requests.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The session cookies of the app's logon, as a Cookie header. */
    static String session() {
        StringBuilder cookies = new StringBuilder();
        // Reads WebServiceRequest.cookies directly; it is null after endSession, so a logon must
        // come first in the same test. Each cookie is written as name=value followed by a
        // separator, so two cookies give "a=1; b=2; ".
        for (org.apache.http.cookie.Cookie k : WebServiceRequest.cookies.getCookies()) {
            cookies.append(k.getName()).append('=').append(k.getValue()).append("; ");
        }
        return cookies.toString();
    }

    /** The body of a GET (with the Cookie header if not null). */
    static String get(String url, String cookie) throws Exception {
        // The request goes straight through HttpURLConnection, outside the app's networking, so it
        // sees only what the server returns.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // An error status makes getInputStream throw and fails the test. The body is decoded as
        // UTF-8, and disconnect runs even if reading throws.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    static void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Opening and closing the output stream sends an empty POST body.
        c.getOutputStream().close();
        // Reading the response code waits until the server has answered, so the reset is done
        // before the caller goes on.
        c.getResponseCode();
        c.disconnect();
    }
}
