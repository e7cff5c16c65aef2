/*
 * Exercises the live VideoPlayerActivity against the stub server: stream choice, blackout, an
 * out-of-package channel, zapping to a radio, an expired session, time-shift seeking and a Wi-Fi
 * restriction. Each test signs in a chosen account, picks a channel by id from the list AppSession
 * received, and opens the activity through open(). open() keeps the controller so tearDown can
 * pause, stop and destroy it even after a failed assertion. The player is read from the
 * PlayerView, dialogs through ShadowDialog, started intents through shadowOf, and server calls
 * through contactedPath. waitFor is used where main-looper work is enough, and playUntil where the
 * player must actually reach STATE_READY.
 */
package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.playUntil;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.SeekBar;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * Set by open(); it stays null in a test that never opens the player, and tearDown skips it
     * then.
     */
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs before PlayerTestSupport.finish, so the player is released before the shared
            // clean-up.
            controller.pause().stop().destroy();
        }
        PlayerTestSupport.finish();
    }

    /**
     * Searches the channel list from sign-in and throws an AssertionError if the signed-in account
     * has no channel with that id.
     */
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
        // setup() takes the activity through resume; the controller is kept in the field for
        // tearDown.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static Player player(VideoPlayerActivity activity) {
        // Returns null until the activity has attached a player to the view.
        return ((PlayerView) activity.findViewById(R.id.video_view_video_player)).getPlayer();
    }

    @Test
    public void playsTheStreamTheServerGivesForTheChannel() {
        PlayerTestSupport.signIn("905322222222");
        ChannelInfo dora = channel(1);
        VideoPlayerActivity activity = open(dora);

        // Waits for both the player and its media item, which is set only after the stream address
        // is chosen.
        assertTrue(waitFor(() -> player(activity) != null && player(activity).getCurrentMediaItem() != null));
        assertEquals(dora.getStreamUrl(), player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
        // Recorded when the player fetches the playlist through the app's own connection.
        assertTrue(waitFor(() -> contactedPath("/live/dora.m3u8")));
        // Both calls happen in the background after opening, so each is waited for rather than
        // asserted at once.
        assertTrue(waitFor(() -> contactedPath("/Stream/Access") && contactedPath("/Channel/StreamInfo")));
    }

    @Test
    public void aBlackoutStopsThePlaybackAndShowsItsMessage() {
        PlayerTestSupport.signIn("905321111111");
        VideoPlayerActivity activity = open(channel(4));

        View overlay = activity.findViewById(R.id.relative_layout_video_player_blackout);
        // The overlay appears only after the server's answer, so the test waits for it.
        assertTrue(waitFor(() -> overlay.getVisibility() == View.VISIBLE));
        assertEquals("Bu yayın yayın hakları nedeniyle uygulamada gösterilememektedir.",
                ((TextView) activity.findViewById(R.id.text_view_video_player_blackout)).getText().toString());
        // playWhenReady being false shows playback was stopped, not just covered by the overlay.
        assertTrue(!player(activity).getPlayWhenReady());
    }

    @Test
    public void aChannelOutsideThePackageOffersTheUpgrade() {
        PlayerTestSupport.signIn("905321111111");
        VideoPlayerActivity activity = open(channel(1));
        assertTrue(waitFor(() -> player(activity) != null));
        // A precondition: for this account, channel 5 has no stream address, which is the case the
        // upgrade offer covers.
        assertNull(channel(5).getStreamUrl());

        zap(activity, channel(5));

        // Matches only the start of the message, so the text after it may vary.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).startsWith("Paketiniz bu içeriği kapsamamaktadır")));
        // The done button has to start MainActivity with SUBSCRIPTION set to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SUBSCRIPTION", false));
    }

    /** Taps the channel in the player's channel strip. */
    private static void zap(VideoPlayerActivity activity, ChannelInfo channel) {
        RecyclerView strip = activity.findViewById(R.id.recycler_view_video_player_channel);
        // The channel comes from the same list, so indexOf finds it.
        int position = AppSession.getInstance().getChannels().indexOf(channel);
        // RecyclerView binds only rows near the screen, so the strip is scrolled first and the
        // test waits for the holder to be laid out before clicking.
        strip.scrollToPosition(position);
        assertTrue(waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null));
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void zappingToTheRadioWithNoProgrammeInformationPlaysIt() {
        PlayerTestSupport.signIn("905322222222");
        VideoPlayerActivity activity = open(channel(1));
        assertTrue(waitFor(() -> player(activity) != null));

        zap(activity, channel(6));
        // Lack of programme information must neither block the radio stream nor close the player.
        assertTrue(waitFor(() -> contactedPath("/live/radyodora.m3u8")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        PlayerTestSupport.signIn("905322222222");
        ChannelInfo dora = channel(1);
        // Overwrites the stored key after sign-in, so the channel list stays available but
        // requests carry a key the server does not accept.
        prefs().edit().putString("tr.ixvoza.appUSER_KEY", "expired").commit();
        ApiRequester.getInstance(RuntimeEnvironment.getApplication()).resetCacheAndLogin(null);

        VideoPlayerActivity activity = open(dora);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // No player is attached when the session is rejected.
        assertNull(player(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Confirming the dialog has to clear the stored key as well as open LoginActivity.
        assertNull(prefs().getString("tr.ixvoza.appUSER_KEY", null));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message)).getText().toString();
    }

    /** The start (s) of the time-shift range the player plays, from its address "…_range-<s>-now_offset-0.m3u8". */
    private static long rangeStart(VideoPlayerActivity activity) {
        // The pattern is anchored at the end of the URI, and group 1 holds the range start in
        // seconds.
        Matcher m = Pattern.compile("_range-(\\d+)-now_offset-0\\.m3u8$")
                .matcher(player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
        // Fails if the player is not on a time-shift address.
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    private static boolean ready(VideoPlayerActivity activity) {
        return player(activity) != null && player(activity).getPlaybackState() == Player.STATE_READY;
    }

    @Test
    public void theTimelineTimeShiftsAndTheControlsStepToTheProgrammeStartAndSkipBack() throws Exception {
        // the player's live time stamps are plain epoch seconds on a device in Turkey (UTC+3), where its users are
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault affects the whole JVM, so the previous zone is restored in finally
        // even when an assertion fails; the guide dates below are also parsed in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        try {
            stepThroughTheTimeline();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void stepThroughTheTimeline() throws Exception {
        PlayerTestSupport.signIn("905322222222");
        VideoPlayerActivity activity = open(channel(1));
        assertTrue(playUntil(() -> ready(activity)));
        assertTrue(contactedPath("/live/dora.m3u8"));

        // a programme that started 2 to 20 hours ago (there is one at any time of day); the seek
        // bar is dragged to 10 minutes into it
        JSONArray guide = new JSONObject(PlayerTestSupport.post("Epg/Channel", "{\"ChannelId\": 1, \"DeviceType\": 1}",
                prefs().getString("tr.ixvoza.appUSER_KEY", null))).getJSONArray("Data");
        // No zone is set on the format, so it uses the default, which is Istanbul during this
        // test.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long start = 0;
        // The first qualifying entry wins, because a non-zero start ends the loop.
        for (int i = 0; i < guide.length() && start == 0; i++) {
            long s = format.parse(guide.getJSONObject(i).getString("StartDate")).getTime();
            // Starting at least 2 h back leaves 10 minutes into the programme well in the past;
            // starting at most 20 h back keeps it inside the range the seek bar can reach.
            if (s > System.currentTimeMillis() - 20 * 3600000L && s < System.currentTimeMillis() - 2 * 3600000L) {
                start = s;
            }
        }
        // Seconds from 10 minutes after the programme start until now; for a start 3 h ago, this
        // is (10800000 − 600000) / 1000 = 10200.
        int behind = (int) ((System.currentTimeMillis() - start - 600000) / 1000);
        SeekBar bar = activity.findViewById(R.id.video_player_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop calls frame setProgress the way a user's drag does, so the listener
        // acts on the new position.
        listener.onStartTrackingTouch(bar);
        // With the example above, the progress is 86400 − 10200 = 76200.
        bar.setProgress(86400 - behind);
        listener.onStopTrackingTouch(bar);
        // Waits until the player is ready on a time-shift address, not the plain live one.
        assertTrue(playUntil(() -> ready(activity) && contactedPath("now_offset-0.m3u8")));
        long shifted = rangeStart(activity);

        // a moment later (the seek bar follows the player every second), "previous programme" goes back to the start
        // of the one playing, 10 minutes back
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.findViewById(R.id.image_view_video_player_before_epg_play).performClick();
        // Waits until the range start changes, since being ready alone would also match the stream
        // the player had before the click.
        assertTrue(playUntil(() -> ready(activity) && rangeStart(activity) != shifted));
        long programmeStart = rangeStart(activity);
        // The programme start is expected 600 s before the seeked point, give or take 5 s.
        assertEquals(shifted - 600, programmeStart, 5);

        // a short press on "back" skips the app parameter's 15 s
        PlayerTestSupport.press(activity.findViewById(R.id.image_view_video_player_before_play));
        assertTrue(playUntil(() -> ready(activity) && rangeStart(activity) != programmeStart));
        // A 15 s skip back from the programme start, give or take 3 s.
        assertEquals(programmeStart - 15, rangeStart(activity), 3);
    }

    @Test
    public void aChannelNotForWifiWarnsOnWifiAndClosesThePlayer() {
        // The network is made Wi-Fi before sign-in and opening, so the activity sees it when it
        // checks.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayerTestSupport.signIn("905322222222");
        VideoPlayerActivity activity = open(channel(3));

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The text must equal the app's Wi-Fi alert string resource exactly.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_player_wifi_alert), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // Confirming the warning closes the player.
        assertTrue(activity.isFinishing());
    }
}
