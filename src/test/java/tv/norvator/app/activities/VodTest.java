/*
 * Exercises the VOD screens on phone and tablet after logging on through LogonActivityTest's
 * helper. Each test builds activities with Robolectric, then alternates runDownloads, which
 * executes the app's queued server requests, with idling the main looper until the expected data
 * shows. The helpers chain: openDetails waits for a film's description, watch clicks through the
 * progress and confirmation dialogs, and played turns the last play broadcast into the
 * FullScreenPlayer intent. Setup and teardown delegate to LogonActivityTest so server state such
 * as rentals and favourites is reset between tests.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.BackgroundDataTest.runDownloads;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.LogonActivityTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.adapters.AvodGridAdapter;
import tv.norvator.app.data.Avod;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.smartphone.VodHomeActivity;
import tv.norvator.app.activities.smartphone.VodMoviesActivity;
import tv.norvator.app.activities.smartphone.BookmarksForCatchupActivity;
import tv.norvator.app.activities.smartphone.RentalsActivity;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.receivers.PlayerReceiver;

/**
 * Jobs N31–N36 and N46 (VOD, user videos) after logging on from LogonActivity, against the server stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void phoneVodHomeListsFeedsAndCategoriesAndOpensAMovie() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        VodHomeActivity home = Robolectric.buildActivity(VodHomeActivity.class).setup().get();
        // The screen only queues its feed and category requests; they complete once runDownloads
        // executes them and the looper delivers the results, so downloads must run before idle.
        runDownloads();
        idle();
        ListView menu = (ListView) home.findViewById(R.id.listMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each menu item is a String array whose second element is the row's label; the nine
            // rows are two feeds followed by seven categories, the same counts the tablet test
            // waits for.
            rows.add(((String[]) menu.getAdapter().getItem(i))[1]);
        }
        assertEquals(java.util.Arrays.asList("Top picks", "Family evening", "Drama", "Comedy", "Thriller", "Kids", "Documentary", "Series", "Westerns"), rows);
        // populateItems lays out the rows so performItemClick has a child view to click.
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(0);
        Intent movies = shadowOf(home).getNextStartedActivity();
        assertEquals(VodMoviesActivity.class.getName(), movies.getComponent().getClassName());

        VodMoviesActivity list = Robolectric.buildActivity(VodMoviesActivity.class, movies).setup().get();
        runDownloads();
        idle();
        final ListView films = (ListView) list.findViewById(R.id.moviesList);
        // The film list fills asynchronously after the category is chosen, so the click waits for
        // at least one row.
        waitFor(() -> films.getAdapter().getCount() > 0);
        shadowOf(films).populateItems();
        shadowOf(films).performItemClick(0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletLandingPageListsFeedsCategoriesAndNewestAndShowsAMoviesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        VodLandingPageActivity landing = Robolectric.buildActivity(VodLandingPageActivity.class).setup().get();
        final ListView feeds = (ListView) landing.findViewById(R.id.moviesMainCategoryListView);
        final ListView categories = (ListView) landing.findViewById(R.id.moviesCategoryListView);
        final TextView newest = (TextView) landing.findViewById(R.id.newestMovie1).findViewById(R.id.textMovieTitle);
        // Feeds, categories and the newest tile load through separate requests, so one condition
        // gathers all three: 2 feeds, 7 categories and a non-empty newest title.
        until(() -> feeds.getAdapter().getCount() == 2 && categories.getAdapter().getCount() == 7 && newest.getText().length() > 0);

        shadowOf(categories).populateItems();
        shadowOf(categories).performItemClick(0);
        idle();
        final GridView grid = (GridView) landing.findViewById(R.id.moviesGrid);
        // The grid may have no adapter until a category is chosen, hence the null check before
        // counting.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        idle();
        // Clicking a grid cell fills the details pane; the description is the last part to arrive,
        // so waiting on it implies the film was loaded.
        final TextView about = (TextView) landing.findViewById(R.id.details_container).findViewById(R.id.textDescription);
        until(() -> about.getText().length() > 0);
    }

    @Test
    public void anEmptyCategoryListsNoFilms() {
        logOnFromLogonActivity("anna", "anna2024");
        // Opens the list straight on the Drama category, with isFeed false, without passing
        // through VodHomeActivity.
        VodMoviesActivity list = Robolectric.buildActivity(VodMoviesActivity.class,
                new Intent().putExtra("isFeed", false).putExtra("selectedId", "Drama")).setup().get();
        final ListView films = (ListView) list.findViewById(R.id.moviesList);
        final IcsSpinner filter = (IcsSpinner) list.findViewById(R.id.spinnerFilter);
        // two feeds, then the seven categories
        until(() -> films.getAdapter().getCount() > 0 && filter.getCount() == 9);
        // Index 8 is the last entry: the feeds take 0 and 1 and the categories 2 to 8, so 8 is
        // Westerns.
        filter.setSelection(8);
        assertEquals("Westerns", ((String[]) filter.getSelectedItem())[1]);
        // the category's (empty) list replaces the films shown
        until(() -> films.getAdapter().getCount() == 0);
    }

    @Test
    public void detailsShowTheMovieAndWatchOrTrailerPlayIt() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        VodDetailsActivity details = openDetails("1001");
        // The description and year must match film 1001 exactly, which proves the details came
        // from that film's server record.
        assertEquals("A retired sailor finds a letter that changes his last summer.", text(details, R.id.textDescription));
        assertEquals("2019", text(details, R.id.textYear));

        // in the account's offer: watch asks to confirm, then the player plays the movie
        Intent play = watch(details);
        // A watched film's broadcast carries mode 1, and its URL starts with the local server
        // address.
        assertEquals(1, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        assertTrue(play.getStringExtra("tr.ixvoza.app.playback.vod.EXTRA_URL").startsWith("http://127.0.0.1:"));
        // The player is built from the intent that played returned, so it receives exactly the
        // extras the app broadcast.
        org.robolectric.android.controller.ActivityController<FullScreenPlayer> player =
                Robolectric.buildActivity(FullScreenPlayer.class, play).setup();
        idle();
        assertTrue("the player plays the movie", !player.get().isFinishing());
        // over the video, the movie's title and description
        waitFor(() -> tv.norvator.app.TvScreens.seen(player.get(), "The Quiet Harbour"::contentEquals)
                && tv.norvator.app.TvScreens.seen(player.get(), "A retired sailor finds a letter that changes his last summer."::contentEquals));
        // a channel's programmes load meanwhile (as the data refresh loads them): the movie plays on
        tv.norvator.app.data.EpgProviderHelper.forceDownloadPrograms(RuntimeEnvironment.getApplication(), new String[] {"101"});
        // runDownloads returns the names of the requests it ran, so this proves the programme
        // fetch really happened while the player was open.
        assertTrue(runDownloads().contains("getPrograms"));
        idle();
        assertTrue(!player.get().isFinishing());
        // closed, so its receivers hear no later test's broadcasts
        player.pause().stop().destroy();

        // the film has a trailer: its menu entry is enabled, and the trailer plays at once
        android.view.Menu menu = new android.widget.PopupMenu(details, details.getWindow().getDecorView()).getMenu();
        // The options menu is built by hand: create inflates the items and prepare sets their
        // enabled state, so the trailer check must follow both calls.
        details.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.menu_watch_trailer).isEnabled());
        details.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_watch_trailer));
        // The trailer skips the confirmation dialog, so its broadcast appears without any click.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > 0);
        // Mode 2 here, against the film's 1, shows that the trailer goes to the player in its own
        // mode.
        assertEquals(2, played().getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
    }

    @Test
    public void aMovieNotRentedOffersTheSubscriptionPage() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        VodDetailsActivity details = openDetails("1003");
        // A visible price marks film 1003 as not yet rented, so the rent button offers a purchase
        // instead of playback.
        assertEquals(View.VISIBLE, details.findViewById(R.id.textPrice).getVisibility());

        details.findViewById(R.id.btnRent).performClick();
        idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] page = new Intent[1];
        // The one-element array carries the result out of the lambda, which cannot assign a local
        // variable; the wait ends when the web page activity has started.
        waitFor(() -> (page[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertEquals(tv.norvator.app.activities.smartphone.WebPageActivity.class.getName(), page[0].getComponent().getClassName());
        // The subscription page is opened with a token in its query, so the URL is only checked to
        // contain the path and the token parameter.
        assertTrue(page[0].getStringExtra("webPageUrl").contains("/lcm/Subscription/Index?token="));
    }

    @Test
    public void rentalsListTheFilmTheAccountRentedAndOpenIt() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        // the test's own call pays for the rental
        LogonActivityTest.post("test/paying.aspx?login=anna&on=true");
        // The rent call reuses the logged-on session, so the rental is recorded for the same
        // account the rentals screen asks about.
        LogonActivityTest.get(WebServiceRequest.baseUrl + "capi.aspx?z=rent&id=1003", LogonActivityTest.session());

        RentalsActivity rentals = Robolectric.buildActivity(RentalsActivity.class).setup().get();
        final ListView list = pageList(rentals);
        // Exactly one row is expected: the single film rented above.
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(rentals).getNextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row passes the film's id under VOD_ID, which is what openDetails also uses.
        assertEquals("1003", details.getStringExtra(VodDetailsActivity.VOD_ID));

        // the rented film's details show it, and watch plays it
        VodDetailsActivity film = openDetails("1003");
        // The rented film's title appears in the action bar once openDetails has waited for the
        // description.
        assertEquals("Glass Tower", film.getSupportActionBar().getTitle().toString());
        assertEquals(1, watch(film).getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
    }

    @Test
    public void noRentalsShowTheEmptyText() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        RentalsActivity rentals = Robolectric.buildActivity(RentalsActivity.class).setup().get();
        // the screen asks for the account's rentals from a background task: the answer (none) replaces the list
        waitFor(() -> downloaded("getVodRentalMovies"));
        idle();
        ListView list = pageList(rentals);
        assertEquals(0, list.getAdapter().getCount());
        // The empty view holds the empty-rentals string, showing that the screen handled an answer
        // with no films rather than a missing one.
        assertEquals(rentals.getString(R.string.empty_rentals), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void aBookmarkedMovieIsListedAndOpens() throws Exception {
        logOnFromLogonActivity("anna", "anna2024");
        VodDetailsActivity details = openDetails("1002");
        shadowOf(details).clickMenuItem(R.id.menu_fav);
        // The favourite request must run before the bookmarks screen is built, so that screen's
        // list query sees the bookmark already stored.
        assertTrue(runDownloads().contains("updateFavVod"));

        BookmarksForCatchupActivity bookmarks = Robolectric.buildActivity(BookmarksForCatchupActivity.class).setup().get();
        final ListView list = pageList(bookmarks);
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra(VodDetailsActivity.VOD_ID));
    }

    @Test
    public void aUserVideoOfAnAvodFeedIsListedAndPlaysInItsMode() {
        logOnFromLogonActivity("anna", "anna2024");
        VodHomeActivity screen = Robolectric.buildActivity(VodHomeActivity.class).setup().get();
        // The AQuery object bound to the screen is what the static Avod calls use for their
        // requests; their results arrive through the callbacks passed to them.
        com.androidquery.AQuery aq = new com.androidquery.AQuery(screen);
        final List<Avod.Feed> feeds = new ArrayList<>();
        Avod.getFeeds(aq, feeds::addAll);
        waitFor(() -> !feeds.isEmpty());
        // The feeds' toString gives their names, so this checks both the count and the order.
        assertEquals("[Travel diaries, Home kitchen]", feeds.toString());
        final List<Avod.Movie> videos = new ArrayList<>();
        Avod.getMoviesFor(aq, feeds.get(0).id, videos::addAll);
        waitFor(() -> !videos.isEmpty());

        AvodGridAdapter adapter = new AvodGridAdapter(screen, videos);
        // The first feed holds two videos, and the first cell shows its title and its uploader.
        assertEquals(2, adapter.getCount());
        View cell = adapter.getView(0, null, new GridView(screen));
        assertEquals("Ferry to the islands", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertEquals("By mira_k", ((TextView) cell.findViewById(R.id.userName)).getText().toString());

        // the video host's address of the video, then the player in the AVOD mode
        Avod.playMovie(screen, adapter.getItem(0), new SafeAsyncTaskManager<String>(VodTest.class));
        // Other broadcasts may be in the list, so the wait looks for the play action specifically.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "tr.ixvoza.app.playback.INTENT_ACTION_PLAY".equals(i.getAction())));
        Intent play = played();
        // An AVOD video plays in mode 5 with its feed's playlist name, unlike the films' 1 and 2.
        assertEquals(5, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        assertEquals("travel", play.getStringExtra("tr.ixvoza.app.playback.vod.PLAYLIST"));
        org.robolectric.android.controller.ActivityController<FullScreenPlayer> player =
                Robolectric.buildActivity(FullScreenPlayer.class, play).setup();
        // The VideoView is found by type in the player's view tree.
        VideoView video = tv.norvator.app.TvScreens.find(player.get().getWindow().getDecorView(), VideoView.class);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        // The host's answer turns into a playlist path under the TLS base address, which the
        // player hands to the VideoView.
        assertEquals(tv.norvator.app.TvScreens.TLS_BASE + "media/avod/a501.m3u8", shadowOf(video).getVideoPath());
        player.pause().stop().destroy();
    }

    /** The list of the pager's (only) page. */
    private static ListView pageList(android.app.Activity a) {
        // Idling first lets the pager lay out its page; before that, getChildAt(0) returns null.
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        return (ListView) pager.getChildAt(0).findViewById(R.id.moviesList);
    }

    private static VodDetailsActivity openDetails(String vodId) throws Exception {
        VodDetailsActivity details = Robolectric.buildActivity(VodDetailsActivity.class,
                new Intent().putExtra(VodDetailsActivity.VOD_ID, vodId)).setup().get();
        // the details come from the server after the screen's first query
        final TextView about = (TextView) details.findViewById(R.id.textDescription);
        // until keeps running downloads, because the description only arrives after the screen's
        // query has been executed.
        until(() -> about.getText().length() > 0);
        return details;
    }

    /** Watch in the details: a progress dialog while the movie's address is fetched, then the confirmation, confirmed. */
    private static Intent watch(VodDetailsActivity details) {
        // The same button starts watching a film the account can play and renting one it cannot.
        details.findViewById(R.id.btnRent).performClick();
        final AlertDialog[] confirm = new AlertDialog[1];
        // The latest dialog is first the progress dialog shown while the address is fetched, so
        // the wait skips it until the confirmation is showing.
        waitFor(() -> (confirm[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null && confirm[0].isShowing()
                && !(confirm[0] instanceof android.app.ProgressDialog));
        confirm[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the broadcast that confirming sends, before played looks for it.
        idle();
        return played();
    }

    /** Runs the app's downloads and its main looper until the condition holds. */
    static void until(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            try {
                // Downloads run on every poll, so requests queued by earlier responses also
                // complete.
                runDownloads();
            } catch (Exception e) {
                // Checked exceptions are wrapped in AssertionError because BooleanSupplier cannot
                // throw them.
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        });
    }

    /** Runs the app's pending downloads; whether one of them was the given request. */
    static boolean downloaded(String request) {
        try {
            // A single pass: requests queued after this call are not run.
            return runDownloads().contains(request);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The player the app's last play broadcast starts. Both legacy parts' player receivers listen to the action, and
     * Robolectric hands them one Intent object that each re-targets: the broadcast goes to this part's receiver as a copy.
     */
    static Intent played() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent play = null;
        // Keeps the last matching broadcast, so an earlier play in the same test is ignored.
        for (Intent i : sent) {
            if ("tr.ixvoza.app.playback.INTENT_ACTION_PLAY".equals(i.getAction())) {
                play = i;
            }
        }
        assertTrue("nothing played", play != null);
        // Clearing the list means the next call sees only broadcasts sent after this one.
        sent.clear();
        // Drains the activities already started from the broadcast, so the next started activity
        // is the one this method starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the started players of the shared Intent
        }
        // A copy with no component is handed to a new receiver, so its re-targeting cannot alter
        // the recorded broadcast.
        new PlayerReceiver().onReceive(app, new Intent(play).setComponent(null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayer.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including results that downloads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
