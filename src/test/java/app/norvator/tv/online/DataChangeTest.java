/*
 * Exercises the data-change check from logon to a refreshed box list. runStartedServices takes
 * every service intent the app queued and hands it either to the single DataChangeService
 * controller or to a new DataDownloaderService. It is called repeatedly until the shared
 * preferences hold the server's data generation. The test then adds a box and changes the offers
 * on the stub server, watches the offer-change URI with a ContentObserver, and sends a check
 * request to the running service. mChecker is shared by the helper, the test and stopChecker,
 * which stops the service after each test and waits until its static timer field is cleared.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.ds.services.DataDownloaderService;
import app.norvator.tv.online.ds.services.handlers.DataChangeHandler;

/**
 * Job O45 (data-change polling): the logon and the start screen start DataChangeService, whose check (through
 * DataDownloaderService) first keeps the server's data generation; when the operator adds a set-top box and changes
 * the account's offers on the stand-in, the next check refreshes the box list and tells the offer observers.
 * The services run as the system runs them: each started intent is handed to its service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DataChangeTest extends OnlineTestBase {

    /**
     * The single DataChangeService of a test. It is created on the first intent for that service,
     * so every later intent reaches the same instance and its timer; it stays null when no such
     * intent ever ran.
     */
    private ServiceController<DataChangeService> mChecker;

    @After
    public void stopChecker() throws Exception {
        // Nothing to stop when the test never ran a DataChangeService intent.
        if (mChecker == null) return;
        // the screen goes away (request 2): the checker stops at a tick of its timer
        mChecker.withIntent(new Intent().putExtra(DataChangeService.REQUEST, DataChangeService.STOP_SERVICE)).startCommand(0, 9);
        // mTimer is read with get(null), which works only for a static field. Waiting for it to
        // become null keeps a still-ticking timer from running into the next test.
        final Field timer = DataChangeService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        waitFor(() -> {
            // Each round moves the main looper's clock on 11 seconds, so timer ticks that are due
            // run without the test waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            try {
                return timer.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aNewBoxAndNewOffersArePickedUp() throws Exception {
        open(WatchTvActivity.class, logOn("anna", "anna2024"));
        // the first check keeps the server's data generation
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            // Robolectric only queues started services, so nothing runs until this helper hands
            // the intents over; it is called on every round because new intents keep arriving.
            runStartedServices();
            return app.getSharedPreferences(DataChangeHandler.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(DataChangeHandler.PREFS_VAR_NAME, null) != null;
        });
        // The box list stored at logon must not name the new box yet, or finding it later would
        // prove nothing.
        assertTrue(!prefs().getString("kABoxResponse", "").contains("stb-anna-02"));

        // A one-element array because the anonymous observer may only write through an effectively
        // final local.
        final boolean[] offersChanged = new boolean[1];
        // With a null Handler, onChange runs on whichever thread calls notifyChange.
        app.getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                offersChanged[0] = true;
            }
        });
        // Both changes are made before the check request, so a single check has to pick up both of
        // them.
        post("test/stbadd.aspx?login=anna&serial=stb-anna-02&name=Study");
        post("test/offers.aspx?login=anna&offers=3");

        // a check now (request 3, as after a logon): the next tick of the checker's timer runs it
        mChecker.withIntent(new Intent().putExtra(DataChangeService.REQUEST, DataChangeService.CHECK_CHANGES)).startCommand(0, 5);
        waitFor(() -> {
            runStartedServices();
            return prefs().getString("kABoxResponse", "").contains("stb-anna-02") && offersChanged[0];
        });
    }

    /** Hands the intents started for DataChangeService and DataDownloaderService to their services. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService hands out each queued intent only once, so the loop drains the
        // queue and never runs an intent twice.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // An intent with no component gets an empty name and matches neither service, so it is
            // skipped.
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.equals(DataChangeService.class.getName())) {
                // The first intent creates and starts the service; later ones are delivered to the
                // same instance, as the system does with a service that is already running.
                if (mChecker == null) {
                    mChecker = Robolectric.buildService(DataChangeService.class, i).create().startCommand(0, 1);
                } else {
                    mChecker.withIntent(i).startCommand(0, 2);
                }
            } else if (name.equals(DataDownloaderService.class.getName())) {
                // Every download intent gets a new service that is created and started at once;
                // the assertion only checks that the controller returned an instance.
                assertNotNull(Robolectric.buildService(DataDownloaderService.class, i).create().startCommand(0, 1).get());
            }
        }
    }
}
