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
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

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
 * details) and N18 (the details' description and related programmes, share and play from its menu), N17 (tablet guide:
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

    /** The guide, as its entry in the phone's navigation opens it; a channel; its programmes; the first to come. */
    private ProgramDetailsActivity detailsOfTheNextProgramme() {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class));
        ListView channels = (ListView) guide.findViewById(R.id.listView);
        waitFor(() -> channels.getCount() > 0 && channels.getChildCount() > 0);
        channels.getChildAt(0).findViewById(R.id.imageChannel).performClick();

        Intent programs = nextActivity(ProgramsActivity.class);
        assertEquals("Norva One", programs.getStringExtra("channelName"));
        ProgramsActivity day = open(ProgramsActivity.class, programs);
        ListView list = (ListView) day.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 2);
        // the next day's programmes are all still to come, at any time of day
        ((ViewGroup) day.findViewById(R.id.dateLayout)).getChildAt(1).performClick();
        waitFor(() -> list.getCount() > 2 && ((Cursor) list.getItemAtPosition(0)).getLong(
                ((Cursor) list.getItemAtPosition(0)).getColumnIndex("startTime")) > System.currentTimeMillis());
        int next = -1;
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.getCount() && next < 0; i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            if (c != null && c.getLong(c.getColumnIndex("startTime")) > now) {
                next = i;
            }
        }
        assertTrue(next >= 0);
        String locId = ((Cursor) list.getItemAtPosition(next)).getString(((Cursor) list.getItemAtPosition(next)).getColumnIndex("locId"));
        list.performItemClick(null, next, list.getItemIdAtPosition(next));
        Intent details = nextActivity(ProgramDetailsActivity.class);
        assertEquals(locId, details.getStringExtra("locId"));
        return open(ProgramDetailsActivity.class, details);
    }

    @Test
    public void guideListsTheChannelsThenAChannelsDayThenOpensAProgramme() {
        detailsOfTheNextProgramme();
    }

    @Test
    public void detailsShowTheDescriptionAndRelatedProgrammesAndShareTheProgramme() {
        // a mail app takes the shared text
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, send);
        ProgramDetailsActivity details = detailsOfTheNextProgramme();
        TextView desc = (TextView) details.findViewById(R.id.textProgramDescription);
        ListView related = (ListView) details.findViewById(R.id.episodesListView);
        waitFor(() -> desc.getText().length() > 0 && related.getCount() > 1);
        String title = details.getSupportActionBar().getTitle().toString();
        // the related programmes (morelike.aspx) follow the details' header
        assertTrue(((TextView) related.getChildAt(1).findViewById(R.id.textProgramName)).getText().length() > 0);

        Menu menu = new PopupMenu(details, details.getWindow().getDecorView()).getMenu();
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        menu.performIdentifierAction(R.id.menu_share, 0);
        SubMenu targets = menu.findItem(R.id.menu_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        Intent shared = nextActivity();
        assertEquals(mail, shared.getComponent());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(title + ", ") && text.contains(" on Norva One: http://"));
    }

    @Test
    public void detailsOfWhatIsOnNowPlayItFromTheMenu() {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class));
        ListView channels = (ListView) guide.findViewById(R.id.listView);
        waitFor(() -> channels.getCount() > 0 && channels.getChildCount() > 0);
        channels.getChildAt(0).findViewById(R.id.programLayout).performClick();
        ProgramDetailsActivity details = open(ProgramDetailsActivity.class, nextActivity(ProgramDetailsActivity.class));
        TextView desc = (TextView) details.findViewById(R.id.textProgramDescription);
        waitFor(() -> desc.getText().length() > 0);

        TvScreens.chooseMenuItem(details, R.id.menu_play);
        TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 101, "norva1");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletAChannelAndADayListTheProgrammesAndOneOpensBesideThem() {
        // Home, which logging on opens on a tablet, then its TV guide tab
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(Tabs.TvGuide.ordinal()));
        TvGuideActivity guide = open(TvGuideActivity.class, nextActivity(TvGuideActivity.class));
        ListView channels = (ListView) guide.findViewById(R.id.channels_container).findViewById(R.id.listView);
        ListView programmes = (ListView) guide.findViewById(R.id.programs_container).findViewById(R.id.listView);
        View details = guide.findViewById(R.id.details_container);
        // the details pane starts with three programmes on now
        waitFor(() -> channels.getCount() > 0 && programmes.getCount() > 2
                && ((TextView) details.findViewById(R.id.recommendation3).findViewById(R.id.textProgramName)).getText().length() > 0);

        channels.performItemClick(null, 1, channels.getItemIdAtPosition(1));
        IcsSpinner day = (IcsSpinner) guide.findViewById(R.id.spinnerDate);
        day.setSelection(1);
        // the next day's programmes of Norva Two, all still to come
        waitFor(() -> programmes.getCount() > 2 && ((Cursor) programmes.getItemAtPosition(0)).getLong(
                ((Cursor) programmes.getItemAtPosition(0)).getColumnIndex("startTime")) > System.currentTimeMillis()
                && ((Cursor) programmes.getItemAtPosition(0)).getLong(
                ((Cursor) programmes.getItemAtPosition(0)).getColumnIndex("channelId")) == 102);
        Cursor first = (Cursor) programmes.getItemAtPosition(0);
        String title = first.getString(first.getColumnIndex("title"));
        programmes.performItemClick(null, 0, programmes.getItemIdAtPosition(0));
        waitFor(() -> {
            TextView shown = (TextView) guide.findViewById(R.id.details_container).findViewById(R.id.textProgramTitle);
            return shown != null && title.contentEquals(shown.getText());
        });
    }
}
