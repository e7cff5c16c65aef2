/*
 * Checks the full-screen player reached from the Watch TV grid. Each test logs on and waits in
 * watchTv until the grid shows its channels and titles. tap then clicks a grid position and builds
 * the player from the activity the click started. The player either plays, which shows as a video
 * path, or shows a dialog or toast instead. Favourites are read back from the channels table, and
 * a push message is checked through its popup and the player that popup opens.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.data.EpgDataAccess;

/**
 * Jobs N24 (its branches: blackout, not subscribed, no connection), N25 (player menu: favourite) with N23 (the
 * favourite reaches the server and the channel list), N26 (push popup while watching, tap plays its channel), from
 * the Watch TV grid after logging on, against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FullScreenPlayerTest {

    /**
     * Grid positions of the channels the tests tap.
     */
    private static final int NORVA_ONE = 0, NORVA_TWO = 1, SPORT_24 = 3, CINEMA_MAX = 5;

    private GridView mGrid;

    @Before
    public void start() throws Exception {
        TvScreens.start();
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    private void watchTv(String login, String password) {
        WatchTvActivity watchTv = open(WatchTvActivity.class, logOn(login, password));
        mGrid = (GridView) watchTv.findViewById(R.id.watch_tv_gridview);
        // Seven channels, laid-out child views and a non-empty title in the first cell mean the
        // grid and its programme data have loaded.
        waitFor(() -> mGrid.getCount() == 7 && mGrid.getChildCount() > 0
                && ((TextView) mGrid.getChildAt(0).findViewById(R.id.textProgramTitle)).getText().length() > 0);
    }

    private FullScreenPlayer tap(int position) {
        // The click passes no view, only position and id; the intent it starts then builds the
        // player.
        mGrid.performItemClick(null, position, mGrid.getItemIdAtPosition(position));
        return open(FullScreenPlayer.class, nextActivity(FullScreenPlayer.class));
    }

    @Test
    public void blackoutShowsItsEndInsteadOfPlaying() throws Exception {
        // Sets the account's offers before logon; with them, the tapped channel falls under a
        // blackout.
        TvScreens.post("test/offers.aspx?login=anna&offers=3");
        watchTv("anna", "anna2024");
        FullScreenPlayer player = tap(SPORT_24);

        Dialog dialog = waitForDialog();
        String text = ((TextView) dialog.findViewById(R.id.availabilityInfo)).getText().toString();
        // Formats the message with a '|' marker and keeps the text before it, so the check follows
        // the string resource's wording. The dialog must then add more than one character after
        // that prefix.
        String prefix = player.getString(R.string.blackout_message, "|").split("\\|")[0];
        assertTrue(text, text.startsWith(prefix) && text.length() > prefix.length() + 1);
        assertNotPlaying(player);
    }

    @Test
    public void channelOutsideTheOffersOffersToBuyIt() {
        watchTv("anna", "anna2024");
        FullScreenPlayer player = tap(CINEMA_MAX);

        Dialog dialog = waitForDialog();
        // A channel outside the account's offers names itself and offers the website as the
        // positive button.
        assertEquals("Cinema Max", ((TextView) dialog.findViewById(R.id.channel_name)).getText().toString());
        assertEquals(player.getString(R.string.go_to_website),
                ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNotPlaying(player);
    }

    @Test
    public void withNoConnectionTheGridSaysSoInsteadOfPlaying() {
        watchTv("anna", "anna2024");
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the channels' network check is kept two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The click stays on the grid: only a toast appears and no activity is started.
        mGrid.performItemClick(null, NORVA_ONE, mGrid.getItemIdAtPosition(NORVA_ONE));
        TvScreens.pump();
        assertEquals(app().getString(R.string.channel_unavailable_3g), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void menuFavouriteTakesTheChannelOutOfTheFavourites() {
        watchTv("anna", "anna2024");
        FullScreenPlayer player = tap(NORVA_ONE);
        // A video path appears only once playback has begun.
        waitFor(() -> shadowOf(video(player)).getVideoPath() != null);
        // Station 101 starts as a favourite, so the menu action takes it out.
        assertTrue(favourite(101));

        TvScreens.chooseMenuItem(player, R.id.menu_fav);

        // Polls the channels table until the favourite flag has cleared.
        waitFor(() -> !favourite(101));
    }

    @Test
    public void pushWhileWatchingShowsAPopupThatPlaysItsChannel() throws Exception {
        watchTv("anna", "anna2024");
        FullScreenPlayer player = tap(NORVA_ONE);
        waitFor(() -> shadowOf(video(player)).getVideoPath() != null);

        TvScreens.push(new Intent().putExtra("ch", "Norva Two").putExtra("l", "x").putExtra("t", "City Detectives")
                .putExtra("dt", String.valueOf(System.currentTimeMillis())).putExtra("s", "Norva").putExtra("m", "7")
                .putExtra("msg", "Now on Norva Two"));

        final PopupWindow[] popup = new PopupWindow[1];
        // The assignment inside the poll keeps the popup for the click below.
        waitFor(() -> (popup[0] = shadowOf(app()).getLatestPopupWindow()) != null && popup[0].isShowing());
        // the player shows the popup instead of a notification
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "tv.norvator.app.GCM_MSG_RECEIVE".equals(i.getAction())));
        TvScreens.idle();
        assertEquals(0, shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Tapping the popup starts a player for the pushed channel, checked by station and stream.
        popup[0].getContentView().performClick();
        TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 102, "norva2");
    }

    private static void assertNotPlaying(FullScreenPlayer player) {
        VideoView video = video(player);
        // A missing video view and a view with no path both count as not playing.
        assertTrue(video == null || shadowOf(video).getVideoPath() == null);
    }

    private static boolean favourite(long stationId) {
        // Scans for the station; a missing station reads as not favourite, and the finally block
        // closes the cursor on every return.
        Cursor c = app().getContentResolver().query(EpgDataAccess.CONTENT_CHANNELS_URI, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex("stationId")) == stationId) {
                    return c.getInt(c.getColumnIndex("channelFavourite")) > 0;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    private static Dialog waitForDialog() {
        final Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    private static VideoView video(FullScreenPlayer player) {
        // Searches the player's whole view tree for a VideoView; a null result is accepted by
        // assertNotPlaying.
        return TvScreens.find(player.getWindow().getDecorView(), VideoView.class);
    }
}
