/*
 * Checks programme reminders on phone and tablet layouts. Each test picks a programme to come, and
 * programmesToCome or remindFromTheGrid records its locId and start in the two fields. A reminder
 * is then set from the details, the programme list, or the Watch TV grid, and
 * assertAlarmAtTheStart checks through Robolectric's shadow AlarmManager that exactly one alarm is
 * scheduled at that start. After that the tests fire the alarm and follow its notification, or
 * open the reminders list, or remove the reminder, and wait until no alarm is left. Setup and
 * teardown go through TvScreens.start and TvScreens.end around every test.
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

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.activities.smartphone.ChannelsActivity;
import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.smartphone.RemindersActivity;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.listeners.DashboardCallback.DashboardAction;

/**
 * Jobs N20 (a programme's reminder set and removed from its details, the programme list's long press or the Watch
 * TV grid's: an alarm at its start, whose notification opens the app on the programme) and N21 (the reminders list:
 * tap opens the programme, on a tablet the TV guide, a long press deletes the reminder and its alarm), from
 * LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemindersTest {

    /**
     * locId of the programme chosen last by programmesToCome or remindFromTheGrid; null until one
     * of them has run. It is compared with the alarm's action and with the locId extras of the
     * screens a reminder opens.
     */
    private String mLocId;
    /**
     * Start time in milliseconds, read from the same cursor row as mLocId. It is expected both as
     * the alarm's trigger time and as the startTime extra of the intents the reminder leads to.
     */
    private long mStart;

    @Before
    public void start() throws Exception {
        TvScreens.start();
        // Every test runs logged on, so the screens it opens afterwards start from an app with a
        // session.
        logOn("anna", "anna2024");
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    @Test
    public void reminderSetFromTheDetailsRingsAtTheStartAndOpensTheProgrammeThenIsRemoved() throws Exception {
        ProgramDetailsActivity details = remindAProgrammeToCome();

        // the alarm rings: its notification opens the app, which logs on by itself and shows the programme
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
        // Lets the work started by the fired alarm run to its end before the posted notifications
        // are read.
        TvScreens.idle();
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, for the single reminder set above; a duplicate or a missing
        // one fails here.
        assertEquals(1, shown.size());
        // The PendingIntent shadow gives back the intent that tapping the notification would
        // start, and it must target LogonActivity.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LogonActivity.class.getName(), open.getComponent().getClassName());
        // Opening LogonActivity with that intent stands for the tap. The activity it starts next
        // must be the programme's details with the recorded start; the 0 default fails the
        // comparison if the extra is absent.
        open(LogonActivity.class, open);
        Intent programme = nextActivity(ProgramDetailsActivity.class);
        assertEquals("Norva One", programme.getStringExtra("channelName"));
        assertEquals(mStart, programme.getLongExtra("startTime", 0));

        // logging on again reloaded the reminders: the details know theirs again before it is removed
        waitFor(() -> reminderIcon(details) == R.drawable.ic_action_reminder_on);
        // The same menu entry toggles the reminder, so it is chosen only after the icon reads on
        // again. This time it cancels the alarm and turns the icon off.
        TvScreens.chooseMenuItem(details, R.id.menu_reminder);
        waitFor(() -> alarms().isEmpty());
        waitFor(() -> reminderIcon(details) == R.drawable.ic_action_reminder_off);
    }

    @Test
    public void remindersListOpensTheProgrammeAndALongPressDeletesTheReminder() throws Exception {
        remindAProgrammeToCome();

        // The settings dashboard action for reminders starts RemindersActivity, and the test then
        // opens that activity from the very intent the action produced.
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        settings.onAction(DashboardAction.Reminders);
        RemindersActivity reminders = open(RemindersActivity.class, nextActivity(RemindersActivity.class));
        ListView list = (ListView) reminders.findViewById(R.id.listView);
        // Both the adapter count and the laid-out children are awaited, so that getChildAt(0)
        // below refers to a real row view.
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Tapping the reminder row opens the programme's details, which are identified by the same
        // locId the reminder was set for.
        assertEquals(mLocId, nextActivity(ProgramDetailsActivity.class).getStringExtra("locId"));

        // A long press starts the list's action mode. The action mode belongs to the fragment in
        // fragment_container, so its reminder item is chosen through that fragment, and choosing
        // it deletes the reminder.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(reminders.getSupportFragmentManager().findFragmentById(R.id.fragment_container),
                R.id.menu_reminder);
        // Deletion is awaited rather than asserted at once: the row and the scheduled alarm must
        // both be gone.
        waitFor(() -> list.getCount() == 0 && alarms().isEmpty());
    }

    @Test
    public void theProgrammeListsLongPressSetsAReminder() throws Exception {
        // The long press on row 0 is made on the programme that programmesToCome recorded, so
        // assertAlarmAtTheStart can compare against mLocId and mStart.
        ProgramsActivity day = programmesToCome();
        Fragment programmes = day.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) day.findViewById(R.id.listView);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(programmes, R.id.menu_reminder);
        assertAlarmAtTheStart();
    }

    @Test
    public void theWatchTvGridsActionSetsTheNextProgrammesReminderAndRemovesIt() throws Exception {
        WatchTvActivity watchTv = open(WatchTvActivity.class, new Intent(app(), WatchTvActivity.class));
        // Setting the reminder from the grid records the programme and checks its alarm. Choosing
        // the same entry on the same cell again turns the reminder off, so no alarm must remain.
        Fragment grid = remindFromTheGrid(watchTv);

        chooseOnTheFirstCell(grid, R.id.menu_reminder);
        waitFor(() -> alarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletTheSettingsRemindersOpenTheGuideAndALongPressDeletesOne() throws Exception {
        // On the tablet layout, the reminder is set from the tablet Watch TV grid, so the settings
        // list below holds exactly one entry.
        remindFromTheGrid(open(tv.norvator.app.activities.tablet.WatchTvActivity.class,
                new Intent(app(), tv.norvator.app.activities.tablet.WatchTvActivity.class)));

        tv.norvator.app.activities.tablet.SettingsActivity settings = open(tv.norvator.app.activities.tablet.SettingsActivity.class,
                new Intent(app(), tv.norvator.app.activities.tablet.SettingsActivity.class));
        settings.onAction(DashboardAction.Reminders);
        // Runs pending work first, so that the pane shown by the action is found in
        // settins_second_container.
        TvScreens.pump();
        Fragment pane = settings.getSupportFragmentManager().findFragmentById(R.id.settins_second_container);
        ListView list = (ListView) pane.getView().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // On a tablet the tap opens TvGuideActivity rather than the details. The programme is
        // passed as programLocId together with its start.
        Intent guide = nextActivity(TvGuideActivity.class);
        assertEquals(mLocId, guide.getStringExtra("programLocId"));
        assertEquals(mStart, guide.getLongExtra("startTime", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(pane, R.id.menu_reminder);
        waitFor(() -> list.getCount() == 0 && alarms().isEmpty());
    }

    /**
     * The Watch TV grid showing what is on next: a long press on its first cell and the reminder entry set an alarm at
     * that programme's start.
     */
    private Fragment remindFromTheGrid(FragmentActivity watchTv) throws Exception {
        // The grid fragment sits in programsGrid. Its date spinner is set to position 1 so that
        // the cells show programmes to come.
        Fragment grid = watchTv.getSupportFragmentManager().findFragmentById(R.id.programsGrid);
        ((IcsSpinner) grid.getView().findViewById(R.id.spinnerDate)).setSelection(1);
        GridView cells = (GridView) grid.getView().findViewById(R.id.watch_tv_gridview);
        // now is taken once, before the wait. The first cell's programme must have a title and a
        // start after now, so the alarm it gets lies in the future; a cell still empty or on a
        // running programme keeps the wait going.
        long now = System.currentTimeMillis();
        waitFor(() -> cells.getChildCount() > 0 && ((Cursor) cells.getItemAtPosition(0)).getString(
                ((Cursor) cells.getItemAtPosition(0)).getColumnIndex("title")) != null
                && ((Cursor) cells.getItemAtPosition(0)).getLong(((Cursor) cells.getItemAtPosition(0)).getColumnIndex("startTime")) > now);
        Cursor c = (Cursor) cells.getItemAtPosition(0);
        // The recorded locId and start are the ones assertAlarmAtTheStart and the tablet guide
        // assertions compare against.
        mLocId = c.getString(c.getColumnIndex("locId"));
        mStart = c.getLong(c.getColumnIndex("startTime"));

        chooseOnTheFirstCell(grid, R.id.menu_reminder);
        assertAlarmAtTheStart();
        return grid;
    }

    /**
     * Long-presses the grid's first cell and chooses the given action-mode item; used both to set
     * and to remove a reminder.
     */
    private static void chooseOnTheFirstCell(Fragment grid, int item) throws Exception {
        GridView cells = (GridView) grid.getView().findViewById(R.id.watch_tv_gridview);
        // the first cell, scrolled into view (a reminder just set reloads the grid, which may have moved on)
        cells.setSelection(0);
        // setSelection scrolls asynchronously, so the wait holds until position 0 is the first
        // visible row. Only then is getChildAt(0) the view of position 0, which the long press
        // needs.
        waitFor(() -> cells.getChildCount() > 0 && cells.getFirstVisiblePosition() == 0);
        cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(0), 0, cells.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(grid, item);
    }

    /**
     * The first of the programmes to come: its details' reminder entry turns the reminder on and sets an alarm at the
     * programme's start.
     */
    private ProgramDetailsActivity remindAProgrammeToCome() {
        // A null view is passed because only the position and id reach the item listener, and
        // these open the details of row 0.
        ListView list = (ListView) programmesToCome().findViewById(R.id.listView);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        ProgramDetailsActivity details = open(ProgramDetailsActivity.class, nextActivity(ProgramDetailsActivity.class));
        // The icon must first read off: the reminder state has loaded and this programme has none.
        // The menu choice below therefore turns the reminder on rather than off.
        waitFor(() -> reminderIcon(details) == R.drawable.ic_action_reminder_off);

        TvScreens.chooseMenuItem(details, R.id.menu_reminder);
        assertAlarmAtTheStart();
        // The icon turning on confirms that the details picked up the new reminder as well as the
        // alarm.
        waitFor(() -> reminderIcon(details) == R.drawable.ic_action_reminder_on);
        return details;
    }

    /** The guide's first channel, its programmes of the day after next; the first of them is noted. */
    private ProgramsActivity programmesToCome() {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class));
        // The channel list's first row is the one whose logo is clicked below.
        ListView channels = (ListView) guide.findViewById(R.id.listView);
        // the logo opens the channel's programmes once the row shows its programme (the adapter takes the click off before)
        waitFor(() -> channels.getChildCount() > 0
                && ((TextView) channels.getChildAt(0).findViewById(R.id.textProgramTime)).getText().length() > 0);
        channels.getChildAt(0).findViewById(R.id.imageChannel).performClick();
        // Opens the programmes screen from the intent that the logo click produced.
        ProgramsActivity day = open(ProgramsActivity.class, nextActivity(ProgramsActivity.class));
        // the day after next: its programmes are to come at any time of day (a day of the guide starts at 4:00)
        ((ViewGroup) day.findViewById(R.id.dateLayout)).getChildAt(2).performClick();
        ListView list = (ListView) day.findViewById(R.id.listView);
        // now is taken once, before the wait. Row 0 of the chosen day must start after it, so any
        // alarm for it lies ahead.
        long now = System.currentTimeMillis();
        waitFor(() -> list.getCount() > 0 && ((Cursor) list.getItemAtPosition(0)).getLong(
                ((Cursor) list.getItemAtPosition(0)).getColumnIndex("startTime")) > now);
        // Row 0 is read only after the wait, so its locId and start belong to the new day's list
        // rather than the previous one.
        Cursor c = (Cursor) list.getItemAtPosition(0);
        mLocId = c.getString(c.getColumnIndex("locId"));
        mStart = c.getLong(c.getColumnIndex("startTime"));
        return day;
    }

    private void assertAlarmAtTheStart() {
        // The wait holds until exactly one alarm is scheduled; two alarms, or none, never satisfy
        // it.
        waitFor(() -> alarms().size() == 1);
        // The alarm triggers at the programme's start itself, with no lead time.
        assertEquals(mStart, alarms().get(0).triggerAtTime);
        // The alarm's PendingIntent carries an action made of the prefix and the locId; for
        // example, a locId "123" gives "programName_123".
        assertEquals("programName_" + mLocId, shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
    }

    private static List<ScheduledAlarm> alarms() {
        // The shadow's list of scheduled alarms, which the tests wait to see empty once a reminder
        // is removed.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The icon of the details' reminder entry, as the action bar shows it. */
    private static int reminderIcon(ProgramDetailsActivity details) {
        // Builds a fresh menu through a PopupMenu and fills it with onCreatePanelMenu, then
        // onPreparePanel, in that order. The icon read from it therefore reflects the reminder
        // state the activity holds at the time of the call.
        android.view.Menu menu = new android.widget.PopupMenu(details, details.getWindow().getDecorView()).getMenu();
        details.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        android.view.MenuItem item = menu.findItem(R.id.menu_reminder);
        // Returns 0 when the item is hidden or has no icon. 0 matches neither reminder drawable,
        // so waits on the icon keep going.
        return item.isVisible() && item.getIcon() != null ? shadowOf(item.getIcon()).getCreatedFromResId() : 0;
    }
}
