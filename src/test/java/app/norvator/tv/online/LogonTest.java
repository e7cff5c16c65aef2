/*
 * Logs on through LogonActivity's dialog against the local stub server without the shared test
 * base, so it carries its own server address, polling wait, preferences reader and POST helper.
 * Each test resets the server and may change a server parameter first. It then opens the logon
 * dialog, types the credentials and clicks, and checks the next started activity and the stored
 * pairing mode and box serial. After each test the main looper runs on and the serial AsyncTask
 * queue is drained before the server is reset again, so work left by one test cannot reach the
 * next.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.ForceUpdateActivity;
import app.norvator.tv.online.activities.LogonActivity;
import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;

/**
 * Job O1 (log on with login and password from LogonActivity to the start screen, the forced-update
 * check O5 on the way) against the server stand-in, on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogonTest {
    private static final String STAND_IN = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080) + "/";

    /**
     * The LogonActivity under test; the activities it starts are read from its shadow.
     */
    private FragmentActivity mActivity;
    /**
     * The decor view of the logon dialog's window, where the form fields, the message and the
     * device list are found.
     */
    private View mDialog;

    @Before
    public void startServer() throws Exception {
        stubs.server.StubServer.startOnce();
        // The server is shared by all tests, so its state is reset before each one as well as
        // after.
        post("test/reset.aspx");
    }

    @After
    public void resetServer() throws Exception {
        // the statistics batch waiting for its 5 s timer goes out (its timer, left running, would keep later events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the start screen's requests waiting in the serial AsyncTask executor end too (left there, they hold up the next log-on)
        OnlineTestBase.drainSerialTasks();
        post("test/reset.aspx");
    }

    @Test
    public void logsOnAndOpensTheStartScreen() throws Exception {
        openLogon();
        logOn("anna", "anna2024");

        Intent next = waitForStartedActivity();
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        // A logon that succeeds stores pairing mode 0; 3 is only the default returned when nothing
        // is stored, which a refused logon keeps.
        assertEquals(0, prefs().getInt("kPairingMode", 3));
        // the one set-top box of the account is chosen by itself
        assertEquals("stb-anna-01", prefs().getString("kABoxSerial", null));

        // the start screen: the live channels of the account
        FragmentActivity home = Robolectric.buildActivity(WatchTvActivity.class, next).setup().get();
        // The grid is looked up again on every round, since it may not be there until the screen's
        // layout is in place.
        waitFor(() -> {
            GridView grid = home.findViewById(R.id.watch_tv_gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        assertEquals(mActivity.getString(R.string.watch_tv), home.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletOpensTheTabletStartScreen() throws Exception {
        // The method's own qualifiers replace the class's and give an 800dp-wide landscape screen,
        // which is what makes logon start HomeActivity.
        openLogon();
        logOn("anna", "anna2024");

        Intent next = waitForStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // what is on now, on four channels
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The title inside the first channel tile on the home screen; the wait passes once any
        // text has been filled in.
        final TextView firstNow = home.findViewById(R.id.home_tv_1).findViewById(R.id.textProgramTitle);
        waitFor(() -> firstNow.getText().length() > 0);
    }

    @Test
    public void forcedUpdateOpensTheUpdateScreen() throws Exception {
        // The server's minimum app version is raised to 1000, so the app counts as out of date and
        // logon leads to the update screen.
        post("test/param.aspx?name=Android.MinimumAppVersion&value=1000");
        openLogon();
        logOn("anna", "anna2024");

        Intent next = waitForStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        openLogon();
        logOn("anna", "wrong");

        // The refusal is shown inside the logon dialog itself, so no activity is started and the
        // pairing mode keeps its default of 3.
        final TextView msg = mDialog.findViewById(R.id.textMsg);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.login_fail), msg.getText().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(3, prefs().getInt("kPairingMode", 3));
    }

    @Test
    public void tooManyDevicesAsksWhichToRemove() throws Exception {
        ListView devices = bobsDevices();
        // drop Bob's old phone: this device takes its place
        shadowOf(devices).performItemClick(1);

        Intent next = waitForStartedActivity();
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, prefs().getInt("kPairingMode", 3));
    }

    @Test
    public void tooManyDevicesListsEachByNameAndType() throws Exception {
        ListView devices = bobsDevices();
        // Row 1 is the second listed device; the row views exist because bobsDevices populated the
        // list.
        View row = devices.getChildAt(1);
        assertEquals("Bob's phone", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        assertEquals("Android Phone", ((TextView) row.findViewById(R.id.textType)).getText().toString());
    }

    /** Bob logs on with his two devices paired: the dialog lists them. */
    private ListView bobsDevices() throws Exception {
        openLogon();
        logOn("bob", "bob2024");

        // The list counts only once its layout is visible and both paired devices are loaded;
        // populateItems then creates the row views the tests click and read.
        final ListView devices = mDialog.findViewById(R.id.listDevices);
        waitFor(() -> mDialog.findViewById(R.id.devicesListLayout).getVisibility() == View.VISIBLE
                && devices.getAdapter().getCount() == 2);
        shadowOf(devices).populateItems();
        return devices;
    }

    private void openLogon() {
        // setup runs the activity up to resumed, and idling then lets it add the logon dialog
        // fragment.
        mActivity = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment logon = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("logonFragment");
        // Fails at once if no fragment is registered under that tag.
        assertNotNull(logon);
        mDialog = logon.getDialog().getWindow().getDecorView();
    }

    private void logOn(String login, String password) {
        ((EditText) mDialog.findViewById(R.id.login)).setText(login);
        ((EditText) mDialog.findViewById(R.id.password)).setText(password);
        // This only clicks; callers wait for the outcome, which arrives on the main looper.
        mDialog.findViewById(R.id.login_btn).performClick();
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // hands each one out only once.
        waitFor(() -> (next[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (Volley answers and the splash delay arrive there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 s. Each round sleeps 20 ms of real time and moves the looper's clock on
        // 100 ms, so a posted delay of 2 s would come due after about 20 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is still false, so a condition met
            // at the last moment still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
    }

    private static void post(String path) throws Exception {
        // An empty POST to the server; any status other than 200 fails the test, so a failed setup
        // call stops it before the app is driven.
        HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
