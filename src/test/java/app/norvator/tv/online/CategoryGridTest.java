/*
 * Drives the genre path from the Watch TV screen to CategoryActivity. openGenre logs on, waits for
 * the genre list, clicks the named row, checks that the started intent targets CategoryActivity
 * and opens that screen from it. The tests then wait for the channel grid's adapter and read its
 * items as Channel objects. A genre with channels must list exactly the expected names, a cell
 * must show its overflow menu button, and a genre with no channels must leave the adapter empty
 * and its empty view on screen.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.CategoryActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.ds.models.Channel;

/**
 * Job O7: the live TV pager's categories page lists the genres; a tap opens CategoryActivity, whose ProgramsGrid holds
 * that genre's channels (a radio station of the genre stays out of the grid); a genre no channel is in shows the
 * grid's empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryGridTest extends OnlineTestBase {

    @Test
    public void aGenreOpensTheGridOfItsChannels() throws Exception {
        CategoryActivity category = openGenre("Music");
        assertEquals("Music", category.getSupportActionBar().getTitle().toString());
        final GridView grid = category.findViewById(R.id.watch_tv_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        settle();
        // The expected list is exact and ordered, so any second item fails the check, whatever it
        // is.
        assertEquals(java.util.Collections.singletonList("Music Hits"), names(grid));
    }

    @Test
    public void aChannelCellShowsItsMenuButton() throws Exception {
        CategoryActivity category = openGenre("Music");
        final GridView grid = category.findViewById(R.id.watch_tv_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        settle();
        // The shadow creates the adapter's cell views as children of the grid; without this,
        // getChildAt(0) has no cell to inspect.
        shadowOf(grid).populateItems();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.menu_overflow).getVisibility());
    }

    @Test
    public void aGenreWithoutChannelsShowsTheEmptyView() throws Exception {
        CategoryActivity category = openGenre("Weather");
        final GridView grid = category.findViewById(R.id.watch_tv_gridview);
        // There is no waitFor here: once settle returns, the adapter must already be set, or
        // getAdapter() is null and the count check throws.
        settle();
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(category.findViewById(android.R.id.empty).isShown());
    }

    /** Logs on, taps the genre on the Watch TV screen's categories page and opens the screen it starts. */
    private CategoryActivity openGenre(String genre) throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        final ListView genres = home.findViewById(R.id.listView);
        waitFor(() -> genres.getAdapter() != null && genres.getAdapter().getCount() > 0);
        // row stays -1 when the genre is not in the list; when several rows match, the last match
        // is used.
        int row = -1;
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            if (genre.equals(genres.getAdapter().getItem(i))) row = i;
        }
        // The rows must exist as child views before performItemClick can click one.
        shadowOf(genres).populateItems();
        shadowOf(genres).performItemClick(row);
        // The click only records the intent. The test opens CategoryActivity itself from that
        // intent, so the screen gets the extras the genre list put on it.
        Intent started = nextStarted(home);
        assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
        return open(CategoryActivity.class, started);
    }

    /**
     * Items are read in adapter order, so the comparison checks order as well as names; an item
     * that is not a Channel throws ClassCastException.
     */
    private static List<String> names(GridView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            l.add(((Channel) grid.getAdapter().getItem(i)).getName());
        }
        return l;
    }
}
