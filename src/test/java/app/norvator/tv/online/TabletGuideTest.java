/*
 * Runs the tablet guide and start screen. The first test opens the guide on a channel, taps its
 * first programme and waits until the details pane shows that title and lists related programmes
 * led by the same channel. The second waits for a prime-time tile on the tablet home screen to
 * fill. It then checks that the tile opens the guide with the tile's channel and a start time at
 * most three hours before 20:30 UTC of the current day. shows() does a depth-first search for a
 * visible TextView with a given text.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.ds.models.Program;

/**
 * Jobs O9 (tablet guide: opened on a channel, its programmes fill the middle pane and a tap shows the details pane)
 * and O40 (the tablet start screen's prime-time tiles open the guide at tonight's programme).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class TabletGuideTest extends OnlineTestBase {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600000L;

    @Test
    public void aChannelsProgrammeOpensInTheDetailsPane() throws Exception {
        logOn("anna", "anna2024");
        TvGuideActivity guide = open(TvGuideActivity.class, new Intent().putExtra(TvGuideActivity.CHANNEL_NAME, "Kids Zone"));
        final ListView programmes = guide.findViewById(R.id.programs_container).findViewById(R.id.listView);
        waitFor(() -> programmes.getAdapter() != null && programmes.getAdapter().getCount() > 0);

        // The title is read from the adapter before clicking, so the details pane can be matched
        // against it.
        final String title = ((Program) programmes.getAdapter().getItem(0)).getTitle();
        shadowOf(programmes).populateItems();
        shadowOf(programmes).performItemClick(0);
        // The title must be on screen inside the details pane, not merely present in a hidden
        // view.
        waitFor(() -> shows(guide.findViewById(R.id.details_container), title));
        assertTrue(title.length() > 0);
        // its related programmes show their channel (the same show's next broadcast comes first)
        final AdapterView<?> episodes = guide.findViewById(R.id.details_container).findViewById(R.id.episodesListView);
        // The wait lasts until the related list has items and its first item belongs to "Kids
        // Zone".
        waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0
                && "Kids Zone".equals(((Program) episodes.getAdapter().getItem(0)).getChannelName()));
    }

    @Test
    public void aPrimeTimeTileOpensTheGuideAtTonightsProgramme() throws Exception {
        HomeActivity home = open(HomeActivity.class, logOn("anna", "anna2024"));
        final View tonight = home.findViewById(R.id.home_primetime_1);
        final TextView channel = tonight.findViewById(R.id.channelName);
        // The tile has data once its channel name is non-empty; clicking earlier would send no
        // channel.
        waitFor(() -> channel.getText().length() > 0);
        tonight.performClick();

        Intent guide = nextStarted(home);
        assertEquals(TvGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("setPrimetime", false));
        assertEquals(channel.getText().toString(), guide.getStringExtra("channelName"));
        // the programme on at 20:30 UTC of this day (the stand-in's prime time)
        long start = guide.getLongExtra("startTime", 0);
        // Integer division truncates to midnight UTC, then (20 × 60 + 30) × 60,000 = 73,800,000 ms
        // is added; at 10:00 UTC this yields 20:30 UTC of the same day.
        long prime = System.currentTimeMillis() / DAY * DAY + (20 * 60 + 30) * 60000L;
        // The programme must start at or before 20:30 and less than 3 hours earlier, so a
        // programme starting at 19:00 passes and one starting at 17:00 fails.
        assertTrue(start <= prime && prime - start < 3 * 3600000L);
        // Opening the guide from a tile also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    /**
     * Depth-first search for a TextView whose text equals text and which onScreen accepts; true at
     * the first match, false if none is found.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && onScreen(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
