/*
 * Robolectric tests that drive the VOD screens on a phone, and on a tablet where a test's own
 * qualifiers say so. Each test logs on, opens an activity from an Intent and waits for adapters or
 * views to fill from server replies. It then clicks rows or buttons and checks the next started
 * Intent, a dialog's text, a play broadcast or a view's state. firstOwnersHome and ownersMenu
 * reach an owner's menu, and details opens a film's screen. waitForDialog resets Robolectric's
 * latest dialog and waitForPlay clears recorded broadcasts, so each later wait sees only newer
 * events.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;
import app.norvator.tv.online.ds.transactions.SubtitlesTransaction;
import app.norvator.tv.online.playback.SubtitleHandler;
import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.WebPageActivity;
import app.norvator.tv.online.vod.RentController;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodHomeActivity;
import app.norvator.tv.online.vod.activities.smartphone.VodMoviesActivity;
import app.norvator.tv.online.vod.activities.smartphone.VodOwnersActivity;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

/** VOD jobs of app.norvator.tv.online (O16–O21, O42–O44) on a phone, after logging on from LogonActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodTest extends OnlineTestBase {

    /**
     * On the phone, the first VOD owner's home lists two menu entries. The first entry fills the
     * movies list, and clicking its first movie must start the details activity.
     */
    @Test
    public void ownersLeadToAnOwnersMenuAndMovies() throws Exception {
        logOn("anna", "anna2024");
        // two VOD owners between the banner and the owner strip
        VodHomeActivity home = firstOwnersHome(1L, 4, "1");
        final ListView menu = home.findViewById(R.id.menuListView);
        // The adapter is null until the data arrives, so it is null-checked before getCount is
        // called.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
        // movies: categories, alphabetical (shown first) and most recent pages
        shadowOf(menu).performItemClick(0);
        // Idling the main looper runs the work the click posted, so the movies list is set up
        // before the wait below looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        final AbsListView movies = home.findViewById(R.id.moviesList);
        waitFor(() -> movies.getAdapter() != null && movies.getAdapter().getCount() > 0);
        // populateItems lays out the list's child views, so performItemClick has a real row to
        // click.
        shadowOf(movies).populateItems();
        shadowOf(movies).performItemClick(0);
        Intent next = nextStarted(home);
        assertEquals(VodDetailsActivity2.class.getName(), next.getComponent().getClassName());
    }

    /** The owners' screen of the content type (1 VOD, 2 catch-up) lists its rows; the first owner's row opens its home. */
    private static VodHomeActivity firstOwnersHome(long contentType, int rows, String ownerId) throws Exception {
        // contentType is put as a long. For type 1, the caller expects 4 rows: the banner, two
        // owners and the owner strip. For type 2 it expects 3 rows, with one owner.
        VodOwnersActivity owners = open(VodOwnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VodOwnersActivity.class).putExtra("contentType", contentType));
        final ListView list = owners.findViewById(R.id.ownersGrid);
        // The count must match exactly, so an extra or missing owner row fails the wait rather
        // than the click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        // Row 0 is the banner, so getChildAt(1) is the first owner's row. Its see-all button, not
        // the row itself, starts the owner's home.
        list.getChildAt(1).findViewById(R.id.seeAllBtn).performClick();
        Intent next = nextStarted(owners);
        assertEquals(VodHomeActivity.class.getName(), next.getComponent().getClassName());
        // The owner id travels as a string extra. The callers expect "1" for VOD and "3" for
        // catch-up.
        assertEquals(ownerId, next.getStringExtra(VodHomeActivity.OWNER_ID));
        // The home is opened from the same Intent the owners screen started, so it receives
        // exactly those extras.
        return open(VodHomeActivity.class, next);
    }

    /**
     * On a tablet, the first owner's menu entry 0 brings a nine-entry menu over the owner's menu.
     * Entry 2 fills the movies grid, and the grid's first film must show its title in the details
     * pane.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletTheLandingPageLeadsThroughTheOwnersMenuToAFilmsDetails() throws Exception {
        VodLandingPageActivity landing = ownersMenu(0);
        // films: Norva Films' feeds, sort orders and categories; alphabetical shows the grid; its first film opens in
        // the details pane
        ListView groups = landing.findViewById(R.id.menu_container).findViewById(R.id.menuListView);
        shadowOf(groups).populateItems();
        shadowOf(groups).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentById returns the fragment most recently added to the container, which is the
        // new menu. A view search from the container could still match the owner's menu list
        // beneath it.
        final ListView menu = landing.getSupportFragmentManager().findFragmentById(R.id.menu_container)
                .getView().findViewById(R.id.menuListView);
        waitFor(() -> menu.getAdapter().getCount() == 9);
        // the new menu is added over the owner's menu and covers it
        assertEquals(PixelFormat.OPAQUE, ((View) menu.getParent()).getBackground().getOpacity());
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(2);
        final View movies = landing.findViewById(R.id.movies_container);
        // The grid is looked up inside the condition because it exists only once the movies
        // fragment has created its view.
        waitFor(() -> {
            AbsListView grid = movies.findViewById(R.id.moviesGrid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        AbsListView grid = movies.findViewById(R.id.moviesGrid);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        final View details = landing.findViewById(R.id.details_container);
        // The title view is searched on each check, since the details fragment appears only after
        // the grid click. contentEquals compares against any CharSequence, so a styled title still
        // matches.
        waitFor(() -> {
            TextView title = details.findViewById(R.id.textVodTitle);
            return title != null && "Glass Tower".contentEquals(title.getText());
        });
    }

    /**
     * After going back, the owners list must be shown again with its three rows. Opening the
     * second owner must leave exactly one child in menu_container, so the first owner's menu is
     * not kept beneath.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletAnotherOwnerShowsOnlyItsOwnMenu() throws Exception {
        VodLandingPageActivity landing = ownersMenu(0);
        // back to the owners list, then the second owner: its menu takes the first one's place
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals. The list is looked up again on each check until it is
        // shown.
        final ListView[] owners = new ListView[1];
        waitFor(() -> (owners[0] = landing.findViewById(R.id.ownersGrid)) != null && owners[0].isShown()
                && owners[0].getAdapter() != null && owners[0].getAdapter().getCount() == 3);
        shadowOf(owners[0]).populateItems();
        owners[0].getChildAt(1).findViewById(R.id.seeAllBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) landing.findViewById(R.id.menu_container)).getChildCount());
    }

    /** The tablet's VOD landing page after logging on; the owner's "see all" opens its menu of two entries. */
    private VodLandingPageActivity ownersMenu(int owner) throws Exception {
        logOn("anna", "anna2024");
        VodLandingPageActivity landing = open(VodLandingPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VodLandingPageActivity.class).putExtra("contentType", 1L));
        final ListView owners = landing.findViewById(R.id.ownersGrid);
        // two VOD owners above the owner strip
        waitFor(() -> owners.getAdapter() != null && owners.getAdapter().getCount() == 3);
        shadowOf(owners).populateItems();
        // The index addresses the rows directly: 0 is the first owner and 1 the second, with the
        // strip after them.
        owners.getChildAt(owner).findViewById(R.id.seeAllBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView menu = landing.findViewById(R.id.menu_container).findViewById(R.id.menuListView);
        // Both owners' menus are expected to hold two entries before a test goes further.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
        return landing;
    }

    /**
     * Content type 2 has one owner, with id 3. Its first menu entry starts a movies activity
     * listing two titles, and the first title must start details for vod id 1301.
     */
    @Test
    public void theCatchupEntryListsTheCatchupOwnerAndItsTitles() throws Exception {
        logOn("anna", "anna2024");
        // the one catch-up owner between the banner and the owner strip
        VodHomeActivity home = firstOwnersHome(2L, 3, "3");
        // the owner's menu: alphabetical, most recent, then its categories; alphabetical lists its titles
        final ListView menu = home.findViewById(R.id.listMenu);
        // More than two entries means at least one category follows the two fixed sort entries.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 2);
        shadowOf(menu).performItemClick(0);
        Intent next = nextStarted(home);
        assertEquals(VodMoviesActivity.class.getName(), next.getComponent().getClassName());
        VodMoviesActivity movies = open(VodMoviesActivity.class, next);
        final AbsListView titles = movies.findViewById(R.id.moviesList);
        waitFor(() -> titles.getAdapter() != null && titles.getAdapter().getCount() == 2);
        shadowOf(titles).populateItems();
        shadowOf(titles).performItemClick(0);
        next = nextStarted(movies);
        assertEquals(VodDetailsActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("1301", next.getStringExtra(VodDetailsActivity2.VOD_ID));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletASeriesOpensItsSeasonView() throws Exception {
        // the season spinner's listener selects its own position again, which a device (and Robolectric's real
        // spinner selection) takes as no change, where Robolectric's default shadow calls the listener once more
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in finally, so later tests in the same JVM get the default
        // spinner shadow again even if seasonView throws.
        try {
            seasonView();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Opens the second owner's menu and picks its first series. It then waits until the movies
     * container holds an episode list with rows and a spinner with exactly two seasons.
     */
    private void seasonView() throws Exception {
        // Norva Series: its menu lists the series
        VodLandingPageActivity landing = ownersMenu(1);
        ListView series = landing.findViewById(R.id.menu_container).findViewById(R.id.menuListView);
        shadowOf(series).populateItems();
        shadowOf(series).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        // the season view: a spinner of the series' two seasons over the episodes of the first
        final View seasons = landing.findViewById(R.id.movies_container);
        waitFor(() -> {
            // Both views are searched on each check, because the season view may not be attached
            // to the container yet.
            ListView episodes = seasons.findViewById(R.id.menuListView);
            android.widget.Spinner spinner = seasons.findViewById(R.id.spinner);
            return episodes != null && episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0
                    && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2;
        });
    }

    /**
     * For film 1002, the subtitle line must read en. The trailer click must broadcast a play with
     * the trailer flag set. Confirming the rent dialog must broadcast a play for id 1002 without
     * that flag.
     */
    @Test
    public void detailsPlayTheTrailerAndTheFilm() throws Exception {
        logOn("anna", "anna2024");
        final VodDetailsActivity2 details = details("1002", "Paper Moons");
        assertEquals("Subtitles: en", ((TextView) details.findViewById(R.id.textSubtitles)).getText().toString());

        final View trailer = details.findViewById(R.id.trailer);
        // The trailer button turns visible only after the details load, so the click waits for it.
        waitFor(() -> trailer.getVisibility() == View.VISIBLE);
        trailer.performClick();
        // waitForPlay clears the recorded broadcasts. The second waitForPlay below therefore sees
        // only the film's play intent, not the trailer's.
        Intent play = waitForPlay();
        assertTrue(play.getBooleanExtra("app.norvator.tv.online.playback.vod.EXTRA_IS_TRAILER", false));

        details.findViewById(R.id.btnRent).performClick();
        AlertDialog watch = waitForDialog();
        assertEquals("Do you want to watch Paper Moons?", dialogText(watch));
        watch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play = waitForPlay();
        // The id extra and the trailer flag use different key prefixes, and each is read by its
        // exact key.
        assertEquals("1002", play.getStringExtra("tr.ixvoza.app.playback.VOD_ID"));
        assertFalse(play.getBooleanExtra("app.norvator.tv.online.playback.vod.EXTRA_IS_TRAILER", false));
    }

    /**
     * Renting and confirming film 1002 opens the full-screen player from the next started Intent.
     * Once it plays, firing the video view's completion listener must finish the player.
     */
    @Test
    public void aFilmPlayedToItsEndClosesThePlayer() throws Exception {
        logOn("anna", "anna2024");
        final VodDetailsActivity2 details = details("1002", "Paper Moons");
        details.findViewById(R.id.btnRent).performClick();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FullScreenPlayer player = LivePlaybackTest.openPlayer(nextStarted(RuntimeEnvironment.getApplication()));
        waitFor(() -> LivePlaybackTest.playing(player) != null);
        // the video reaches its end: its media player no longer plays
        shadowOf(videoView(player.getWindow().getDecorView())).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    /**
     * Depth-first search from v for the first VideoView, returning null when the tree has none.
     * The loop condition tests instanceof on every pass, so a plain View skips the loop.
     */
    private static VideoView videoView(View v) {
        if (v instanceof VideoView) return (VideoView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView found = videoView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Film 1003 is outside the package. The rent click must show a refusal naming the brand from
     * resources, and no play broadcast may be recorded.
     */
    @Test
    public void anUnrentedRentalIsRefused() throws Exception {
        logOn("anna", "anna2024");
        VodDetailsActivity2 details = details("1003", "Glass Tower");
        details.findViewById(R.id.btnRent).performClick();
        assertEquals("This title is not in your " + details.getString(R.string.brand_name) + " package.", dialogText(waitForDialog()));
        assertTrue(playBroadcasts().isEmpty());
    }

    /**
     * Film 1004 belongs to another package, so renting it must show an upgrade dialog. Only the
     * start of its text is compared.
     */
    @Test
    public void aFilmOfAnotherPackageAsksForTheUpgrade() throws Exception {
        logOn("anna", "anna2024");
        VodDetailsActivity2 details = details("1004", "Winter Fields");
        details.findViewById(R.id.btnRent).performClick();
        assertTrue(dialogText(waitForDialog()).startsWith("To watch this title, upgrade to Norva Premium"));
    }

    /**
     * The subscription dialog is shown directly through RentController for film 1004. Its positive
     * button must start WebPageActivity with a URL containing a token query, and the page's
     * WebView must load exactly that URL.
     */
    @Test
    public void subscribingOpensTheAccountsProductPage() throws Exception {
        logOn("anna", "anna2024");
        VodDetailsActivity2 details = details("1004", "Winter Fields");
        RentController.showSubscriptionDialog(details, movie("1004"));
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = nextStarted(details);
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The URL doubles as the assertion message, so a failure shows the actual address.
        assertTrue(page.getStringExtra("webPageUrl"), page.getStringExtra("webPageUrl").contains("Subscription/Index?token="));
        WebPageActivity web = open(WebPageActivity.class, page);
        final WebView view = findWebView(web.getWindow().getDecorView());
        // getLastLoadedUrl is Robolectric's record of the last loadUrl call. The check therefore
        // shows that the activity loaded the URL it was given.
        waitFor(() -> page.getStringExtra("webPageUrl").equals(shadowOf(view).getLastLoadedUrl()));
    }

    /**
     * Same depth-first search as videoView, for the first WebView; it returns null if the tree has
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Film 1002's average starts at 3.0. Rating 4.5 in the rate dialog and confirming must change
     * the shown average to 4.5.
     */
    @Test
    public void aRatingChangesTheAverageShown() throws Exception {
        logOn("anna", "anna2024");
        VodDetailsActivity2 details = details("1002", "Paper Moons");
        final RatingBar average = details.findViewById(R.id.movie_rating);
        waitFor(() -> average.getVisibility() == View.VISIBLE);
        // A delta of 0 demands an exact float match, which holds because 3.0 is exactly
        // representable.
        assertEquals(3.0f, average.getRating(), 0f);

        details.findViewById(R.id.rating_overlay).performClick();
        // The dialog has its own movie_rating bar, so it is looked up on the dialog and not on the
        // details screen.
        AlertDialog rate = waitForDialog();
        ((RatingBar) rate.findViewById(R.id.movie_rating)).setRating(4.5f);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 4.5 is exactly representable as a float, so == can match the updated rating.
        waitFor(() -> average.getRating() == 4.5f);
    }

    /**
     * SubtitleHandler must deliver SRT text for film 1002. For film 1004, the details must hide
     * the subtitle line, and a direct subtitle request must hand on no URL.
     */
    @Test
    public void thePlayerLoadsTheFilmsSubtitlesAndNoneWhereThereAreNone() throws Exception {
        logOn("anna", "anna2024");
        // An error is stored as "error ..." in the same slot, so the wait also ends on failure and
        // the assertion message shows it.
        final String[] srt = new String[1];
        new SubtitleHandler(movie("1002"), new SubtitleHandler.SubtitleCallback() {
            @Override
            public void onSubsLoaded(String contents) {
                srt[0] = contents;
            }

            @Override
            public void onSubsError(String error) {
                srt[0] = "error " + error;
            }

            @Override
            public long getCurrentPosition() {
                return 0;
            }
        }).getSubtitles(mLogon);
        waitFor(() -> srt[0] != null);
        // " --> " separates a cue's start and end times in SRT, so its presence shows subtitle
        // text arrived.
        assertTrue(srt[0], srt[0].contains(" --> "));

        // a film without subtitles: the details show no subtitle line, and the server has no file to load
        VodDetailsActivity2 details = details("1004", "Winter Fields");
        assertEquals(View.GONE, details.findViewById(R.id.textSubtitles).getVisibility());
        // reply stays null unless onCompleted(Object) is called with a non-null value.
        final Object[] reply = new Object[1];
        SubtitlesTransaction.getSubtitles(mLogon, "1004", movie("1004").getSubtitlesString(), new VodAQueryOnCompleteListener<String, String>() {
            @Override
            public void onCompleted(List<String> results) {
            }

            @Override
            public void onCompleted(List<String> results, List<String> more) {
            }

            @Override
            public void onCompleted(Object url) {
                reply[0] = url;
            }
        });
        // another round trip to the stand-in; the subtitle reply (no url) hands no address on
        details("1004", "Winter Fields");
        assertEquals(null, reply[0]);
    }

    /**
     * Fetches a film for owner "1" through VodAqDataAccess and waits for the single-object
     * callback. The two list callbacks are left empty, so a reply through them would never end the
     * wait.
     */
    private VODMovie movie(String id) throws InterruptedException {
        final VODMovie[] m = new VODMovie[1];
        VodAqDataAccess.getMovieDetails(mLogon, "1", id, new VodAQueryOnCompleteListener<VODMovie, String>() {
            @Override
            public void onCompleted(List<VODMovie> results) {
            }

            @Override
            public void onCompleted(List<VODMovie> results, List<String> more) {
            }

            @Override
            public void onCompleted(Object result) {
                // The result arrives as Object and is cast. m is an array so the anonymous
                // listener can write to it.
                m[0] = (VODMovie) result;
            }
        });
        waitFor(() -> m[0] != null);
        return m[0];
    }

    /** The details of a film of Norva Films, as its list opens them. */
    static VodDetailsActivity2 details(String id, final String title) throws InterruptedException {
        // Both ids go in as string extras, with the owner fixed to "1".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VodDetailsActivity2.class)
                .putExtra(VodDetailsActivity2.VOD_ID, id).putExtra(VodDetailsActivity2.OWNER_ID, "1");
        final VodDetailsActivity2 details = open(VodDetailsActivity2.class, i);
        final Toolbar bar = details.findViewById(R.id.toolbar);
        // The toolbar title is set once the details arrive, so a matching title means the screen
        // has loaded. String.valueOf turns a null title into "null" instead of throwing.
        waitFor(() -> title.equals(String.valueOf(bar.getTitle())));
        return details;
    }

    /**
     * Waits for the latest AlertDialog that is showing and is not a ProgressDialog. It then resets
     * Robolectric's record, so the next call waits for a newer dialog.
     */
    static AlertDialog waitForDialog() throws InterruptedException {
        final AlertDialog[] d = new AlertDialog[1];
        // ProgressDialog extends AlertDialog, so loading dialogs are excluded to reach the message
        // dialog.
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && !(d[0] instanceof android.app.ProgressDialog));
        ShadowAlertDialog.reset();
        return d[0];
    }

    /**
     * Reads the message from the view with the app's own R.id.text id in the dialog.
     */
    static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Collects, in sending order, every recorded broadcast whose action is the play action.
     * Robolectric keeps these broadcasts until they are cleared.
     */
    static List<Intent> playBroadcasts() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("tr.ixvoza.app.playback.INTENT_ACTION_PLAY".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    /**
     * Waits for at least one play broadcast and returns the first. It then clears every recorded
     * broadcast, including any other play broadcasts recorded alongside it, so the next wait
     * starts empty.
     */
    static Intent waitForPlay() throws InterruptedException {
        waitFor(() -> !playBroadcasts().isEmpty());
        Intent play = playBroadcasts().get(0);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return play;
    }
}
