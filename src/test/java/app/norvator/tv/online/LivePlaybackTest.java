/*
 * Plays live channels through the real UI path and inspects the player. A tap on the Watch TV grid
 * makes the app start FullScreenPlayer, and openPlayer turns that recorded intent into a running
 * activity with window focus. playing reads the path given to the player's VideoView, seen checks
 * for text the user can see over the video, and pinDialog and type drive the parental PIN dialog.
 * The tests cover the mini EPG and the recording mark, the buy-offer dialog with no activity
 * started, and a PIN that is refused and then accepted. The static helpers are package-visible so
 * other tests can reuse them.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.ds.models.Channel;
import tv.norvator.app.TvScreens;

/**
 * Job O11 (live playback from the channel grid through PlayerReceiver into FullScreenPlayer's DefaultPlayer, its mini
 * EPG over the video showing now and next, recording what is on from the action bar, which the guide's programme list
 * then marks), with the checks on the way: a channel outside the account's offers opens
 * the buy-offer dialog, a programme above the
 * account's parental level asks the parental PIN (a wrong one keeps the dialog up with its warning). Cinema Max shows only 16+ films, so
 * the PIN is asked whatever the time of day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LivePlaybackTest extends OnlineTestBase {

    /**
     * The channel's programmes in order. The mini EPG check accepts any one of them shown together
     * with the next, wrapping round, so index 4 pairs with index 0.
     */
    private static final String[] NORVA_ONE = {"Morning News", "Harbour Lights", "Kitchen Duel", "Evening News", "The Late Talk"};

    @Test
    public void aChannelInTheOfferPlaysInTheFullScreenPlayer() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        FullScreenPlayer player = play(home, "Norva One");
        waitFor(() -> playing(player) != null);
        // With no dialog fragment under this tag, the programme played without asking for the PIN.
        assertNull(player.getSupportFragmentManager().findFragmentByTag("confiramtion"));
        // over the video, the mini EPG: the programme on now with its time, and the one after it
        waitFor(() -> seen(player, t -> t.toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d  \\(\\d+ min\\)"))
                && IntStream.range(0, NORVA_ONE.length).anyMatch(i -> seen(player, NORVA_ONE[i]::contentEquals)
                        && seen(player, NORVA_ONE[(i + 1) % NORVA_ONE.length]::contentEquals)));
        // under it the channel strip shows several channels side by side
        ViewGroup strip = player.findViewById(R.id.player_channels);
        // The second cell must end inside the strip's width, so at least two cells fit side by
        // side.
        waitFor(() -> strip.getChildCount() > 1 && strip.getChildAt(1).getRight() <= strip.getWidth());

        // record it from the action bar: the channel's programmes in the guide mark it
        assertTrue(shadowOf(player).clickMenuItem(R.id.menu_rec));
        settle();
        ProgramsActivity day = open(ProgramsActivity.class, new Intent().putExtra("channelName", "Norva One"));
        final ListView shows = day.findViewById(R.id.listView);
        // Each row view is built straight from the adapter because the list is never laid out; the
        // check passes as soon as any row shows its recording image.
        waitFor(() -> shows.getAdapter() != null && IntStream.range(0, shows.getAdapter().getCount()).anyMatch(i ->
                shows.getAdapter().getView(i, null, shows).findViewById(R.id.imageRecording).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aChannelOutsideTheOfferOpensTheBuyOfferDialog() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        // Only a tap, not play: this check must end before any player is started.
        tap(home, "Cinema Max");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.availabilityInfo);
        assertTrue(info.getText().toString(), info.getText().toString().contains("Norva Premium"));
        // The application recorded no started activity, so the player never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aProgrammeAboveTheParentalLevelAsksThePin() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOnDroppingAPhone("bob", "bob2024"));
        FullScreenPlayer player = play(home, "Cinema Max");

        final View pin = pinDialog(player);
        // A wrong code must leave the dialog up and show its warning, and the player must not
        // close.
        type(pin, "1111");
        waitFor(() -> pin.findViewById(R.id.ll_warning).getVisibility() == View.VISIBLE);
        assertFalse(player.isFinishing());

        // Typing into the same four fields replaces the wrong code; with this code the video gets
        // a path and the dialog fragment goes away.
        type(pin, "0000");
        waitFor(() -> playing(player) != null
                && player.getSupportFragmentManager().findFragmentByTag("confiramtion") == null);
    }

    private static void tap(WatchTvActivity home, String channel) throws InterruptedException {
        final GridView grid = home.findViewById(R.id.watch_tv_gridview);
        // More than five channels must be loaded, so a partly filled grid is never searched.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 5);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (channel.equals(((Channel) grid.getAdapter().getItem(i)).getName())) {
                shadowOf(grid).populateItems();
                // The click passes the child at the same index, which populateItems must have
                // created, and uses the position as the id.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // A name that is not in the grid fails the test rather than tapping nothing.
        throw new AssertionError("no channel " + channel);
    }

    /** Taps the channel; PlayerReceiver opens the player, which is started as the system would. */
    static FullScreenPlayer play(WatchTvActivity home, String channel) throws InterruptedException {
        tap(home, channel);
        // The started intent is read from the application, because a receiver starts the player
        // and not the home screen.
        return openPlayer(nextStarted(RuntimeEnvironment.getApplication()));
    }

    /** Opens the player the receiver started; it starts playing once its window has the focus. */
    static FullScreenPlayer openPlayer(Intent started) {
        assertEquals(FullScreenPlayer.class.getName(), started.getComponent().getClassName());
        // setup leaves the window without focus, so windowFocusChanged(true) is what sets playback
        // going; idling then runs the work it posted.
        FullScreenPlayer p = Robolectric.buildActivity(FullScreenPlayer.class, started).setup().windowFocusChanged(true).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return p;
    }

    /** The address the player's video view was given, or null while nothing plays. */
    static String playing(Activity player) {
        // The first VideoView found anywhere in the window counts as the player.
        VideoView v = find(player.getWindow().getDecorView());
        return v == null ? null : shadowOf(v).getVideoPath();
    }

    /**
     * Whether the player shows a text its user sees: on a shown view drawn over the video (the video's surface hides
     * what lies under it), on the screen and below the action bar.
     */
    static boolean seen(AppCompatActivity player, Predicate<CharSequence> text) {
        // When the action bar is hidden nothing is covered at the top, so the offset is 0.
        return TvScreens.seenOverVideo(player.getWindow().getDecorView(),
                player.getSupportActionBar().isShowing() ? player.getSupportActionBar().getHeight() : 0, text);
    }

    /**
     * Searches depth first in child order and returns null when the tree holds no VideoView.
     */
    private static VideoView find(View v) {
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    static View pinDialog(FragmentActivity a) throws InterruptedException {
        final DialogFragment[] d = new DialogFragment[1];
        // Both the fragment and its dialog must exist, since a fragment found by its tag may not
        // have created its dialog yet.
        waitFor(() -> (d[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confiramtion")) != null
                && d[0].getDialog() != null);
        return d[0].getDialog().getWindow().getDecorView();
    }

    /**
     * Puts one character into each of the four code fields. A code shorter than four characters
     * throws StringIndexOutOfBoundsException, and characters after the fourth are ignored.
     */
    static void type(View pin, String code) {
        int[] ids = {R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }
}
