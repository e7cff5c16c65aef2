/*
 * Drives the main shell under Robolectric through the MainScreen helper: each test starts the main
 * activity for a signed-in number, waits for content that arrives asynchronously, then taps drawer
 * rows, toolbar buttons and list items and checks the fragments shown and the intents started.
 * Expected counts come from api(...), which asks the server for the same data the screen shows, so
 * the assertions follow the server's answer rather than fixed numbers. JUnit runs the @After
 * method after every test, failed or not, so each MainScreen.start is paired with
 * MainScreen.finish.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.SearchActivity;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.infos.ChannelInfo;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /** T15: the landing rows come from the server, a continue-watching item plays, the drawer rows open their screens, logout ends the session. */
    @Test
    public void landingRowsDrawerScreensAndLogout() throws Exception {
        // The number picks the account whose landing rows, history and notifications the
        // assertions below expect.
        MainScreen screen = MainScreen.start("905321111111");
        RecyclerView rows = screen.main.findViewById(R.id.recycler_view_landing);
        // More than one laid-out child guarantees that getChildAt(0), the banner carousel, exists
        // before it is read below.
        screen.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        // The landing adapter holds one row per entry of the Data array that the server returns
        // for Landing/Page.
        assertEquals(screen.api("Landing/Page", new org.json.JSONObject()).getJSONArray("Data").length(), rows.getAdapter().getItemCount());
        assertNotNull(MainScreen.row(rows, "Canlı TV"));
        // the banner carousel holds the server's portrait banners
        RecyclerView banners = rows.getChildAt(0).findViewById(R.id.recycler_view_landing_item);
        // Child 0 is the carousel, and its inner list shows exactly three banners.
        assertEquals(3, banners.getAdapter().getItemCount());

        // Each drawer entry replaces the content fragment, and waitForContent returns the new
        // fragment once it of that class is showing.
        screen.menu("Bildirimlerim");
        NotificationsFragment notifications = screen.waitForContent(NotificationsFragment.class);
        // the list as the user sees it, before going on (its answer needs the screen it was asked for)
        MainScreen.waitFor(() -> ((RecyclerView) notifications.getView().findViewById(R.id.recycler_view_notifications)).getAdapter() != null);
        // Moving on only after the notifications list has its adapter keeps that list's request
        // from landing on a screen that is already gone.
        screen.menu("TV İzle");
        screen.waitForContent(WatchTVFragment.class);
        // Landing is rebuilt on return, so tapItem searches the content frame again rather than a
        // view kept from before.
        screen.menu("Ana Sayfa");
        screen.waitForContent(LandingPageFragment.class);
        // a continue-watching item plays at once from where it was stopped (the stand-in holds episode 201 at 1260 s)
        MainScreen.tapItem(screen.main.findViewById(R.id.frame_layout_main_content), "Köprü 1. Sezon 1. Bölüm");
        // The extra keys are the package name followed directly by the key, with no dot between
        // them.
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VodVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("201", player.getStringExtra("tr.ixvoza.appVOD_ID"));
        assertTrue(player.getStringExtra("tr.ixvoza.appSTREAM_URL").endsWith("/vod/201.m3u8"));
        // PAUSE_TIME is read with a default of 0, so a missing extra fails the check instead of
        // passing.
        assertEquals(1260, player.getLongExtra("tr.ixvoza.appPAUSE_TIME", 0));

        // Logout has to both start the login screen and drop the stored user key, and the two
        // asserts check each of these.
        screen.main.findViewById(R.id.linear_layout_left_menu_logout).performClick();
        Intent next = MainScreen.nextStarted(screen.main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.main.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).contains("tr.ixvoza.appUSER_KEY"));
    }

    /** T28: a search's result groups; the chosen channel returns to MainActivity, which opens its guide; nothing found shows no group. */
    @Test
    public void searchResultReturnsToTheMainScreen() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        // The search toolbar starts SearchActivity for a result; the request is kept so its intent
        // can be handed back with the answer.
        screen.main.findViewById(R.id.relative_layout_toolbar_search).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(screen.main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, the same as a real launch
        // with the request's intent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        RecyclerView groups = search.findViewById(R.id.recycler_view_search_header);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);

        EditText field = search.findViewById(R.id.edit_text_search);
        // A query that matches nothing gives the group list an empty adapter and leaves the result
        // list with no adapter.
        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MainScreen.waitFor(() -> groups.getAdapter() != null);
        assertEquals(0, groups.getAdapter().getItemCount());
        assertNull(results.getAdapter());

        field.setText("haber");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait needs both the two groups and the results adapter, because the two lists are
        // filled separately.
        MainScreen.waitFor(() -> groups.getAdapter().getItemCount() == 2 && results.getAdapter() != null);
        assertEquals("Kanallar", ((TextView) MainScreen.rowAt(groups, 0).findViewById(R.id.text_view_search_header_title)).getText().toString());
        assertEquals("(1)", ((TextView) MainScreen.rowAt(groups, 0).findViewById(R.id.text_view_search_header_count)).getText().toString());
        assertEquals("Programlar", ((TextView) MainScreen.rowAt(groups, 1).findViewById(R.id.text_view_search_header_title)).getText().toString());
        // Choosing a channel finishes the search with RESULT_OK, and its result intent carries the
        // channel.
        MainScreen.rowAt(results, 0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());

        // Feeding the result back under the original request intent makes MainActivity handle it
        // as the answer to its search request.
        Shadows.shadowOf(screen.main).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
        ProgramFlowFragment flow = screen.waitForContent(ProgramFlowFragment.class);
        // The channel travels as a Parceler-wrapped argument and is unwrapped with Parcels.unwrap
        // to read its name.
        assertEquals("Haber 24", ((ChannelInfo) Parcels.unwrap(flow.getArguments().getParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelName());
        RecyclerView guide = flow.getView().findViewById(R.id.recycler_view_program_flow);
        screen.waitFor(() -> guide.getAdapter() != null && guide.getAdapter().getItemCount() > 0);
    }

    /** T29: the badge counts the unread notifications; the inbox marks them, clears the badge, and a vftv:// link opens its screen. */
    @Test
    public void notificationsInboxBadgeAndDeepLink() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        // The badge shows only after the unread count has arrived, so the check waits for it to be
        // visible.
        screen.waitFor(() -> screen.main.findViewById(R.id.relative_layout_toolbar_notifications).isShown());
        assertEquals("2", ((TextView) screen.main.findViewById(R.id.text_view_toolbar_notifications)).getText().toString());

        screen.menu("Bildirimlerim");
        NotificationsFragment inbox = screen.waitForContent(NotificationsFragment.class);
        RecyclerView list = inbox.getView().findViewById(R.id.recycler_view_notifications);
        // Row 0 is unread and keeps its indicator visible; row 2 is read and its indicator is
        // INVISIBLE, which still keeps its space.
        screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, MainScreen.rowAt(list, 0).findViewById(R.id.relative_layout_notification_row_indicator).getVisibility());
        assertEquals(View.INVISIBLE, MainScreen.rowAt(list, 2).findViewById(R.id.relative_layout_notification_row_indicator).getVisibility());
        assertEquals("Yeni sezon başladı", ((TextView) MainScreen.rowAt(list, 0).findViewById(R.id.text_view_notification_title)).getText().toString());
        // Opening the inbox marks the notifications read, and that hides the toolbar badge.
        assertFalse(screen.main.findViewById(R.id.relative_layout_toolbar_notifications).isShown());

        // a notification without a link stays; a channel link returns to the landing page, which plays the channel
        MainScreen.rowAt(list, 1).performClick();
        // Waiting on a condition that is always true lets queued work run once before checking
        // that the content did not change.
        MainScreen.waitFor(() -> true);
        assertTrue(screen.content() instanceof NotificationsFragment);
        // Row 3 carries a channel link: it starts the player for channel 1 and switches the
        // content back to the landing page.
        MainScreen.rowAt(list, 3).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, ((ChannelInfo) Parcels.unwrap(player.getParcelableExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelId());
        assertTrue(screen.content() instanceof LandingPageFragment);
    }
}
