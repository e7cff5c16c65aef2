/*
 * Drives the phone programme guide on top of the base class's log-on and waiting steps.
 * detailsOfProgramme goes from the channel list to the first channel's day list, moves along the
 * day strip relative to its "today" entry and opens one programme's ProgramDetailsActivity. The
 * tests use those details to set reminders and to start replay. Other tests check that reminder
 * alarms and notifications stay separate, that a reminder long-pressed twice can still be removed
 * through the fragment's action mode, and that the genre spinner narrows the channel list. Player
 * checks reuse LivePlaybackTest's static helpers.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.ChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.smartphone.RemindersActivity;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.receivers.NotificationReceiver;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.fragments.RemindersFragment;

/**
 * Jobs O8 (phone guide: channels → the channel's day → programme details), O10 (details actions),
 * O14 (reminders), O12 (replay of an ended programme) and O41 (genre filter) against the server stand-in, after logging on
 * from LogonActivity. Programmes are picked from the next or the previous day, so the tests do not
 * depend on the time of day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGuideTest extends OnlineTestBase {

    @Test
    public void guideToTomorrowsDetailsAndAReminder() throws Exception {
        logOn("anna", "anna2024");
        // Offset 1 picks the next day, so the programme is always still ahead, whatever the time
        // of day.
        ProgramDetailsActivity pd = detailsOfTheFirstProgramme(1);

        // a later programme: set a reminder from the action bar; the reminders list shows it
        // the details ask the server whether a reminder is set before the button acts on it
        settle();
        // not recorded: no "delete recording"
        assertFalse(shadowOf(pd).getOptionsMenu().findItem(R.id.delete_recording).isVisible());
        // clickMenuItem returns true only if the item was handled; the settle before it has let
        // the reminder state arrive.
        assertTrue(shadowOf(pd).clickMenuItem(R.id.menu_reminder));
        // the related programmes below the details show their channel (the same show's next broadcast comes first)
        final ListView episodes = pd.findViewById(R.id.episodesListView);
        // Position 1 is checked because position 0 holds the same show's next broadcast; the cast
        // takes the list's items to be Program objects.
        waitFor(() -> episodes.getCount() > 1
                && "Norva One".equals(((Program) episodes.getItemAtPosition(1)).getChannelName()));
        RemindersActivity reminders = open(RemindersActivity.class, new Intent());
        final ListView list = reminders.findViewById(R.id.listView);
        // Exactly one reminder is expected, since the reset before the test leaves the account
        // with none.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void twoRemindersBothKeepTheirAlarm() throws Exception {
        logOn("anna", "anna2024");
        for (int i = 0; i < 2; i++) {
            // Positions 0 and 1 of the next day's list give two different programmes.
            ProgramDetailsActivity pd = detailsOfProgramme(1, i);
            // This settle lets the details learn whether a reminder exists; the one after the
            // click lets the request finish before the guide is opened again.
            settle();
            assertTrue(shadowOf(pd).clickMenuItem(R.id.menu_reminder));
            settle();
        }
        // the reminders list loads both reminders and sets an alarm for each programme
        RemindersActivity reminders = open(RemindersActivity.class, new Intent());
        final ListView list = reminders.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Counts the distinct programName extras among alarms whose PendingIntent is not
        // cancelled. If the second reminder had replaced the first one's alarm, only one name
        // would be left and the count would be 1, not 2.
        waitFor(() -> shadowOf(alarms).getScheduledAlarms().stream().filter(a -> !shadowOf(a.operation).isCanceled())
                .map(a -> shadowOf(a.operation).getSavedIntent().getStringExtra("programName")).distinct().count() == 2);
    }

    @Test
    public void twoRemindersAtTheSameTimeShowTwoNotifications() {
        // No log-on is needed, because the receiver is driven directly by broadcasts.
        Application app = RuntimeEnvironment.getApplication();
        // the alarms of two programmes that start at the same time on two channels go off
        for (String channel : new String[] {"Norva One", "Kids Zone"}) {
            // Both broadcasts carry the same start time and programme name and differ only in
            // channel, so two notifications show that the channel keeps them apart.
            app.sendBroadcast(new Intent(app, NotificationReceiver.class).setPackage(app.getPackageName())
                    .putExtra("channelName", channel).putExtra("programStartTime", 1765800000000L).putExtra("programName", "News"));
        }
        // Broadcasts are delivered on the main looper; idling runs both receivers before the
        // notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aReminderLongPressedTwiceIsStillRemoved() throws Exception {
        logOn("anna", "anna2024");
        ProgramDetailsActivity pd = detailsOfTheFirstProgramme(1);
        settle();
        assertTrue(shadowOf(pd).clickMenuItem(R.id.menu_reminder));
        RemindersActivity reminders = open(RemindersActivity.class, new Intent());
        final ListView list = reminders.findViewById(R.id.listView);
        // Also waits for the reminder's programme to be filled in, which arrives after the list
        // itself.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((Reminder) list.getAdapter().getItem(0)).getProgram() != null);
        shadowOf(list).populateItems();

        // a long press, and another while its actions are still open: "remove" acts on the reminder
        list.getChildAt(0).performLongClick();
        // The second long press comes while the action mode from the first is still open.
        list.getChildAt(0).performLongClick();
        // mActionMode is private to RemindersFragment, so it is reached by reflection; its menu's
        // menu_reminder item is the remove action used next.
        Field mode = RemindersFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(reminders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RemindersFragment).findFirst().get())).getMenu()
                .performIdentifierAction(R.id.menu_reminder, 0);
        // The removal has taken effect once the reloaded list is empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void yesterdaysProgrammePlaysAsReplay() throws Exception {
        logOn("anna", "anna2024");
        // Offset -1 picks the previous day, so the programme has always ended and can only play as
        // replay.
        ProgramDetailsActivity pd = detailsOfTheFirstProgramme(-1);

        // an ended programme of a replay channel in the account's offer
        settle();
        assertTrue(shadowOf(pd).clickMenuItem(R.id.menu_replay));
        // The player intent is read from the application's started-activity queue, not from the
        // details activity's.
        Intent started = nextStarted(RuntimeEnvironment.getApplication());
        // Expects mode extra 3 for replay; the -1 default makes a missing extra fail too.
        assertEquals(3, started.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        FullScreenPlayer player = LivePlaybackTest.openPlayer(started);
        waitFor(() -> LivePlaybackTest.playing(player) != null);
        // over the video, the programme's channel, title, day and time (as in the details), and genre
        String title = pd.getSupportActionBar().getTitle().toString();
        // Title, time and genre are read from the details screen, so the overlay is compared with
        // exactly what the details showed.
        String time = ((TextView) pd.findViewById(R.id.textProgramTime)).getText().toString();
        String genre = ((TextView) pd.findViewById(R.id.textProgramGenre)).getText().toString();
        // The channel must show as its number and name, and the day-and-time line must end with ",
        // " and the details' time.
        waitFor(() -> LivePlaybackTest.seen(player, "1. Norva One"::contentEquals) && LivePlaybackTest.seen(player, title::contentEquals)
                && LivePlaybackTest.seen(player, t -> t.toString().endsWith(", " + time)) && LivePlaybackTest.seen(player, genre::contentEquals));
    }

    @Test
    public void theGenreFilterKeepsThatGenresChannels() throws Exception {
        logOn("anna", "anna2024");
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent());
        final ListView channels = guide.findViewById(R.id.listView);
        final Spinner genres = guide.findViewById(R.id.spinnerChannels);
        // Both lists must have loaded: more than one channel, so filtering can be seen, and more
        // than three genre entries.
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 1
                && genres.getAdapter() != null && genres.getAdapter().getCount() > 3);

        int kids = -1;
        // The loop does not stop at a match, so if "Kids" appears twice the last index wins.
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            if ("Kids".equals(String.valueOf(genres.getAdapter().getItem(i)))) kids = i;
        }
        // kids > 2 also proves the label was found, since -1 fails it.
        assertTrue(kids > 2);
        genres.setSelection(kids);
        // The spinner's selection is applied while the looper runs inside waitFor; exactly one
        // channel must be left.
        waitFor(() -> channels.getAdapter().getCount() == 1);
        assertEquals("Kids Zone", ((Channel) channels.getAdapter().getItem(0)).getName());
    }

    /** Guide → the first channel → the day at that offset from today in the day strip → its first programme's details. */
    private ProgramDetailsActivity detailsOfTheFirstProgramme(int dayOffset) throws InterruptedException {
        return detailsOfProgramme(dayOffset, 0);
    }

    /** As above, the details of that day's programme at the given position. */
    private ProgramDetailsActivity detailsOfProgramme(int dayOffset, int position) throws InterruptedException {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent());
        final ListView channels = guide.findViewById(R.id.listView);
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        shadowOf(channels).populateItems();
        // A tap on the channel's image, not on the row, opens that channel's day list.
        channels.getChildAt(0).findViewById(R.id.imageChannel).performClick();

        Intent day = nextStarted(guide);
        assertEquals(ProgramsActivity.class.getName(), day.getComponent().getClassName());
        ProgramsActivity programs = open(ProgramsActivity.class, day);
        final ListView shows = programs.findViewById(R.id.listView);
        waitFor(() -> shows.getAdapter() != null && shows.getAdapter().getCount() > 0);

        // Keeps today's first item so the new day is seen once the adapter's first item is a
        // different object; the != compares references.
        final Object today = shows.getAdapter().getItem(0);
        dayButton(programs, dayOffset).performClick();
        waitFor(() -> shows.getAdapter().getCount() > 0 && shows.getAdapter().getItem(0) != today);
        // position must be below that day's programme count.
        shadowOf(shows).performItemClick(position);

        Intent details = nextStarted(programs);
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        ProgramDetailsActivity pd = open(ProgramDetailsActivity.class, details);
        // The details are ready once the action bar has a non-empty title.
        waitFor(() -> pd.getSupportActionBar().getTitle() != null
                && pd.getSupportActionBar().getTitle().length() > 0);
        return pd;
    }

    private static View dayButton(ProgramsActivity programs, int offset) {
        ViewGroup strip = programs.findViewById(R.id.dateLayout);
        String today = programs.getString(R.string.today);
        // Finds the entry labelled with the today string and returns the child offset places from
        // it. Example: today at index 3 and offset -1 give child 2; an offset past either end
        // makes getChildAt return null.
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView d = strip.getChildAt(i).findViewById(R.id.textDayOfWeek);
            if (today.equals(d.getText().toString())) {
                return strip.getChildAt(i + offset);
            }
        }
        // Reached when no day label in the strip equals the today string.
        throw new AssertionError("no today in the day strip");
    }
}
