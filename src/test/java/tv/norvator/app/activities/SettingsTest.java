/*
 * Checks the settings dashboard and the screens it opens after a logon. On a phone each row starts
 * its own activity; on a tablet the row's fragment fills settins_second_container beside the list.
 * tap finds a row by the DashboardAction in its ViewHolder tag and clicks it, and nextStarted or
 * pane then reads where the click led. The reminders test fills channels and programmes through
 * BackgroundDataTest.runDownloads, sets a reminder as the programme screens do, deletes it from
 * the reminders list and checks that the server's list is empty.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.LogonActivityTest.waitFor;
import static tv.norvator.app.activities.BackgroundDataTest.runDownloads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.AboutActivity;
import tv.norvator.app.activities.smartphone.BookmarksForCatchupActivity;
import tv.norvator.app.activities.smartphone.FavChannelsActivity;
import tv.norvator.app.activities.smartphone.RemindersActivity;
import tv.norvator.app.activities.smartphone.SelfCareActivity;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.TutorialActivity;
import tv.norvator.app.adapters.DashboardListAdapter;
import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.fragments.AboutFragment;
import tv.norvator.app.fragments.RemindersFragment;
import tv.norvator.app.fragments.SelfCareFragment;
import tv.norvator.app.fragments.TutorialFragment;
import tv.norvator.app.listeners.DashboardCallback.DashboardAction;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.DataDownloaderService;

import com.actionbarsherlock.view.ActionMode;

/**
 * Jobs N4 (settings dashboard; its reminders entry lists a reminder, set with its alarm, and a long press deletes it), N8 (about), N9 (tutorial), N10 (self-care) and N42 (share the app) after logging on from LogonActivity,
 * on a phone (a screen per entry) and a tablet (the entry's page beside the dashboard).
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
        // Cleared after the server reset; every later use of baseUrl in these tests follows a
        // logon.
        WebServiceRequest.baseUrl = null;
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void dashboardListsTheEntriesAndOpensTheirScreens() {
        logOnFromLogonActivity("anna", "anna2024");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The dashboard must hold exactly these six rows, in this order, as the adapter renders
        // them.
        assertEquals(texts(settings, R.string.settings_bookmarks, R.string.settings_reminders, R.string.settings_fav_channels,
                R.string.settings_about, R.string.settings_my_account, R.string.settings_disconnect), rows(settings));
        // Each tap is followed at once by reading its intent, so only one started activity is
        // queued at a time.
        tap(settings, DashboardAction.Bookmarks);
        assertEquals(BookmarksForCatchupActivity.class.getName(), nextStarted(settings));
        tap(settings, DashboardAction.Reminders);
        assertEquals(RemindersActivity.class.getName(), nextStarted(settings));
        tap(settings, DashboardAction.FavChannels);
        assertEquals(FavChannelsActivity.class.getName(), nextStarted(settings));
        tap(settings, DashboardAction.About);
        assertEquals(AboutActivity.class.getName(), nextStarted(settings));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletTheDashboardFillsThePaneBesideIt() {
        logOnFromLogonActivity("anna", "anna2024");
        tv.norvator.app.activities.tablet.SettingsActivity settings =
                Robolectric.buildActivity(tv.norvator.app.activities.tablet.SettingsActivity.class).setup().get();

        tap(settings, DashboardAction.Reminders);
        // On a tablet no activity is started; the pane's fragment is replaced instead.
        assertTrue(pane(settings) instanceof RemindersFragment);
        tap(settings, DashboardAction.About);
        assertTrue(pane(settings) instanceof AboutFragment);
        // Waits until the About page's user name is fully laid out on screen before the next
        // action.
        waitFor(() -> onScreen(((AboutFragment) pane(settings)).getView().findViewById(R.id.userName)));
        // Tutorial is sent to onAction directly rather than tapped, and the idle lets the fragment
        // change run.
        settings.onAction(DashboardAction.Tutorial);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pane(settings) instanceof TutorialFragment);
    }

    @Test
    public void theRemindersEntryListsAReminderWithItsAlarmAndALongPressDeletesIt() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        Application app = RuntimeEnvironment.getApplication();
        runDownloads();
        // The channels are queried once between two rounds of downloads; only the query after the
        // second round is read, and its first channel by channelNumber gives the station and name
        // used below.
        app.getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null).close();
        runDownloads();
        Cursor c = app.getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, "channelNumber");
        c.moveToFirst();
        String station = c.getString(c.getColumnIndex("stationId")), channel = c.getString(c.getColumnIndex("channelName"));
        c.close();
        // a programme of the next day, reminded as the programme screens do
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        // Asks DataDownloaderService for that station's programmes from tomorrow for one further
        // day; the next runDownloads carries the request out.
        app.startService(new Intent(app, DataDownloaderService.class).putExtra("getPrograms", true)
                .putExtra("channelId", new String[] {station}).putExtra("startTime", tomorrow).putExtra("endTime", tomorrow + 24 * 3600 * 1000L));
        runDownloads();
        // Picks the earliest programme on that station starting after tomorrow; assertTrue fails
        // if the download returned none.
        c = app.getContentResolver().query(EpgDataAccess.CONTENT_PROGRAMS_URI, null, "channelId = ? AND startTime > ?",
                new String[] {station, String.valueOf(tomorrow)}, "startTime");
        assertTrue(c.moveToFirst());
        String title = c.getString(c.getColumnIndex("title"));
        // The addReminder intent carries the channel name and that programme's title, start time
        // and locId.
        app.startService(new Intent(app, DataDownloaderService.class).putExtra("addReminder", true).putExtra("channelName", channel)
                .putExtra("programTitle", title).putExtra("startTime", c.getLong(c.getColumnIndex("startTime")))
                .putExtra("locId", c.getString(c.getColumnIndex("locId"))));
        c.close();
        runDownloads();
        // Exactly one scheduled alarm shows that the reminder also set an alarm on the device.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        final ListView list = (ListView) reminders.findViewById(R.id.listView);
        // The list loads asynchronously. populateItems then creates the row views so that
        // getChildAt(0) is not null.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        // Calls the long-click listener directly; the fragment's mActionMode read next comes from
        // this.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // mActionMode is private, so reflection reads it from the fragment in fragment_container;
        // its menu_reminder item performs the deletion.
        Field mode = RemindersFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        Object fragment = reminders.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ActionMode) mode.get(fragment)).getMenu().performIdentifierAction(R.id.menu_reminder, 0);

        // runDownloads returns the extra keys of the downloads it ran, so removeReminder shows the
        // deletion reached the service; the server's reminders must then be "{}".
        assertTrue(runDownloads().contains("removeReminder"));
        assertEquals("{}", LogonActivityTest.get(WebServiceRequest.baseUrl + "reminders.aspx", LogonActivityTest.session()));
    }

    @Test
    public void aboutShowsVersionUserAndDeviceAndSharesThem() {
        logOnFromLogonActivity("anna", "anna2024");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        String user = ((TextView) about.findViewById(R.id.userName)).getText().toString();
        // The line must start with "User: anna\nDevice: " and end with (127/tv); the device part
        // in between is not checked.
        assertTrue(user, user.startsWith("User: anna\nDevice: ") && user.endsWith("(127/tv)"));
        waitFor(() -> onScreen(about.findViewById(R.id.userName)));
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("v"));

        about.findViewById(R.id.shareUserDataBtn).performClick();
        // Sharing starts a chooser that wraps the send intent, whose text holds the version
        // followed by the same user line.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("App version v") && text.contains("\n" + user));
    }

    @Test
    public void aboutBeforeAnyLogonNamesNoServer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        String user = ((TextView) about.findViewById(R.id.userName)).getText().toString();
        // With no logon in this test, both the user and the bracketed part are empty.
        assertTrue(user, user.startsWith("User: \nDevice: ") && user.endsWith("()"));
    }

    @Test
    public void tutorialShowsItsPages() {
        logOnFromLogonActivity("anna", "anna2024");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onAction(DashboardAction.Tutorial);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) tutorial.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals(5, pager.getAdapter().getCount());
        // Only the first page's title is checked, read from the pager's first child.
        TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.tut_title);
        assertEquals(tutorial.getString(R.string.tutorial_page_1_title), title.getText().toString());
    }

    @Test
    public void shareAppSendsTheAppLink() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onAction(DashboardAction.ShareApp);

        Intent send = shadowOf(settings).getNextStartedActivity();
        // Unwraps a chooser if one was used, so the check holds either way.
        if (Intent.ACTION_CHOOSER.equals(send.getAction())) {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the share_app_norvator string formatted with the store link.
        assertEquals(settings.getString(R.string.share_app_norvator, "https://play.google.com/store/apps/details?id=com.example.tvguide"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selfCareShowsItsPage() throws Exception {
        logOnFromLogonActivity("carl", "carl2024");
        FragmentActivity selfCare = Robolectric.buildActivity(SelfCareActivity.class).setup().get();
        assertTrue(selfCare.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SelfCareFragment);
        // the service's page with the account's parameters, which the web view loads without the app's session
        String page = shadowOf(tv.norvator.app.TvScreens.find(selfCare.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The URL must point at selfcare.aspx on the server the app logged on to, with the
        // account's parameters after the question mark.
        assertTrue(page, page.startsWith(WebServiceRequest.baseUrl + "selfcare.aspx?"));
        // Fetched with no cookies, the page must still contain its heading.
        assertTrue(LogonActivityTest.get(page, null).contains("<h1>Help and questions</h1>"));
    }

    /** The view is shown and laid out whole within its window (the screen), where a user sees it. */
    static boolean onScreen(View v) {
        Rect r = new Rect();
        // Passes when the view is shown, has a non-zero height, and its visible rectangle is its
        // full size. A 100-pixel-high view with 40 pixels clipped gives a 60-pixel rectangle and
        // fails.
        return v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && r.width() == v.getWidth();
    }

    static List<String> rows(Activity settings) {
        ListView list = (ListView) settings.findViewById(R.id.listSettings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView with no recycled view, so rows that
            // are off screen are read as well.
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView);
            rows.add(t.getText().toString());
        }
        return rows;
    }

    static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(a.getString(id));
        }
        return texts;
    }

    /** Taps the dashboard row of the action, as a user does. */
    static void tap(Activity settings, DashboardAction action) {
        final ListView list = (ListView) settings.findViewById(R.id.listSettings);
        // Waits until the adapter has rows; populateItems then lays out the child views so their
        // tags can be read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tag is a DashboardListAdapter.ViewHolder whose action names the entry,
            // and the child index is passed as the clicked position.
            if (((DashboardListAdapter.ViewHolder) list.getChildAt(i).getTag()).action == action) {
                shadowOf(list).performItemClick(i);
                // Idles so that the screen start or fragment change caused by the click has run
                // before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no laid-out row holds the action.
        throw new AssertionError("no row " + action);
    }

    static String nextStarted(Activity a) {
        // Pops the next started intent, so repeated calls see each start once; assertNotNull fails
        // when nothing was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static Object pane(FragmentActivity settings) {
        // The fragment currently in the tablet's second container, or null when nothing has been
        // placed there.
        return settings.getSupportFragmentManager().findFragmentById(R.id.settins_second_container);
    }

    static void assertNoScreenStarted(Activity a) {
        // Passes only when the activity's queue of started activities is empty.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
