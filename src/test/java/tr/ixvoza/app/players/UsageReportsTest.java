/*
 * Checks two usage reports sent from the player screens. For VOD, DataUsageMonitor's pause handler
 * must exist while a title plays, and pausing must write the position back, which is seen through
 * PauseTime in Vod/Detail. For live TV, creating VideoPlayerActivity alone must lead to a
 * /Monitor/Playback request. Each test signs in, opens a player through the helpers, and waits
 * with playUntil or waitFor, then tears the activity down so its player stops.
 */
package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.playUntil;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.DataUsageMonitor;

/**
 * Usage reports: the data used while a VOD item plays (T36) and the playback events of the live
 * player (T37).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportsTest {

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        PlayerTestSupport.finish();
    }

    /**
     * Reads PauseTime of title 201's ParentEpisode, the same object openVod uses when series is
     * true, with the user's key so the server answers for that account.
     */
    private static long pauseTimeOnServer(String userKey) throws Exception {
        return new JSONObject(PlayerTestSupport.post("Vod/Detail", "{\"VodId\": \"201\"}", userKey))
                .getJSONObject("Data").getJSONObject("ParentEpisode").getLong("PauseTime");
    }

    @Test
    public void playingAVodStartsItsUsageReportAndPausingSendsItWithThePosition() throws Exception {
        PlayerTestSupport.signIn("905321111111");
        String userKey = prefs().getString("tr.ixvoza.appUSER_KEY", null);
        // The server holds 1260 for this account before the player opens, so seeing 600 later
        // shows that the pause wrote it.
        assertEquals(1260, pauseTimeOnServer(userKey));

        // Passes 600 as the pause time, a value different from the stored 1260.
        ActivityController<VodVideoPlayerActivity> controller = PlayerTestSupport.openVod("201", true, 600L);
        VodVideoPlayerActivity activity = controller.get();
        // playUntil is needed because the player's thread runs only as the device clock advances;
        // the test waits for STATE_READY on the static player field.
        assertTrue(playUntil(() -> VodVideoPlayerActivity.player != null && VodVideoPlayerActivity.player.getPlaybackState() == Player.STATE_READY));
        // A non-null handler means the usage report was started once playback began.
        assertNotNull(DataUsageMonitor.pauseHandler);
        // a report of less than a second (device time) and 100 KB is dropped
        Thread.sleep(1100);
        // With the player playing, this button pauses it, which sends the report along with the
        // position.
        activity.findViewById(R.id.image_view_vod_video_player_play).performClick();

        // The report is sent from another thread, so the server is polled until it holds 600.
        // Exceptions are rethrown as AssertionError because BooleanSupplier cannot throw checked
        // ones.
        assertTrue(waitFor(() -> {
            try {
                return pauseTimeOnServer(userKey) == 600;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // The handler is cleared once the report for the pause has gone out.
        assertNull(DataUsageMonitor.pauseHandler);
        controller.pause().stop().destroy();
    }

    @Test
    public void openingAChannelReportsItsStart() {
        PlayerTestSupport.signIn("905322222222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // Takes the first channel from the list AppSession received at sign-in, wrapped with
        // Parceler as the activity expects.
        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(AppSession.getInstance().getChannels().get(0)));
        // Only create() runs, with no start or resume, so the report has to follow from creation
        // alone.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();

        assertTrue(waitFor(() -> contactedPath("/Monitor/Playback")));
        // the player it started plays on otherwise, into the tests after this one
        controller.destroy();
    }
}
