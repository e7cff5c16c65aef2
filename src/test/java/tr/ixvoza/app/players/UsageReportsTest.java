package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.DataUsageMonitor;
import tr.ixvoza.app.infos.Landing.LandingContentCategoryInfo;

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

    private static long pauseTimeOnServer(String userKey) throws Exception {
        return new JSONObject(PlayerTestSupport.post("Vod/Detail", "{\"VodId\": \"201\"}", userKey))
                .getJSONObject("Data").getJSONObject("ParentEpisode").getLong("PauseTime");
    }

    @Test
    public void pausingAVodReportsItsUsageWithThePausePosition() throws Exception {
        PlayerTestSupport.signIn("905321111111");
        String userKey = prefs().getString("tr.ixvoza.appUSER_KEY", null);
        assertEquals(1260, pauseTimeOnServer(userKey));

        Context context = RuntimeEnvironment.getApplication();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        DataUsageMonitor monitor = DataUsageMonitor.getInstance(context);
        monitor.startMonitoring(player, 0, LandingContentCategoryInfo.ContentType.VOD, "201");
        Thread.sleep(1100);
        monitor.pauseMonitoring();

        assertTrue(waitFor(() -> {
            try {
                return pauseTimeOnServer(userKey) == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        player.release();
    }

    @Test
    public void openingAChannelReportsItsStart() {
        PlayerTestSupport.signIn("905322222222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(AppSession.getInstance().getChannels().get(0)));
        Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();

        assertTrue(waitFor(() -> contactedPath("/Monitor/Playback")));
    }
}
