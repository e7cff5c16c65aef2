/*
 * Covers favourite channels and the renewal of a lost session. The first test plays a channel,
 * taps the player's favourite menu item, opens the favourites screen, expects one remaining entry
 * and checks that clicking it starts ProgramsActivity. The second test empties the cookie store
 * after logon so the next request goes out without the session, waits for the app to start its
 * re-login service, drains the serial AsyncTask queue and runs that service. It then expects the
 * list to fill and an NVSESSION cookie to exist again. Both tests use favourites(), which opens
 * the list screen and waits only for its adapter.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.FavChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.misc.ReloginEventHandler;

/**
 * Jobs O15 (favourite channels: the star in the player's action bar, the favourites list, a tap opens the
 * channel's guide) and O39 (a lost session is renewed without the user: the server's 302 makes the app log in
 * again and replay the request).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest extends OnlineTestBase {

    @Test
    public void theStarInThePlayerTakesAChannelOffTheFavourites() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        FullScreenPlayer player = LivePlaybackTest.play(home, "Norva One");
        waitFor(() -> LivePlaybackTest.playing(player) != null);
        settle();
        // The account starts with two favourites (the list in the other test fills to 2), so
        // taking this channel off leaves 1.
        shadowOf(player).clickMenuItem(R.id.menu_fav);
        settle();

        ListView list = favourites();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kids Zone", list.getAdapter().getItem(0));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The list's context is the FavChannelsActivity it belongs to, so that is where the
        // started intent is read from.
        Intent guide = nextStarted((android.app.Activity) list.getContext());
        assertEquals(ProgramsActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void aLostSessionIsRenewedSilently() throws Exception {
        logOn("anna", "anna2024");
        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        // The cookie store must hold cookies from logon, so clearing it is what loses the session.
        assertFalse(cookies.getCookieStore().getCookies().isEmpty());
        // the server no longer knows this session: the next request is answered 302
        cookies.getCookieStore().removeAll();

        ListView list = favourites();
        // the app logs in again in the background (a task of the serial AsyncTask executor, which queues the
        // request to replay) and asks its re-login service to replay it, which the test runs as the system would
        final Intent[] relogin = new Intent[1];
        // The assignment inside the condition keeps the last intent polled; an intent for any
        // other service is taken from the queue and dropped.
        waitFor(() -> (relogin[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && ReloginEventHandler.class.getName().equals(relogin[0].getComponent().getClassName()));
        // The queue is drained first so the background log-in finishes and queues its request
        // before the service runs to replay it.
        drainSerialTasks();
        Robolectric.buildIntentService(ReloginEventHandler.class, relogin[0]).create().startCommand(0, 1);
        // Two entries show that the replayed request came back with the data.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(cookies.getCookieStore().getCookies().stream().anyMatch(c -> c.getName().equals("NVSESSION")));
    }

    /**
     * Each call opens a new FavChannelsActivity and waits only until the list has an adapter, so
     * callers wait for the item count they expect.
     */
    private static ListView favourites() throws InterruptedException {
        FavChannelsActivity fav = open(FavChannelsActivity.class, new Intent());
        final ListView list = fav.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
