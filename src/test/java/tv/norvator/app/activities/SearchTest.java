/*
 * Runs searches through the phone and tablet SearchActivity after a logon. TvScreens' helpers
 * start and end each test, log on, open screens, wait and read the next started activity. A search
 * arrives as the platform sends it: an ACTION_SEARCH intent carrying SearchManager.QUERY. Results
 * fill resultsList asynchronously, so each check first waits for the expected counts. Clicking a
 * row is checked through the intent it starts and, for a programme, by opening its details screen.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.models.SearchElement;

/**
 * Job N30: a query from the action bar's search (the platform hands it to SearchActivity as ACTION_SEARCH) lists
 * programmes, channels and films of the stand-in; the filter All / TV / VOD narrows them; a result opens the
 * programme's details, the film or (tablet) the channel's guide.
 */
@RunWith(NorvatorTestRunner.class)
public class SearchTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    private static Intent search(Class<?> screen, String query) {
        // Builds an explicit intent to the given screen with the search action and the query, the
        // form SearchActivity receives from the platform.
        return new Intent(app(), screen).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneFindsProgrammesAndFilmsFiltersThemAndOpensThem() {
        logOn("anna", "anna2024");
        AbstractSearchActivity search = open(tv.norvator.app.activities.smartphone.SearchActivity.class,
                search(tv.norvator.app.activities.smartphone.SearchActivity.class, "harbour"));
        ListView results = (ListView) search.findViewById(R.id.resultsList);
        IcsSpinner filter = (IcsSpinner) search.findViewById(R.id.spinnerFilter);
        // Harbour Lights on Norva One, and the films "The Quiet Harbour" and "Harbour Lights 1" to 3
        waitFor(() -> results.getCount() > 4 && filter.getCount() == 3);
        // The filter's label carries the number of results in brackets.
        assertEquals("VOD (4)", filter.getAdapter().getItem(2));

        // Index 1 is TV, which leaves only the programme.
        filter.setSelection(1);
        waitFor(() -> results.getCount() == 1);
        SearchElement programme = (SearchElement) results.getItemAtPosition(0);
        assertEquals("Harbour Lights", programme.getTitle());
        // performItemClick with a null view, position 0 and id 0 runs the item click listener for
        // the first row.
        results.performItemClick(null, 0, 0);
        Intent details = nextActivity(ProgramDetailsActivity.class);
        // The details screen learns its programme from the locId extra, which must equal the
        // result's programme id.
        assertEquals(programme.getProgramId(), details.getStringExtra("locId"));
        ProgramDetailsActivity opened = open(ProgramDetailsActivity.class, details);
        TextView channel = (TextView) opened.findViewById(R.id.textChannelName);
        // The channel name is filled in after the screen opens, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> "Norva One".contentEquals(channel.getText()));

        // Index 2 is VOD: four films, and the first one opens with VOD_ID 1001.
        filter.setSelection(2);
        waitFor(() -> results.getCount() == 4);
        results.performItemClick(null, 0, 0);
        assertEquals("1001", nextActivity(VodDetailsActivity.class).getStringExtra(VodDetailsActivity.VOD_ID));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletAChannelFoundOpensItsGuide() {
        logOn("anna", "anna2024");
        AbstractSearchActivity search = open(tv.norvator.app.activities.tablet.SearchActivity.class,
                search(tv.norvator.app.activities.tablet.SearchActivity.class, "sport"));
        ListView results = (ListView) search.findViewById(R.id.resultsList);
        // On a tablet the filter is a list inside menu_container rather than a spinner.
        ListView menu = (ListView) search.findViewById(R.id.menu_container).findViewById(android.R.id.list);
        waitFor(() -> results.getCount() > 1);

        // Clicks row 1 of that menu, passing its view, position and id; the first result must then
        // be the Sport 24 channel.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        TvScreens.pump();
        SearchElement channel = (SearchElement) results.getItemAtPosition(0);
        assertEquals(SearchElement.TV_CHANNEL, channel.getResultType());
        assertEquals("Sport 24", channel.getChanelName());
        results.performItemClick(null, 0, 0);
        Intent guide = nextActivity(TvGuideActivity.class);
        // On a tablet, a channel result opens TvGuideActivity with the channel's name in the
        // channelName extra.
        assertEquals("Sport 24", guide.getStringExtra("channelName"));
    }
}
