/*
 * Checks the VOD category grid on a narrow screen, set by the class's qualifiers. The first test
 * wraps the default ProxySelector to record the page query of every category request the app
 * makes. It then scrolls the grid until all six films have loaded, scrolls once more, and compares
 * both the titles and the requested pages. Landing rows are found by searching the view tree for a
 * name TextView and scrolling the landing page until it appears. The second test opens a category
 * from its row title and plays a film that has no detail page.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;

/**
 * T23: a VOD category's grid, opened from the landing page's category row. On this narrow phone
 * the grid has one column of two rows and asks for twice that per page, so the six films come in
 * two pages as the user scrolls; the page after the last one brings nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h420dp")
public class VodContentFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /**
     * A depth-first search that returns the first name TextView in child order whose text matches
     * exactly, or null when none is attached yet.
     */
    private static TextView rowName(View root, String title) {
        if (root instanceof TextView && root.getId() == R.id.text_view_landing_name && title.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = rowName(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The landing page's row with this title, scrolled into view. */
    private static View landingRow(MainActivity main, String title) {
        View landing = main.findViewById(R.id.frame_layout_main_content);
        // A one-element array, because a lambda can only capture effectively final locals but must
        // store the match.
        final TextView[] name = new TextView[1];
        // Each poll lays the page out and searches; if the name is not found it scrolls once, so
        // rows further down are reached one scroll at a time.
        waitFor(() -> {
            layout(landing);
            if ((name[0] = rowName(landing, title)) == null) {
                scrollDown(landing);
            }
            return name[0] != null;
        });
        // Two levels above the name is the row container; callers look up the row's list and title
        // area inside it.
        return (View) name[0].getParent().getParent();
    }

    /**
     * Binds every adapter position into a fresh holder of view type 0, so titles not on screen are
     * read without scrolling.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.text_view_vod_content_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theGridPagesThroughTheCategoryAndOpensAFilm() throws Exception {
        // the pages the grid asks for, read off the proxy lookup each of its connections makes
        List<String> pages = new CopyOnWriteArrayList<>();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the category requests are recorded; the query is kept as sent, for example
                // "categoryId=1&startIndex=4&count=4".
                if (uri.getPath().endsWith("/Vod/Category")) {
                    pages.add(uri.getQuery());
                }
                // NO_PROXY keeps every connection direct, so the wrapper only observes requests
                // and does not reroute them.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            pageThroughFilms(pages);
        } finally {
            // The original selector is restored even if an assertion fails, so later tests connect
            // as usual.
            ProxySelector.setDefault(direct);
        }
    }

    private void pageThroughFilms(List<String> pages) throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        tapItem(landingRow(main, "Kategoriler").findViewById(R.id.recycler_view_landing_item), "Filmler");
        VodContentFragment category = app.waitForContent(VodContentFragment.class);
        RecyclerView grid = category.getView().findViewById(R.id.recycler_view_vod_content);
        waitForText(main.findViewById(R.id.text_view_toolbar_title), "Filmler");
        // The first page has arrived once at least two items are in the adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);

        // Scrolls one grid height per round until all six items are in. The cap of 20 rounds ends
        // the loop if a page never arrives.
        for (int i = 0; i < 20 && grid.getAdapter().getItemCount() < 6; i++) {
            layout(grid);
            grid.scrollBy(0, grid.getHeight());
            settle();
        }
        // One more scroll past the end asks for the page after the last, which must add nothing.
        grid.scrollBy(0, grid.getHeight());
        settle();
        assertEquals(List.of("Kayıp Şehir", "Son Durak", "Deniz Feneri", "Gece Yarısı", "Zaman Yolcusu", "Sessiz Ev"), titles(grid));
        // The count of 4 is twice the one column times two rows. The pages start at 0, 4 and 8;
        // the third returns nothing, so six titles remain.
        assertEquals(List.of("categoryId=1&startIndex=0&count=4", "categoryId=1&startIndex=4&count=4", "categoryId=1&startIndex=8&count=4"), pages);

        // The fourth item is scrolled into view so its row exists before the tap.
        grid.scrollToPosition(3);
        tapItem(grid, "Gece Yarısı");
        VodContentDetailFragment detail = app.waitForContent(VodContentDetailFragment.class);
        waitForText(detail.getView().findViewById(R.id.text_view_vod_content_detail_title), "Gece Yarısı");
    }

    @Test
    public void aTitleWithoutADetailPagePlaysAtOnce() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        // Tapping the row's title area opens the category directly, with no item needed.
        landingRow(main, "Belgesel").findViewById(R.id.title_relative_layout).performClick();
        VodContentFragment category = app.waitForContent(VodContentFragment.class);
        View grid = category.getView().findViewById(R.id.recycler_view_vod_content);

        tapItem(grid, "Uzak Dağlar");
        // For this title a tap starts the player immediately instead of opening a detail page.
        Intent player = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VodVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(true, player.getStringExtra("tr.ixvoza.appSTREAM_URL").endsWith("/vod/106.m3u8"));
    }
}
