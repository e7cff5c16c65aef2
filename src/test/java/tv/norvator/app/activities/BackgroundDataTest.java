package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.LogonActivityTest.startedServices;
import static tv.norvator.app.activities.LogonActivityTest.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.smartphone.FavChannelsActivity;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.VodPdlElement;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataChangeService;
import tv.norvator.app.services.DataDownloaderService;
import tv.norvator.app.services.handlers.DataChangeHandler;

/**
 * Background data after logging on from LogonActivity, against the server stand-in: N39 (a changed data generation
 * drops the stale EPG, which loads again), N40 (a query on an empty table loads it), N43 (channel icons are
 * downloaded once and cached), N44 (recordings) and N45 (VOD owners, preload and the account's queue).
 * The screens start DataDownloaderService; here its requests run one after another as its worker thread runs them.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundDataTest {

    private Application mApp;

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
        // The tests assert zero rows right after the logon's first drain, which relies on this
        // clear running first.
        DataDownloaderService.clearDB(RuntimeEnvironment.getApplication());
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void aQueryOnAnEmptyTableLoadsIt() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        // Drains what the logon queued, so that the next drain holds only what the empty-table
        // query starts.
        runDownloads();

        // Querying the empty channel table returns no rows yet but queues getChannels, which the
        // following drain must show.
        assertEquals(0, count(EpgDataAccess.CONTENT_CHANNELS_URI));
        assertTrue(runDownloads().contains("getChannels"));
        assertTrue(count(EpgDataAccess.CONTENT_CHANNELS_URI) > 0);
    }

    @Test
    public void aNewDataGenerationDropsTheStaleEpgWhichLoadsAgain() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        // The logon's own drain must carry getDataGen; the generation it stores is what the test
        // later turns back by one.
        assertTrue("the logon reads the data generation", runDownloads().contains("getDataGen"));
        // This query only queues the channel load; the drain after it fills the table, and
        // channels keeps the count to compare with after the reload.
        count(EpgDataAccess.CONTENT_CHANNELS_URI);
        runDownloads();
        int channels = count(EpgDataAccess.CONTENT_CHANNELS_URI);
        assertTrue(channels > 0);
        // the EPG known on this device is older than the server's
        JSONObject known = new JSONObject(mApp.getSharedPreferences(DataChangeHandler.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(DataChangeHandler.PREFS_VAR_NAME, null));
        // Setting the stored EPG_VERSION one below the server's makes the next check see a newer
        // EPG, e.g. a stored 5 becomes 4 while the server still says 5.
        known.put(DataChangeHandler.EPG_VERSION, known.getInt(DataChangeHandler.EPG_VERSION) - 1);
        mApp.getSharedPreferences(DataChangeHandler.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(DataChangeHandler.PREFS_VAR_NAME, known.toString()).commit();
        final boolean[] offerChanged = new boolean[1];
        // With a null handler, onChange runs on the thread that sends the notification; the
        // one-element array lets the anonymous class set a flag the test reads.
        mApp.getContentResolver().registerContentObserver(DataChangeHandler.OFFER_CHANGED_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                offerChanged[0] = true;
            }
        });

        // a screen keeps the checker running (request 1) and asks for a check now (request 3)
        ServiceController<DataChangeService> checker = Robolectric.buildService(DataChangeService.class,
                new Intent().putExtra(DataChangeService.REQUEST, DataChangeService.CHECK_CHANGES)).create().startCommand(0, 1);
        // The same service instance gets a second start command; the wait below uses peek, not
        // get, so the getDataGen intent stays queued for runDownloads.
        checker.withIntent(new Intent().putExtra(DataChangeService.REQUEST, DataChangeService.START_SERVICE)).startCommand(0, 2);
        waitFor(() -> {
            Intent i = shadowOf(mApp).peekNextStartedService();
            return i != null && i.getBooleanExtra("getDataGen", false);
        });
        // Running the generation check drops the stale EPG; idling the main looper lets anything
        // it posted there run before the counts.
        runDownloads();
        shadowOf(Looper.getMainLooper()).idle();

        // Zero channels shows the stale EPG was deleted, and the flag that the offer-changed
        // notice went out; the next drain reloads the same number of rows.
        assertEquals(0, count(EpgDataAccess.CONTENT_CHANNELS_URI));
        assertTrue(offerChanged[0]);
        runDownloads();
        assertEquals(channels, count(EpgDataAccess.CONTENT_CHANNELS_URI));

        // the screen goes away (request 2): the checker stops at a tick of its timer
        checker.withIntent(new Intent().putExtra(DataChangeService.REQUEST, DataChangeService.STOP_SERVICE)).startCommand(0, 3);
        // mTimer is read as a static field; each poll advances the main looper 11 seconds so the
        // timer ticks and, after STOP_SERVICE, is cleared.
        final java.lang.reflect.Field timer = DataChangeService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            try {
                return timer.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void programmesThatFailedToLoadAreAskedForAgain() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        runDownloads();
        Intent programmes = new Intent(mApp, DataDownloaderService.class).putExtra("getPrograms", true)
                .putExtra("channelId", new String[] {"101"});
        String server = WebServiceRequest.baseUrl;
        // nothing answers on port 9 of this machine
        WebServiceRequest.baseUrl = "http://127.0.0.1:9/tv/iphone/";
        try {
            mApp.startService(programmes);
            runDownloads();
        } finally {
            WebServiceRequest.baseUrl = server;
        }
        // No programmes after the failed request; the same intent started again must load them, so
        // a failure is not kept as a finished load.
        assertEquals(0, count(EpgDataAccess.CONTENT_PROGRAMS_URI));

        mApp.startService(programmes);
        runDownloads();
        assertTrue(count(EpgDataAccess.CONTENT_PROGRAMS_URI) > 0);
    }

    @Test
    public void recordingsAreLoadedForTheProgrammeRows() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        runDownloads();

        assertEquals(0, count(EpgDataAccess.CONTENT_RECORDINGS_URI));
        assertTrue(runDownloads().contains("getRecordings"));
        Cursor c = mApp.getContentResolver().query(EpgDataAccess.CONTENT_RECORDINGS_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Norva One", c.getString(c.getColumnIndex("recChannelName")));
        long start = c.getLong(c.getColumnIndex("recStartTime"));
        c.close();

        // the recorded programme's row of its channel's day shows the record icon; in a zone where the programme airs
        // at noon, its TV day (from 04:00) holds all of it
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).getHour();
        // The offset puts the start at local noon: for UTC hour 20, (12 - 20 + 36) % 24 - 12 gives
        // -8, and 20 - 8 = 12; for hour 3 it gives +9. Adding 36 keeps the dividend positive for
        // Java's %, so the offset stays within -12 to +11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((12 - utcHour + 36) % 24 - 12)));
        try {
            // The day screen opens for channel 101 on the recording's date; the default zone is
            // restored in finally because it is process-wide.
            ProgramsActivity day = Robolectric.buildActivity(ProgramsActivity.class, new Intent().putExtra(ProgramsActivity.CHANNEL_ID, "101")
                    .putExtra(ProgramsActivity.CHANNEL_NAME, "Norva One").putExtra(ProgramsActivity.DATE, start)).setup().get();
            final ListView list = (ListView) day.findViewById(R.id.listView);
            final int[] recorded = {-1};
            // Polls until some cursor row has a non-null recId, a row joined to a recording; if
            // several match, the last one is kept.
            VodTest.until(() -> {
                for (int i = 0; i < list.getCount(); i++) {
                    if (((Cursor) list.getItemAtPosition(i)).getString(((Cursor) list.getItemAtPosition(i)).getColumnIndex("recId")) != null) {
                        recorded[0] = i;
                    }
                }
                return recorded[0] >= 0;
            });
            // Builds that row's view afresh from the adapter, so the check does not depend on the
            // row being laid out as a child of the list.
            ImageView icon = (ImageView) list.getAdapter().getView(recorded[0], null, list).findViewById(R.id.imageRecord);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(icon.getDrawable() != null);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void vodOwnersLoadAndAPreloadedFilmJoinsTheQueue() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        runDownloads();

        assertEquals(0, count(VodContentProvider.CONTENT_VOD_OWNERS_URI));
        assertTrue(runDownloads().contains("getVodOwners"));
        assertTrue(count(VodContentProvider.CONTENT_VOD_OWNERS_URI) > 0);

        // Both intents are queued before the drain, which runs them in start order: the film is
        // added to preload, then the queue read fills the movies table.
        mApp.startService(new Intent(mApp, DataDownloaderService.class).putExtra("addVodToPreload", true)
                .putExtra("DATA", new VodPdlElement("1001", "Film", "http://127.0.0.1/film", 90, 700)));
        mApp.startService(new Intent(mApp, DataDownloaderService.class).putExtra("getVodQueueMovies", true));
        runDownloads();
        Cursor c = mApp.getContentResolver().query(VodContentProvider.CONTENT_VOD_MOVIES_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1001", c.getString(c.getColumnIndex("vodId")));
        c.close();
    }

    @Test
    public void channelIconsAreDownloadedOnceAndCached() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        runDownloads();
        // As in the empty-table test, this query queues the channel load that the next drain
        // performs, so the channels exist before their icons are asked for.
        count(EpgDataAccess.CONTENT_CHANNELS_URI);
        runDownloads();
        final List<String> announced = new ArrayList<>();
        // LocalBroadcastManager delivers through the main looper, which is why the looper is idled
        // after the drain before announced is checked.
        android.support.v4.content.LocalBroadcastManager.getInstance(mApp).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("imageUrl"));
            }
        }, new android.content.IntentFilter("tv.norvator.app.networking"));

        // the favourite channels list asks for its channels' icons
        Robolectric.buildActivity(FavChannelsActivity.class).setup();
        // Lets the activity's startup work post its icon requests before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        String icon = Utils.getUrlToImageForChannel("Norva One");
        assertTrue(runDownloads().contains("getImage"));
        shadowOf(Looper.getMainLooper()).idle();

        // The icon is stored in the files directory under a name made from its URL; a non-empty
        // file plus a broadcast carrying the same URL show the download finished.
        File cached = new File(mApp.getFilesDir(), Utils.removeSpecialCharactersFromUrl(icon));
        assertTrue(cached.length() > 0);
        assertTrue(announced.contains(icon));
    }

    /**
     * For the channel table the tests above show this query also queues a getChannels load when
     * the table is empty, so some tests call it only for that.
     */
    private int count(Uri uri) {
        Cursor c = mApp.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Runs the requests started for DataDownloaderService (and those they start) in order; returns their flags. */
    static List<String> runDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One service instance handles every intent of this drain, one after another, as the
        // service's single worker thread would.
        DataDownloaderService service = Robolectric.buildService(DataDownloaderService.class).create().get();
        Method handle = DataDownloaderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        List<String> flags = new ArrayList<>();
        Intent i;
        // getNextStartedService removes each intent, so intents started while one is handled are
        // picked up by the same loop; intents for other services are dropped unrun. The cap of 100
        // flags ends the loop if requests keep starting each other.
        while ((i = shadowOf(app).getNextStartedService()) != null && flags.size() < 100) {
            if (DataDownloaderService.class.getName().equals(i.getComponent().getClassName())) {
                // The flags are all extra keys of the intent, so data extras such as channelId are
                // listed too; tests only check with contains.
                flags.addAll(i.getExtras().keySet());
                handle.invoke(service, i);
            }
        }
        return flags;
    }
}
