/*
 * Covers a phone account's rentals, continue-watching markers and bookmarks. Renting film 1003
 * through RentController fails until the account is marked as paying on the server, and then
 * yields an end time in the future. The rentals, stop-marker and bookmarks screens each list their
 * film first, and tapping it starts VodDetailsActivity2 with that id. A separate test drives
 * StopMarkerV5Manager directly with a callback that records seeks and plays, to check the resume
 * dialog's two answers.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.smartphone.BookmarksForCatchupActivity;
import app.norvator.tv.online.activities.smartphone.RentalsActivity;
import app.norvator.tv.online.activities.smartphone.SettingsActivity;
import app.norvator.tv.online.activities.smartphone.StopMarkersActivity;
import app.norvator.tv.online.ds.factories.DataDownloaderHandlersFactory;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.DashboardCallback.DashboardAction;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.misc.StopMarker;
import app.norvator.tv.online.misc.StopMarkerV5Manager;
import app.norvator.tv.online.vod.RentController;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;

/** Jobs O19 (rentals), O20 (continue watching) and O21 (bookmarks) on a phone, after logging on from LogonActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodAccountTest extends OnlineTestBase {

    @Test
    public void aPaidRentalIsListedAndOpensItsDetails() throws Exception {
        logOn("anna", "anna2024");
        // refused while the account doesn't pay
        final String[] error = new String[1];
        final Long[] until = new Long[1];
        rent(until, error);
        waitFor(() -> error[0] != null);
        // A refused rental never delivers an end time.
        assertEquals(null, until[0]);

        // Switches the account to paying on the server, so the same rental request is accepted
        // next time.
        post("test/paying.aspx?login=anna&on=true");
        rent(until, error);
        waitFor(() -> until[0] != null);
        assertTrue(until[0] > System.currentTimeMillis());

        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.onAction(DashboardAction.Rentals);
        Intent next = nextStarted(settings);
        assertEquals(RentalsActivity.class.getName(), next.getComponent().getClassName());
        RentalsActivity rentals = open(RentalsActivity.class, next);
        assertEquals("1003", openFirst(rentals).getStringExtra(VodDetailsActivity2.VOD_ID));
    }

    @Test
    public void continueWatchingListsTheFilmWithASavedPosition() throws Exception {
        logOn("anna", "anna2024");
        // The offers must be stored before the marker list is opened, or it would have nothing to
        // show.
        loadDataGeneration();
        StopMarkersActivity markers = open(StopMarkersActivity.class, new Intent());
        assertEquals("1001", openFirst(markers).getStringExtra(VodDetailsActivity2.VOD_ID));
    }

    @Test
    public void thePlayerAsksToResumeFromTheSavedPositionOrStartsOver() throws Exception {
        logOn("anna", "anna2024");
        // seek starts at -1 so a missing seek can be told apart from a seek to position 0.
        final long[] seek = {-1};
        final int[] plays = {0};
        StopMarker.StopMarkerCallback player = new StopMarker.StopMarkerCallback() {
            @Override
            public void seekTo(long position) {
                seek[0] = position;
            }

            @Override
            public void play() {
                plays[0]++;
            }
        };
        StopMarkersActivity screen = open(StopMarkersActivity.class, new Intent());
        StopMarkerV5Manager markers = new StopMarkerV5Manager(screen);

        // The third argument is 104 minutes in milliseconds, 6,240,000, for film "1001".
        markers.checkStopMarker(player, 1, 104 * 60000L, "1001");
        AlertDialog resume = VodTest.waitForDialog();
        assertEquals("Continue watching from 21:00?", VodTest.dialogText(resume));
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "21:00" in the dialog is 21 minutes: 21 × 60,000 = 1,260,000 ms, the position the player
        // is sent to.
        assertEquals(1260000, seek[0]);
        assertEquals(1, plays[0]);

        // Reset so the second run can show that "no" seeks nowhere.
        seek[0] = -1;
        markers.checkStopMarker(player, 1, 104 * 60000L, "1001");
        VodTest.waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, seek[0]);
        // Both answers play: "yes" seeks first, "no" starts without seeking, so plays goes from 1
        // to 2.
        assertEquals(2, plays[0]);
    }

    @Test
    public void bookmarksListTheBookmarkedFilm() throws Exception {
        logOn("anna", "anna2024");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.onAction(DashboardAction.Bookmarks);
        Intent next = nextStarted(settings);
        assertEquals(BookmarksForCatchupActivity.class.getName(), next.getComponent().getClassName());
        BookmarksForCatchupActivity bookmarks = open(BookmarksForCatchupActivity.class, next);
        assertEquals("1002", openFirst(bookmarks).getStringExtra(VodDetailsActivity2.VOD_ID));
    }

    /** The data-change check the service runs on its first tick after logging on: it stores the account's offers ("uo"). */
    private static void loadDataGeneration() throws InterruptedException {
        // The handler is run directly, without DataChangeService, with the GET_DATA_GEN extra that
        // selects this check.
        new DataDownloaderHandlersFactory(RuntimeEnvironment.getApplication())
                .createhandler(new Intent().putExtra(DataChangeService.GET_DATA_GEN, true)).execute();
        // The wait lasts until "dataGen" is written to the "DataGen" preferences, which marks the
        // check as done.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("DataGen", 0).getString("dataGen", null) != null);
    }

    private void rent(final Long[] until, final String[] error) {
        // Cleared before each attempt so only this attempt's refusal can set it; until is not
        // cleared, since a successful call only ever sets it once.
        error[0] = null;
        // The rental is started from the logon activity for film "1003" and the quoted offer name.
        RentController.rentMovie(mLogon, "1003", "HD rental", new AQueryOnCompleteListener<Long>() {
            @Override
            public void onCompleted(List<Long> result) {
            }

            @Override
            public void onCompleted(Object result) {
                // Only the single-object callback records the result, taking it as the rental's
                // end time in milliseconds.
                until[0] = (Long) result;
            }
        }, message -> error[0] = message);
    }

    /** Waits for the first title of the screen's list (the VOD page) and taps it; returns the details intent. */
    private static Intent openFirst(Activity screen) throws InterruptedException {
        final AbsListView[] list = new AbsListView[1];
        // The lookup is repeated inside the wait because the list view itself may appear only
        // after the screen loads.
        waitFor(() -> (list[0] = screen.findViewById(R.id.moviesList)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        // Children are created so the first row can be clicked; the click must start the details
        // screen from this activity.
        shadowOf(list[0]).populateItems();
        shadowOf(list[0]).performItemClick(0);
        Intent details = nextStarted(screen);
        assertEquals(VodDetailsActivity2.class.getName(), details.getComponent().getClassName());
        return details;
    }
}
