/*
 * Covers the phone Watch TV screen that logging on leads to. Setup checks that the intent started
 * after logging on targets WatchTvActivity and opens it. One test plays the current programme from
 * the top panel, the other from the grid's first cell, where the player also shows an overlay with
 * the programme on now and the one after. Both accept whichever title from the first channel's day
 * is currently airing.
 */
package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.activities.smartphone.WatchTvActivity;

/**
 * Jobs N15 (phone home: what is on now, tap plays), N14 (Watch TV grid, tap plays) and N24 (the play broadcast
 * reaches tv.norvator.app's PlayerReceiver, which opens its FullScreenPlayer on the channel's live stream, its mini EPG
 * over the video showing now and next), from
 * LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchTvTest {

    /**
     * The first channel's programme titles in broadcast order. Index i + 1 is the programme after
     * i, and the last one wraps to index 0.
     */
    private static final String[] NORVA_ONE = {"Morning News", "Harbour Lights", "Kitchen Duel", "Evening News", "The Late Talk"};

    private WatchTvActivity mWatchTv;

    @Before
    public void logOnToWatchTv() throws Exception {
        TvScreens.start();
        Intent next = logOn("anna", "anna2024");
        // Logging on must lead to WatchTvActivity, which every test then works on.
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        mWatchTv = open(WatchTvActivity.class, next);
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    @Test
    public void homeShowsWhatIsOnNowAndTapPlaysIt() {
        View now = mWatchTv.findViewById(R.id.tvLayout);
        TextView title = (TextView) now.findViewById(R.id.textProgramTitle);
        // The title is awaited because it fills in after the screen opens, and it must be one of
        // the first channel's programmes.
        waitFor(() -> title.getText().length() > 0);
        assertTrue(title.getText().toString(), Arrays.asList(NORVA_ONE).contains(title.getText().toString()));

        now.performClick();
        TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 101, "norva1");
    }

    @Test
    public void gridShowsEachChannelsProgrammeAndTapPlaysIt() {
        GridView grid = (GridView) mWatchTv.findViewById(R.id.watch_tv_gridview);
        // The count, the laid-out children and the first cell's title are all awaited before the
        // cell is read.
        waitFor(() -> grid.getCount() > 0 && grid.getChildCount() > 0
                && ((TextView) grid.getChildAt(0).findViewById(R.id.textProgramTitle)).getText().length() > 0);
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.textProgramTitle)).getText().toString();
        assertTrue(first, Arrays.asList(NORVA_ONE).contains(first));

        // Tapping the first cell plays the first channel, with the id and stream name that
        // assertPlays checks.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // In the overlay check below, the programme after the one on now is found by index modulo
        // the length. For example, i = 4 pairs "The Late Talk" with "Morning News" at index 0.
        FullScreenPlayer player = TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 101, "norva1");
        // over the video, the mini EPG: the programme on now with its time, and the one after it
        waitFor(() -> TvScreens.seen(player, player.getString(R.string.now)::contentEquals)
                && TvScreens.seen(player, t -> t.toString().matches(".*\\d\\d:\\d\\d - \\d\\d:\\d\\d"))
                && TvScreens.seen(player, player.getString(R.string.next)::contentEquals)
                && IntStream.range(0, NORVA_ONE.length).anyMatch(i -> TvScreens.seen(player, NORVA_ONE[i]::contentEquals)
                        && TvScreens.seen(player, NORVA_ONE[(i + 1) % NORVA_ONE.length]::contentEquals)));
    }
}
