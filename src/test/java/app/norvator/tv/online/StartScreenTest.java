/*
 * Checks where logging on from LogonActivity leads, depending on the intent the logon screen was
 * opened with. An ACTION_VIEW intent whose URI is LINK plus a path selects the guide, live TV with
 * or without a station id, or a film's details carrying both the film id and its owner id. An
 * intent carrying reminder extras instead leads to the programme's details, with the channel name
 * and start time passed on. Every test goes through startedBy, which submits the logon and returns
 * the intent of the next started screen.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.smartphone.ChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;

/**
 * Job O4 (start-screen routing, misc.OpenStartViewUtil after logging on from LogonActivity): an app link
 * "#!open-on-mobile/..." opens its tab (the guide, live TV at a channel, a film's details after looking up its owner),
 * a reminder notification's extras open that programme's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest extends OnlineTestBase {

    private static final String LINK = "http://app.example/tv#!open-on-mobile/";

    @Test
    public void anAppLinkToTheGuideOpensTheGuide() throws Exception {
        // The "tv-guide" path needs no id and leads straight to the channel guide.
        assertEquals(ChannelsActivity.class.getName(), startedBy(link("tv-guide")).getComponent().getClassName());
    }

    @Test
    public void anAppLinkToALiveChannelOpensLiveTvAtThatChannel() throws Exception {
        Intent next = startedBy(link("live/channel/6465"));
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        // The last path segment, 6465, is passed on as the long extra "langStationId".
        assertEquals(6465L, next.getLongExtra("langStationId", -1));
    }

    @Test
    public void anAppLinkEndingAtTheChannelOpensLiveTv() throws Exception {
        Intent next = startedBy(link("live/channel"));
        assertEquals(WatchTvActivity.class.getName(), next.getComponent().getClassName());
        // With no id after "channel", the extra is absent, so getLongExtra returns the default -1
        // and live TV opens without a preset station.
        assertEquals(-1, next.getLongExtra("langStationId", -1));
    }

    @Test
    public void anAppLinkToAFilmOpensItsDetailsWithItsOwner() throws Exception {
        Intent next = startedBy(link("video-on-demand/id/1002"));
        assertEquals(VodDetailsActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra(VodDetailsActivity2.VOD_ID));
        // The owner id "1" is not in the link, so the routing must have looked it up for film 1002
        // before starting the details screen.
        assertEquals("1", next.getStringExtra(VodDetailsActivity2.OWNER_ID));
    }

    @Test
    public void aReminderNotificationOpensTheProgrammesDetails() throws Exception {
        Intent next = startedBy(new Intent().putExtra("notification", true).putExtra("channelName", "Norva One")
                .putExtra("programStartTime", 1765800000000L));
        assertEquals(ProgramDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Norva One", next.getStringExtra("channelName"));
        // The reminder's "programStartTime" reaches the details screen under a different key,
        // "startTime", with the same value.
        assertEquals(1765800000000L, next.getLongExtra("startTime", 0));
    }

    private static Intent link(String path) {
        // The fragment after "#!" carries the route, so the path is simply appended to LINK before
        // parsing.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + path));
    }

    /** Logs on from LogonActivity opened with that intent; the screen it opens. */
    private Intent startedBy(Intent start) throws InterruptedException {
        // The logon runs on mLogon, so the screen it starts is read from that activity.
        submitLogon(start, "anna", "anna2024");
        return nextStarted(mLogon);
    }
}
