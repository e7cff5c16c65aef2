/*
 * Drives the TV guide on phone and tablet. norvaOnesRow opens the channel list and waits for the
 * first row to show what is on, and norvaOnesDay clicks that row's logo and opens the channel's
 * programmes. openProgramme taps a row and checks that the details intent carries its locId. The
 * tests combine these to reach a future programme's details, share it to a registered mail
 * activity, play what is on now, and play back a finished programme. atNoon shifts the default
 * time zone around a test and restores it afterwards; tablet tests use the landscape qualifiers
 * and reach the guide through the home tabs.
 */
package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.SubMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.TimeZone;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.activities.smartphone.ChannelsActivity;
import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.misc.Tabs;


/**
 * Job N16 (phone TV guide: channels, a channel's programmes of the day, a programme still to come opens its
 * details) and N18 (the details' description and related programmes, share and play from its menu), N19 (a programme that is over plays again from its details), N17 (tablet guide:
 * channel and day, then a programme's details beside the list), from LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TvGuideTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
        logOn("anna", "anna2024");
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    /** The guide, as its entry in the phone's navigation opens it; a channel; its programmes of the TV day. */
    private ProgramsActivity norvaOnesDay() {
        norvaOnesRow().findViewById(R.id.imageChannel).performClick();

        Intent programs = nextActivity(ProgramsActivity.class);
        // The first channel's logo must open the programmes of that channel, which is checked by
        // the name passed along.
        assertEquals("Norva One", programs.getStringExtra("channelName"));
        ProgramsActivity day = open(ProgramsActivity.class, programs);
        ListView list = (ListView) day.findViewById(R.id.listView);
        // More than two rows are awaited, because tests read position 1 and need it to have rows
        // after it.
        waitFor(() -> list.getCount() > 2);
        return day;
    }

    /** Norva One's row of the phone guide once it shows what is on (a row still loading takes no taps). */
    private static View norvaOnesRow() {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class));
        ListView channels = (ListView) guide.findViewById(R.id.listView);
        waitFor(() -> channels.getChildCount() > 0
                && ((TextView) channels.getChildAt(0).findViewById(R.id.textProgramTime)).getText().length() > 0);
        // The row is returned only after its programme time shows, so that clicks on it are
        // handled.
        return channels.getChildAt(0);
    }

    /** Taps the day's programme at the position and opens the details it starts. */
    private static ProgramDetailsActivity openProgramme(ListView list, int position) {
        Cursor c = (Cursor) list.getItemAtPosition(position);
        // The locId is read before the click, so that it can be compared with the extra of the
        // details intent the click starts.
        String locId = c.getString(c.getColumnIndex("locId"));
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent details = nextActivity(ProgramDetailsActivity.class);
        assertEquals(locId, details.getStringExtra("locId"));
        return open(ProgramDetailsActivity.class, details);
    }

    private static long time(ListView list, int position, String column) {
        Cursor c = (Cursor) list.getItemAtPosition(position);
        // Reads a long column of the row, such as startTime or endTime, which are compared with
        // System.currentTimeMillis().
        return c.getLong(c.getColumnIndex(column));
    }

    /** Norva One's first programme of the next day: all of that day is still to come, at any time of day. */
    private ProgramDetailsActivity detailsOfTheNextProgramme() {
        ProgramsActivity day = norvaOnesDay();
        ListView list = (ListView) day.findViewById(R.id.listView);
        ((ViewGroup) day.findViewById(R.id.dateLayout)).getChildAt(1).performClick();
        // Waits until the list has been replaced by the next day's, whose first programme starts
        // after the current time.
        waitFor(() -> list.getCount() > 2 && time(list, 0, "startTime") > System.currentTimeMillis());
        return openProgramme(list, 0);
    }

    @Test
    public void guideListsTheChannelsThenAChannelsDayThenOpensAProgramme() {
        detailsOfTheNextProgramme();
    }

    @Test
    public void detailsShowTheDescriptionAndRelatedProgrammesAndShareTheProgramme() {
        // a mail app takes the shared text
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registers one activity with an ACTION_SEND filter in the default category for
        // text/plain. The share menu then has this activity as its target, and the shared intent
        // below must name it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception for a malformed type, so it is rethrown as
            // a test failure.
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, send);
        ProgramDetailsActivity details = detailsOfTheNextProgramme();
        TextView desc = (TextView) details.findViewById(R.id.textProgramDescription);
        ListView related = (ListView) details.findViewById(R.id.episodesListView);
        // The description and more than one related row are awaited. Row 1 is read below because
        // row 0 is the details' header.
        waitFor(() -> desc.getText().length() > 0 && related.getCount() > 1);
        // The action bar title is kept, because the shared text must begin with it.
        String title = details.getSupportActionBar().getTitle().toString();
        // the related programmes (morelike.aspx) follow the details' header
        assertTrue(((TextView) related.getChildAt(1).findViewById(R.id.textProgramName)).getText().length() > 0);

        // Fills a fresh menu the same way as reminderIcon in the reminders tests. The share item
        // is performed first, then the first entry of its submenu, which picks the registered mail
        // activity.
        Menu menu = new PopupMenu(details, details.getWindow().getDecorView()).getMenu();
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        menu.performIdentifierAction(R.id.menu_share, 0);
        SubMenu targets = menu.findItem(R.id.menu_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        // The intent started last must be addressed to the mail activity and carry the title, a
        // comma, the channel name and a link.
        Intent shared = nextActivity();
        assertEquals(mail, shared.getComponent());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(title + ", ") && text.contains(" on Norva One: http://"));
    }

    @Test
    public void detailsOfWhatIsOnNowPlayItFromTheMenu() {
        // Tapping the row's programme area, not its logo, opens the details of what the channel is
        // showing now.
        norvaOnesRow().findViewById(R.id.programLayout).performClick();
        ProgramDetailsActivity details = open(ProgramDetailsActivity.class, nextActivity(ProgramDetailsActivity.class));
        TextView desc = (TextView) details.findViewById(R.id.textProgramDescription);
        waitFor(() -> desc.getText().length() > 0);

        TvScreens.chooseMenuItem(details, R.id.menu_play);
        // The player intent must carry the channel id and stream name that TvScreens.assertPlays
        // checks.
        TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 101, "norva1");
    }

    /** Home, which logging on opens on a tablet, then its TV guide tab. */
    private static TvGuideActivity tabletGuide() {
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        // Selecting the TV guide tab starts TvGuideActivity, which is opened from that next
        // intent.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(Tabs.TvGuide.ordinal()));
        return open(TvGuideActivity.class, nextActivity(TvGuideActivity.class));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletAChannelAndADayListTheProgrammesAndOneOpensBesideThem() {
        TvGuideActivity guide = tabletGuide();
        // On a tablet, channels, programmes and details are separate containers, each with its own
        // list found inside it.
        ListView channels = (ListView) guide.findViewById(R.id.channels_container).findViewById(R.id.listView);
        ListView programmes = (ListView) guide.findViewById(R.id.programs_container).findViewById(R.id.listView);
        View details = guide.findViewById(R.id.details_container);
        // the details pane starts with three programmes on now
        waitFor(() -> channels.getCount() > 0 && programmes.getCount() > 2
                && ((TextView) details.findViewById(R.id.recommendation3).findViewById(R.id.textProgramName)).getText().length() > 0);

        // Picks the channel at position 1; the wait below confirms through channelId 102 that its
        // programmes have replaced the first channel's.
        channels.performItemClick(null, 1, channels.getItemIdAtPosition(1));
        IcsSpinner day = (IcsSpinner) guide.findViewById(R.id.spinnerDate);
        // Spinner position 1 is the next day, whose programmes all start after the current time.
        day.setSelection(1);
        // the next day's programmes of Norva Two, all still to come
        waitFor(() -> programmes.getCount() > 2 && ((Cursor) programmes.getItemAtPosition(0)).getLong(
                ((Cursor) programmes.getItemAtPosition(0)).getColumnIndex("startTime")) > System.currentTimeMillis()
                && ((Cursor) programmes.getItemAtPosition(0)).getLong(
                ((Cursor) programmes.getItemAtPosition(0)).getColumnIndex("channelId")) == 102);
        Cursor first = (Cursor) programmes.getItemAtPosition(0);
        // The title is kept, so that the details pane can be matched against it once it shows the
        // tapped programme.
        String title = first.getString(first.getColumnIndex("title"));
        programmes.performItemClick(null, 0, programmes.getItemIdAtPosition(0));
        waitFor(() -> {
            // The title view is looked up again on every try, since it may not exist until the
            // pane has shown the tapped programme.
            TextView shown = (TextView) guide.findViewById(R.id.details_container).findViewById(R.id.textProgramTitle);
            return shown != null && title.contentEquals(shown.getText());
        });
        // with its related programmes (morelike.aspx)
        AdapterView<?> related = (AdapterView<?>) guide.findViewById(R.id.details_container).findViewById(R.id.episodesListView);
        // The related programmes are read through the adapter, which does not depend on rows being
        // laid out.
        waitFor(() -> related.getAdapter().getCount() > 0);
    }

    /** The TV day starts at 04:00: in a zone where it is noon now, the day's first programmes are over. */
    private static void atNoon(Runnable test) {
        TimeZone zone = TimeZone.getDefault();
        // Picks the whole-hour UTC offset that makes local time noon. For example, 03 UTC gives
        // (12 - 3 + 36) % 24 - 12 = 9, so UTC+9 and 12:00 local; 20 UTC gives 28 % 24 - 12 = -8,
        // so UTC-8. The +36 keeps the dividend positive for every hour from 0 to 23, and the
        // result always lies between -12 and +11.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours((12 - utcHour + 36) % 24 - 12)));
        try {
            test.run();
        } finally {
            // Restores the earlier zone even when the test fails, so that later tests keep their
            // own time zone.
            TimeZone.setDefault(zone);
        }
    }

    /** Play in the menu starts the programme's replay stream in the player, which shows the programme's title. */
    private static void assertPlaysAgain(android.app.Activity details, String locId, String title) {
        TvScreens.chooseMenuItem(details, R.id.menu_play);
        Intent play = nextActivity(FullScreenPlayer.class);
        // The mode extra must be 3; a missing extra yields -1 and fails.
        assertEquals(3, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        // The replay stream is TLS_BASE followed by media/replay/, the locId and .m3u8; the
        // player's video must load exactly this path.
        String stream = TvScreens.TLS_BASE + "media/replay/" + locId + ".m3u8";
        assertEquals(stream, play.getStringExtra("tr.ixvoza.app.playback.REPLAY_STREAM"));
        FullScreenPlayer player = open(FullScreenPlayer.class, play);
        VideoView video = TvScreens.find(player.getWindow().getDecorView(), VideoView.class);
        // Waits until the video view has the replay path and the player shows the programme's
        // title somewhere in its views.
        waitFor(() -> stream.equals(shadowOf(video).getVideoPath()) && TvScreens.seen(player, title::contentEquals));
    }

    @Test
    public void aProgrammeThatIsOverPlaysAgainFromItsDetails() {
        atNoon(() -> {
            ListView list = (ListView) norvaOnesDay().findViewById(R.id.listView);
            // At local noon, the day's programme at position 1 has already ended, which is the
            // case this test needs.
            assertTrue(time(list, 1, "endTime") < System.currentTimeMillis());
            // The locId and title of row 1 are kept for the replay stream and for the title the
            // player must show.
            String locId = ((Cursor) list.getItemAtPosition(1)).getString(((Cursor) list.getItemAtPosition(1)).getColumnIndex("locId"));
            String title = ((Cursor) list.getItemAtPosition(1)).getString(((Cursor) list.getItemAtPosition(1)).getColumnIndex("title"));
            ProgramDetailsActivity details = openProgramme(list, 1);
            TextView channel = (TextView) details.findViewById(R.id.textChannelName);
            ListView broadcasts = (ListView) details.findViewById(R.id.episodesListView);
            // below the details, the title's broadcasts (search2.aspx)
            waitFor(() -> "Norva One".contentEquals(channel.getText()) && broadcasts.getCount() > 1);
            assertPlaysAgain(details, locId, title);
        });
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletAProgrammeThatIsOverPlaysAgainFromTheDetailsPane() {
        atNoon(() -> {
            TvGuideActivity guide = tabletGuide();
            ListView programmes = (ListView) guide.findViewById(R.id.programs_container).findViewById(R.id.listView);
            // Both the list's rows and row 1's end in the past are awaited, since the list starts
            // empty.
            waitFor(() -> programmes.getCount() > 2 && time(programmes, 1, "endTime") < System.currentTimeMillis());
            Cursor c = (Cursor) programmes.getItemAtPosition(1);
            String locId = c.getString(c.getColumnIndex("locId"));
            String title = c.getString(c.getColumnIndex("title"));
            // Tapping row 1 shows its details in the pane beside the list; play is then chosen
            // from the guide activity's own menu.
            programmes.performItemClick(null, 1, programmes.getItemIdAtPosition(1));
            waitFor(() -> {
                TextView shown = (TextView) guide.findViewById(R.id.details_container).findViewById(R.id.textProgramTitle);
                return shown != null && title.contentEquals(shown.getText());
            });
            assertPlaysAgain(guide, locId, title);
        });
    }
}
