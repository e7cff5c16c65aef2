package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.players.PlayerTestSupport.contacted;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;

/**
 * VOD player (T25), opened the way the detail screen opens it for a title of the subscriber's
 * package.
 */
@RunWith(RobolectricTestRunner.class)
public class VodVideoPlayerActivityTest {

    private ActivityController<VodVideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Player player(VodVideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.video_view_vod_video_player)).getPlayer();
    }

    @Test
    public void checksTheStreamLoadsTheDetailsAndPlaysFromTheResumePosition() throws Exception {
        PlayerTestSupport.signIn("905322222222");
        JSONObject detail = new JSONObject(PlayerTestSupport.post("Vod/Detail", "{\"VodId\": \"101\"}",
                prefs().getString("tr.ixvoza.appUSER_KEY", null))).getJSONObject("Data").getJSONObject("Content");
        contacted.clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodVideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSTREAM_URL", detail.getString("StreamUrl"));
        intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", detail.getString("PosterImage"));
        intent.putExtra("tr.ixvoza.appORGINAL_TITLE", detail.getString("OrginalTitle"));
        intent.putExtra("tr.ixvoza.appVOD_ID", "101");
        intent.putExtra("tr.ixvoza.appIS_SERIES", false);
        intent.putExtra("tr.ixvoza.appPAUSE_TIME", 1260L);
        controller = Robolectric.buildActivity(VodVideoPlayerActivity.class, intent).setup();
        VodVideoPlayerActivity activity = controller.get();

        assertTrue(waitFor(() -> player(activity) != null));
        assertEquals("/Stream/Access", contacted.get(0));
        assertEquals("/Vod/Detail", contacted.get(1));
        assertEquals(1260000, player(activity).getCurrentPosition());
        assertTrue(waitFor(() -> contactedPath("/vod/101.m3u8")));
    }
}
