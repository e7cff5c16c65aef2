/*
 * Checks the phone channel guide's advert banner against the local stub server. One test waits
 * until the banner web view has loaded HTML carrying the guide's zone id. It then hands a link to
 * the banner's WebViewClient and expects a WebPageActivity start that carries the link. The other
 * test polls the server's record of statistics calls until one arrives whose body holds a banner
 * event and an epg screen event. Both tests log on and open ChannelsActivity through the inherited
 * helpers, and statistics() reads back what the server recorded.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.WebPageActivity;
import app.norvator.tv.online.activities.smartphone.ChannelsActivity;
import app.norvator.tv.online.views.AdvertView;

/**
 * Jobs O34 (the guide's banner: the ad of the screen's zone in a web view; a tapped link opens WebPageActivity) and
 * O36 (usage statistics: the events the screens publish reach the server's statistics call in one batch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannersTest extends OnlineTestBase {

    @Test
    public void theGuideShowsItsBannerAndALinkOpensTheWebPage() throws Exception {
        logOn("anna", "anna2024");
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent());
        final AdvertView banner = guide.findViewById(R.id.webView);
        // the phone guide's zone (AndroidPhone.Guide.Banner) is 21 in the stand-in's data
        waitFor(() -> banner.getVisibility() == View.VISIBLE && shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        // The zone id is looked for inside the HTML string itself, because the banner gets its
        // page through loadDataWithBaseURL and not from a URL.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("var zoneId = '21'"));

        // a link tapped in the ad
        String link = "http://127.0.0.1/offer.html";
        // A true result means the banner's client takes over the link instead of letting the web
        // view navigate; the intent started below is what it does with it.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
        Intent page = nextStarted(guide);
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("webPageUrl"));
    }

    @Test
    public void theScreensEventsReachTheStatisticsCall() throws Exception {
        logOn("anna", "anna2024");
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent());
        final AdvertView banner = guide.findViewById(R.id.webView);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // the batch goes out 5 s after its first event
        waitFor(() -> statistics().contains("statistics.aspx"));
        // The body is read again after waitFor saw it, so the assertion message below shows the
        // whole recorded text when either event is missing.
        String sent = statistics();
        // The quotes are matched backslash-escaped, as they stand in the recorded body, and both
        // the banner event and the epg type must be present.
        assertTrue(sent, sent.contains("\\\"a\\\":\\\"banner\\\"") && sent.contains("\\\"type\\\":\\\"epg\\\""));
    }

    /** What the stand-in's statistics calls received since its reset. */
    private static String statistics() {
        try {
            // This is an empty POST to the server's test endpoint: opening and closing the output
            // stream sends it with a zero-length body. Any I/O failure is rethrown as an
            // AssertionError, so the check fails instead of returning partial text.
            HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + "test/statistics.aspx").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
