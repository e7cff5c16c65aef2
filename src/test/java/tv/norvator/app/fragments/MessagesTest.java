/*
 * Covers push messages, the tablet inbox and the home page banner. The push test hands
 * TvScreens.push an intent of message extras, then checks the single notification posted, its
 * ticker text and the tap intent that reopens LogonActivity with a channel URI. The tablet tests
 * open HomeActivity after logon and read the inbox and news fragments it hosts. TvScreens start
 * and end bracket every test.
 */
package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;

/**
 * Jobs N27 (a push message shows a system notification that opens the app), N28 (the inbox beside the tablet home's
 * pages: tap plays the message's channel or opens its film) and N29 (the home page's banner shows the ad of its zone),
 * from LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        logOn("anna", "anna2024");

        // dt is the current time in milliseconds as a string, and ch names the channel that the
        // tap intent later carries.
        TvScreens.push(new Intent().putExtra("ch", "Norva Two").putExtra("l", "x").putExtra("t", "City Detectives")
                .putExtra("dt", String.valueOf(System.currentTimeMillis())).putExtra("s", "Norva").putExtra("m", "7")
                .putExtra("msg", "Now on Norva Two"));

        NotificationManager bar = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits until exactly one is shown.
        waitFor(() -> shadowOf(bar).size() == 1);
        List<Notification> shown = shadowOf(bar).getAllNotifications();
        // The ticker only has to start with the message text; the ticker itself is the failure
        // message.
        assertTrue(String.valueOf(shown.get(0).tickerText), shown.get(0).tickerText.toString().startsWith("Now on Norva Two"));
        // The tap intent is read from inside the notification's PendingIntent.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LogonActivity.class.getName(), tap.getComponent().getClassName());
        // The channel name is URL-encoded into the query, so the space in "Norva Two" becomes "+".
        assertEquals("norvator://?channel=Norva+Two&l=x&s=1", tap.getDataString());
        // the app opens: paired, it logs on by itself
        open(LogonActivity.class, tap);
        // nextActivity checks that the logon screen went on by itself to WatchTvActivity.
        nextActivity(WatchTvActivity.class);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletHomeShowsTheInboxWhoseMessagesOpenTheirChannelOrFilm() {
        HomeActivity home = open(HomeActivity.class, logOn("anna", "anna2024"));
        Fragment inbox = home.getSupportFragmentManager().findFragmentById(R.id.homeMessages);
        ViewPager pager = (ViewPager) inbox.getView().findViewById(R.id.pager);
        assertEquals(home.getString(R.string.inbox), pager.getAdapter().getPageTitle(0));
        ListView messages = TvScreens.find(pager, ListView.class);
        // Waits for both messages to be loaded and laid out before reading the titles of their
        // rows.
        waitFor(() -> messages.getCount() == 2 && messages.getChildCount() == 2);
        assertEquals("Harbour Lights on Norva One", ((TextView) messages.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Glass Tower", ((TextView) messages.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // The second message names a film, so its tap opens the VOD landing page with id 1003.
        messages.performItemClick(messages.getChildAt(1), 1, messages.getItemIdAtPosition(1));
        assertEquals("1003", nextActivity(VodLandingPageActivity.class).getStringExtra("vodId"));
        messages.performItemClick(messages.getChildAt(0), 0, messages.getItemIdAtPosition(0));
        // The first message names a channel, so its tap starts the player, which must play channel
        // 101 on stream norva1.
        TvScreens.assertPlays(nextActivity(FullScreenPlayer.class), 101, "norva1");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletHomeShowsTheAdOfTheHomePageZone() {
        HomeActivity home = open(HomeActivity.class, logOn("anna", "anna2024"));
        WebView banner = (WebView) home.getSupportFragmentManager().findFragmentById(R.id.homeNews).getView()
                .findViewById(R.id.news_webview);
        // The banner's HTML is loaded asynchronously through loadDataWithBaseURL, so the test
        // waits until some data has arrived.
        waitFor(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        String ad = shadowOf(banner).getLastLoadDataWithBaseURL().data;
        // The loaded HTML must set the home page's zone id, 41.
        assertTrue(ad, ad.contains("var zoneId = '41';"));
    }
}
