/*
 * Walks the catch-up screens after logging on. On a phone, the paths go from the channels, genres
 * and days lists, and from the feed, through a programmes list to a programme's details. On a
 * tablet, the path goes from the series grid to details shown beside it. Each phone path hands the
 * intent one screen started to the next screen it builds, so the choice made in one list reaches
 * the next. firstProgrammesDetailsTitle does the shared programmes-to-details step, and the tests
 * poll with until for background data before tapping.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.VodTest.until;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.CatchupChannelsListActivity;
import tv.norvator.app.activities.smartphone.CatchupDaysListActivity;
import tv.norvator.app.activities.smartphone.CatchupGenresListActivity;
import tv.norvator.app.activities.smartphone.CatchupProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.CatchupProgramsListActivity;
import tv.norvator.app.activities.tablet.CatchupTvActivity;
import tv.norvator.app.fragments.smartphone.CatchupFeedFragment;
import tv.norvator.app.fragments.tablet.CatchupProgramDetailsFragment;

/**
 * Jobs N37 (phone catch-up: the feed's programmes and menu; channels, genres and days lists → programmes → details) and N38 (tablet catch-up: series
 * grid → details) after logging on from LogonActivity, against the server stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatchupTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void phoneBrowsesAChannelsCatchupToAProgrammesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupChannelsListActivity channels = Robolectric.buildActivity(CatchupChannelsListActivity.class).setup().get();
        final ListView list = (ListView) channels.findViewById(R.id.listView);
        // Waits for the adapter to receive channel rows, which load in the background after the
        // screen opens.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // populateItems lays out the list's child views, which the item click needs.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The tap starts the programmes list without opening it; the test reads that intent and
        // checks which channel it carries.
        Intent programmes = shadowOf(channels).getNextStartedActivity();
        assertEquals(CatchupProgramsListActivity.class.getName(), programmes.getComponent().getClassName());
        assertEquals("Norva One", programmes.getStringExtra("channelName"));

        // Any non-empty programmes list will do here, and the details intent need not carry any
        // particular extra.
        final TextView title = firstProgrammesDetailsTitle(programmes, rows -> rows > 0, null);
        // The details title fills in once its data arrives, so a non-empty title shows the whole
        // path worked.
        until(() -> title.getText().length() > 0);
    }

    @Test
    public void phoneFeedListsItsProgrammesAndItsMenuOpensTheGenresAndDaysLists() {
        logOnFromLogonActivity("anna", "anna2024");
        FeedScreen feed = Robolectric.buildActivity(FeedScreen.class).setup().get();
        final IcsSpinner menu = (IcsSpinner) feed.findViewById(R.id.spinnerCategories);
        final ListView shows = (ListView) feed.findViewById(R.id.listPrograms);
        // Four spinner entries and a non-empty programmes list together mean the feed has finished
        // loading.
        until(() -> menu.getCount() == 4 && shows.getAdapter().getCount() > 0);
        assertEquals("Just missed", menu.getItemAtPosition(0));
        shadowOf(shows).populateItems();
        shadowOf(shows).performItemClick(0);
        // Tapping a feed programme opens its details directly, identified by programId.
        Intent details = shadowOf(feed).getNextStartedActivity();
        assertEquals(CatchupProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.hasExtra("programId"));

        // Menu positions 2 and 3 each start a list screen; popping each started intent leaves the
        // queue empty for the next check.
        menu.setSelection(2);
        until(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(CatchupGenresListActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        menu.setSelection(3);
        until(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(CatchupDaysListActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneBrowsesAGenreToASeriesDetailsAndWatchesIt() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupGenresListActivity genres = Robolectric.buildActivity(CatchupGenresListActivity.class).setup().get();
        final ListView list = (ListView) genres.findViewById(R.id.listView);
        // The row is found by genre name, not position, since its index depends on what loaded.
        until(() -> list.getAdapter() != null && row(list, "genreName", "Documentary") >= 0);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row(list, "genreName", "Documentary"));
        Intent series = shadowOf(genres).getNextStartedActivity();
        // The genre's name reaches the programmes list as GENRE_NAME.
        assertEquals("Documentary", series.getStringExtra(CatchupProgramsListActivity.GENRE_NAME));

        // Docu Planet's three shows, each a series of Documentary and a genre of its own
        final TextView title = firstProgrammesDetailsTitle(series, rows -> rows == 3, "seriesId");
        until(() -> title.getText().length() > 0);
        // watch plays the episode shown
        CatchupProgramDetailsActivity details = (CatchupProgramDetailsActivity) title.getContext();
        shadowOf(details).clickMenuItem(R.id.menu_watch);
        // Any broadcast at all marks that watch has handed the programme on for playback.
        LogonActivityTest.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(4, VodTest.played().getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
    }

    @Test
    public void phoneBrowsesADayToAProgrammesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupDaysListActivity days = Robolectric.buildActivity(CatchupDaysListActivity.class).setup().get();
        final ListView list = (ListView) days.findViewById(R.id.listView);
        // a whole past day: the second listed
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        Intent day = shadowOf(days).getNextStartedActivity();
        // The chosen day reaches the programmes list as DATE_NAME.
        assertTrue(day.hasExtra(CatchupProgramsListActivity.DATE_NAME));

        // the programme is an episode of its show
        final TextView title = firstProgrammesDetailsTitle(day, rows -> rows > 0, null);
        until(() -> title.getText().length() > 0);
    }

    /**
     * Opens the programmes list of the intent, taps its first row once the row count suits, and opens the details it
     * starts (carrying the extra, when one is given); returns the details' title.
     */
    private static TextView firstProgrammesDetailsTitle(Intent programmes, IntPredicate rows, String detailsExtra) {
        // Built from the given intent, so the list shows whatever channel, genre or day the
        // previous screen chose.
        CatchupProgramsListActivity progs = Robolectric.buildActivity(CatchupProgramsListActivity.class, programmes).setup().get();
        final ListView shows = (ListView) progs.findViewById(R.id.listPrograms);
        // The predicate gets the adapter's row count on each poll: rows > 0 accepts any list,
        // while rows == 3 demands exactly three.
        until(() -> rows.test(shows.getAdapter().getCount()));
        shadowOf(shows).populateItems();
        shadowOf(shows).performItemClick(0);
        Intent details = shadowOf(progs).getNextStartedActivity();
        assertEquals(CatchupProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        if (detailsExtra != null) {
            assertTrue(details.hasExtra(detailsExtra));
        }
        // The details screen is built from the intent the list started, as the app itself would
        // open it.
        CatchupProgramDetailsActivity about = Robolectric.buildActivity(CatchupProgramDetailsActivity.class, details).setup().get();
        // The title sits inside the series section of the details layout; callers poll its text
        // because it fills in after loading.
        return (TextView) about.findViewById(R.id.layoutSeries).findViewById(R.id.textProgramTitle);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletSeriesGridOpensTheSeriesDetails() {
        CatchupTvActivity catchup = tabletSeriesDetails();
        // On a tablet the details replace the recommendation pane of the same activity instead of
        // starting a new screen.
        assertTrue(catchup.getSupportFragmentManager().findFragmentById(R.id.recommendation_container) instanceof CatchupProgramDetailsFragment);
        shadowOf(catchup).clickMenuItem(R.id.menu_watch);
        LogonActivityTest.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent play = VodTest.played();
        assertEquals(4, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        assertTrue(play.getStringExtra("tr.ixvoza.app.playback.CATCHUP_STREAM").contains("/media/replay/"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletSeriesDetailsLoadTheSeriesOnce() throws Exception {
        tabletSeriesDetails();
        // Opening the series details asks for the series' programmes.
        assertTrue(BackgroundDataTest.runDownloads().contains("getCatchupProgramForSeries"));
        // the series' rows arrive in the programs table: the details show them without asking again
        idle();
        // After idling lets the details read those rows, a second drain must find no new series
        // request.
        assertFalse(BackgroundDataTest.runDownloads().contains("getCatchupProgramForSeries"));
    }

    /** Logs on, opens the tablet catch-up grid and taps its first series. */
    private static CatchupTvActivity tabletSeriesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupTvActivity catchup = Robolectric.buildActivity(CatchupTvActivity.class).setup().get();
        final GridView grid = (GridView) catchup.findViewById(R.id.gridView);
        // The grid fills from background data; the idle after the tap runs the fragment work that
        // shows the details.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        idle();
        return catchup;
    }

    /** The row of a cursor list whose column holds the value, or -1. */
    private static int row(ListView list, String column, String value) {
        // Reads each adapter row as a cursor and returns the first whose column equals value, so a
        // still-empty list also gives -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (value.equals(c.getString(c.getColumnIndex(column)))) {
                return i;
            }
        }
        return -1;
    }

    /** A phone screen holding the catch-up feed, which no screen of the app holds (N37 starts there). */
    public static class FeedScreen extends SherlockFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window is created with it.
            setTheme(R.style.Theme_Norvator);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.one_fragment_layout);
            // commit only queues the transaction; it runs when the main looper is idled.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new CatchupFeedFragment()).commit();
        }
    }

    private static void idle() {
        // Runs every task waiting on the main looper, such as committed fragment transactions and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
