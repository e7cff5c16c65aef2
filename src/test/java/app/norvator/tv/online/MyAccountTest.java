/*
 * Drives the phone My Account screen after a log-on through the UI and checks its three ViewPager
 * pages: the first page's section and a tile that starts programme details, the second page's
 * sections searched for a bookmarked film id, and the third page's WebView address. The helpers
 * page, section and tiles reach through the pager's FragmentPagerAdapter to a fragment's
 * myAccountGrid ListView. Each page fills its lists asynchronously, so every read comes after
 * waitFor has run the main looper until the data is there.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.smartphone.MyAccountActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.fragments.MyAccountFragment;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;

/**
 * Job O22 (My Account on a phone): the TV page shows what the favourite channels play now, the TVOD page the
 * bookmarked film, the products page the account's product page; a tile opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAccountTest extends OnlineTestBase {

    @Test
    public void theAccountPagesShowFavouritesBookmarksAndProducts() throws Exception {
        logOn("anna", "anna2024");
        // open runs the activity through setup and idles the main looper once, but server answers
        // arrive later, which is why every read below waits first.
        MyAccountActivity account = open(MyAccountActivity.class, new Intent());
        ViewPager pager = account.findViewById(R.id.pager);
        // a phone shows one tile per section (one grid column): the first favourite channel's programme
        MyAccountFragment.Elements<?> tv = section(pager, 0, 0);
        // The w360dp qualifier gives the grid one column, so the section holds exactly one
        // element.
        assertEquals(1, tv.elemList.size());

        // a tile of a favourite channel opens its programme's details
        GridView tiles = tiles(pager, 0);
        // Robolectric does not lay out adapter rows by itself; populateItems creates them so
        // getChildAt(0) is not null.
        shadowOf(tiles).populateItems();
        tiles.getChildAt(0).findViewById(R.id.textProgramTitle).performClick();
        // nextStarted polls the activity's started-intent queue until the click's intent shows up,
        // or fails after 30 s.
        Intent details = nextStarted(account);
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Norva One", details.getStringExtra("channelName"));

        // TVOD: the bookmarked film in the favourites section
        pager.setCurrentItem(1);
        // Selecting page 1 only sets its loading going; the sections are read once its adapter
        // reports at least one.
        waitFor(() -> {
            ListView l = page(pager, 1).findViewById(R.id.myAccountGrid);
            return l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        ListView sections = page(pager, 1).findViewById(R.id.myAccountGrid);
        boolean bookmarked = false;
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            // Every section's elemList is scanned, because the bookmarked film may sit in any
            // section, not only the first.
            for (Object m : ((MyAccountFragment.Elements<?>) sections.getAdapter().getItem(i)).elemList) {
                // The cast takes every element on this page to be a VODMovie; |= keeps bookmarked
                // true once any id matches.
                bookmarked |= "1002".equals(((app.norvator.tv.online.ds.models.VODMovie) m).getId());
            }
        }
        assertTrue(bookmarked);

        // available products: the account's product page
        pager.setCurrentItem(2);
        // Idling lets the page change run, so fragment 2's view exists before it is cast to
        // WebView.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final WebView web = (WebView) page(pager, 2);
        // The page sets its address asynchronously, so this waits for the shadow to record a load;
        // the assertion below prints the actual address if it fails.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("Subscription/Index?token="));
    }

    private static View page(ViewPager pager, int i) {
        // If the fragment has no view yet, getView returns null and the caller's findViewById
        // throws.
        Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return f.getView();
    }

    /** Waits for the page's section list to hold the section and returns it. */
    private static MyAccountFragment.Elements<?> section(ViewPager pager, int pageIndex, int section) throws InterruptedException {
        // The condition is getCount() > section, so section is a zero-based index that must exist
        // before this returns.
        waitFor(() -> {
            ListView l = page(pager, pageIndex).findViewById(R.id.myAccountGrid);
            return l.getAdapter() != null && l.getAdapter().getCount() > section;
        });
        ListView l = page(pager, pageIndex).findViewById(R.id.myAccountGrid);
        return (MyAccountFragment.Elements<?>) l.getAdapter().getItem(section);
    }

    private static GridView tiles(ViewPager pager, int pageIndex) {
        ListView l = page(pager, pageIndex).findViewById(R.id.myAccountGrid);
        shadowOf(l).populateItems();
        // Takes the first section row's recommendationList grid, so the caller only reaches the
        // tiles of section 0.
        return l.getChildAt(0).findViewById(R.id.recommendationList);
    }
}
