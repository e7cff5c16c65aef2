package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.infos.ChannelInfo;

/**
 * Live player (T17), opened the way the channel screens open it: a signed-in subscriber and the
 * channel picked from the list the server sent at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private ActivityController<VideoPlayerActivity> controller;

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

    private static ChannelInfo channel(int id) {
        for (ChannelInfo c : AppSession.getInstance().getChannels()) {
            if (c.getChannelId() == id) {
                return c;
            }
        }
        throw new AssertionError("no channel " + id);
    }

    private VideoPlayerActivity open(ChannelInfo channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static Player player(VideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.video_view_video_player)).getPlayer();
    }

    @Test
    public void playsTheStreamTheServerGivesForTheChannel() {
        PlayerTestSupport.signIn("905322222222");
        ChannelInfo dora = channel(1);
        VideoPlayerActivity activity = open(dora);

        assertTrue(waitFor(() -> player(activity) != null && player(activity).getCurrentMediaItem() != null));
        assertEquals(dora.getStreamUrl(), player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(waitFor(() -> contactedPath("/live/dora.m3u8")));
        assertTrue(waitFor(() -> contactedPath("/Stream/Access") && contactedPath("/Channel/StreamInfo")));
    }

    @Test
    public void aBlackoutStopsThePlaybackAndShowsItsMessage() {
        PlayerTestSupport.signIn("905321111111");
        VideoPlayerActivity activity = open(channel(4));

        View overlay = activity.findViewById(R.id.relative_layout_video_player_blackout);
        assertTrue(waitFor(() -> overlay.getVisibility() == View.VISIBLE));
        assertEquals("Bu yayın yayın hakları nedeniyle uygulamada gösterilememektedir.",
                ((TextView) activity.findViewById(R.id.text_view_video_player_blackout)).getText().toString());
        assertTrue(!player(activity).getPlayWhenReady());
    }

    @Test
    public void aChannelOutsideThePackageOffersTheUpgrade() {
        PlayerTestSupport.signIn("905321111111");
        VideoPlayerActivity activity = open(channel(1));
        assertTrue(waitFor(() -> player(activity) != null));
        assertNull(channel(5).getStreamUrl());

        RecyclerView strip = activity.findViewById(R.id.recycler_view_video_player_channel);
        int position = AppSession.getInstance().getChannels().indexOf(channel(5));
        strip.scrollToPosition(position);
        assertTrue(waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null));
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).startsWith("Paketiniz bu içeriği kapsamamaktadır")));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SUBSCRIPTION", false));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        PlayerTestSupport.signIn("905322222222");
        ChannelInfo dora = channel(1);
        prefs().edit().putString("tr.ixvoza.appUSER_KEY", "expired").commit();
        ApiRequester.getInstance(RuntimeEnvironment.getApplication()).resetCacheAndLogin(null);

        VideoPlayerActivity activity = open(dora);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNull(player(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(prefs().getString("tr.ixvoza.appUSER_KEY", null));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message)).getText().toString();
    }
}
