/*
 * Logs on, opens the phone search screen with the query "news" passed in its intent, and checks
 * the results. It waits for the list of all results to fill. Then it checks that the counts shown
 * in the tab titles agree with that list, and that the tab strip displays exactly the pager's
 * titles.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.AbstractSearchActivity;
import app.norvator.tv.online.activities.smartphone.SearchActivity;

/** Job O23 (search on a phone): a query fills the result tabs with their counts and the list of all results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest extends OnlineTestBase {

    @Test
    public void aQueryListsTheResultsByKind() throws Exception {
        logOn("anna", "anna2024");
        SearchActivity search = open(SearchActivity.class,
                new Intent().putExtra(AbstractSearchActivity.SENTENCE, "news"));

        final ViewPager pager = search.findViewById(R.id.pager);
        final ListView all = search.findViewById(R.id.resultsList);
        // The list view, its adapter and at least one row are all checked, because the search
        // fills the list only after its results arrive.
        waitFor(() -> all != null && all.getAdapter() != null && all.getAdapter().getCount() > 0);
        // "Morning News" and "Evening News" are on Norva One today or tomorrow, whatever the time
        String tvTab = pager.getAdapter().getPageTitle(1).toString();
        assertTrue(tvTab, !tvTab.contains("(0)") && !tvTab.contains("?"));
        // replaceAll removes every non-digit, so whatever words surround the count, a first-tab
        // title holding 7 parses to 7. That number must equal the row count of the all-results
        // list.
        assertEquals(all.getAdapter().getCount(), Integer.parseInt(
                pager.getAdapter().getPageTitle(0).toString().replaceAll("[^0-9]", "")));
        // the tab strip above the pages reads those counts
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.pager_title_strip)).getChildAt(0);
        // The strip's first child holds one TextView per page, in page order, so child i is
        // compared with page title i.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            assertEquals(pager.getAdapter().getPageTitle(i).toString(), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }
}
