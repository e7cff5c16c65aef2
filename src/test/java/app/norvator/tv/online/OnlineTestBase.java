/*
 * Sets up and tears down each Robolectric job test and supplies its shared steps. Before each test
 * the stub HTTP server is started once and reset by a POST. After each test pending looper and
 * AsyncTask work is run out and the server is reset again, so no state passes from one test to the
 * next. The log-on helpers fill in LogonActivity's dialog as a user would. nextStarted, open,
 * waitFor and settle advance the main looper by hand: Volley answers and posted delays arrive
 * there, while the server answers on other threads.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.norvator.tv.online.activities.LogonActivity;

/** Shared steps of the app.norvator.tv.online job tests: the stand-in, logging on from LogonActivity, waiting. */
public abstract class OnlineTestBase {
    /**
     * The port comes from the system property stub.port, default 18080; the trailing slash lets
     * callers append paths without one.
     */
    protected static final String STAND_IN = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080) + "/";

    /**
     * The latest LogonActivity built by a log-on helper, kept so its started intents and state can
     * be read afterwards.
     */
    protected FragmentActivity mLogon;

    @Before
    public void startServer() throws Exception {
        // startOnce lets every test call this before it runs without starting a second server.
        stubs.server.StubServer.startOnce();
        // post asserts a 200 answer, so a server that is not running fails the test here rather
        // than later.
        post("test/reset.aspx");
    }

    @After
    public void resetServer() throws Exception {
        // the screens' background tasks (statistics, player look-ups) end before the next test's start
        settle();
        // the statistics batch waiting for its 5 s timer goes out (its timer, left running, would keep later events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // and so does what waits in the serial AsyncTask executor (sync requests, silent re-logins): their answers
        // arrive through the main looper, which nothing runs between tests, so left there they would hold up the
        // next test's tasks
        drainSerialTasks();
        // The reset comes last, after the app's pending requests have had their answers, so none
        // of them reaches the server after it.
        post("test/reset.aspx");
    }

    /** Runs the main looper until the tasks queued so far in the serial AsyncTask executor have ended. */
    protected static void drainSerialTasks() throws InterruptedException {
        final AtomicBoolean drained = new AtomicBoolean();
        // The serial executor runs tasks one at a time in submission order, so the marker runs
        // only after every task queued before it; meanwhile waitFor idles the main looper those
        // tasks report to.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitFor(drained::get);
    }

    /** Logs on from LogonActivity as a user does; returns the start screen's intent. */
    protected Intent logOn(String login, String password) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible; the idle then lets
        // the log-on dialog fragment be shown and registered by its tag.
        mLogon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fields live in the dialog's own window decor view, not in the activity's layout,
        // hence the lookup through getDialog().
        DialogFragment logon = (DialogFragment) mLogon.getSupportFragmentManager().findFragmentByTag("logonFragment");
        assertNotNull(logon);
        View dialog = logon.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.login_btn).performClick();
        // Returns the intent LogonActivity starts after a successful log-on; fails with "timed
        // out" after 30 s if there is none.
        return nextStarted(mLogon);
    }

    /** Opens LogonActivity with the given intent (a link, a notification's), types the login and password, taps "log in". */
    protected void submitLogon(Intent start, String login, String password) {
        mLogon = Robolectric.buildActivity(LogonActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) mLogon.getSupportFragmentManager().findFragmentByTag("logonFragment"))
                .getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // Unlike logOn this returns at once without waiting for a started intent, so the caller
        // decides what to check next.
        dialog.findViewById(R.id.login_btn).performClick();
    }

    /** Logs on with an account at its device limit: the device list comes up and the account's other phone is dropped. */
    protected Intent logOnDroppingAPhone(String login, String password) throws InterruptedException {
        mLogon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) mLogon.getSupportFragmentManager().findFragmentByTag("logonFragment"))
                .getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.login_btn).performClick();
        final android.widget.ListView devices = dialog.findViewById(R.id.listDevices);
        // Waits for at least two entries in the device list; the last entry is the one tapped, as
        // the phone to drop.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 1);
        shadowOf(devices).populateItems();
        // performItemClick needs the rows to exist, hence populateItems just before it.
        shadowOf(devices).performItemClick(devices.getAdapter().getCount() - 1);
        return nextStarted(mLogon);
    }

    /** The next activity started from outside an activity (receivers, services). */
    protected static Intent nextStarted(final android.app.Application from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep what it polled; getNextStartedActivity takes
        // the intent off the queue, so the condition both finds it and holds on to it.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static Intent nextStarted(final android.app.Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // Same polling as above, for an intent started from an activity.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Runs the main looper (Volley answers and delays arrive there) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s of wall time; each round sleeps 20 ms so server threads can answer,
        // then moves the looper clock on by 100 ms so posted delays fire.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before any sleep, so one that already holds returns at
            // once; past the deadline the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The view is shown and laid out whole within its window (the screen), where a user sees it. */
    protected static boolean onScreen(View v) {
        Rect r = new Rect();
        // Example: a view 100 px tall with only 60 px inside the window gives r.height() 60, not
        // 100, so it counts as off screen; getHeight() > 0 rules out views not yet laid out.
        return v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && r.width() == v.getWidth();
    }

    /** Runs the main looper for a while, so the answers to requests a screen has just sent arrive. */
    protected static void settle() throws InterruptedException {
        // 15 rounds of a 100 ms sleep plus 100 ms of looper time give about 1.5 s of each.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static android.content.SharedPreferences prefs() {
        // Opens the test application's private preferences file named kSharedPref.
        return RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
    }

    protected static void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        c.setRequestMethod("POST");
        // setDoOutput and closing the empty output stream send the POST with an empty body.
        c.setDoOutput(true);
        c.getOutputStream().close();
        // getResponseCode completes the request; any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
