/*
 * Robolectric tests of VodVideoPlayerActivity against the local test server, run through
 * PlayerTestSupport. Each test signs in first, then opens the player the way the detail screen
 * does. It then waits, or plays the media, until a condition holds. Finally it checks which server
 * paths were contacted, in what order, and what the player or the activity did. The controller
 * field holds the one activity a test opens, so that tearDown can close it before
 * PlayerTestSupport.finish runs.
 */
package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.ixvoza.app.players.PlayerTestSupport.contacted;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.playUntil;
import static tr.ixvoza.app.players.PlayerTestSupport.prefs;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.customviews.VodafoneVODExtrasPopup;
import tr.ixvoza.app.helpers.ApiRequester;

/**
 * VOD player (T25), opened the way the detail screen opens it for a title of the subscriber's
 * package.
 */
@RunWith(RobolectricTestRunner.class)
public class VodVideoPlayerActivityTest {

    /**
     * Stays null until open, or the 403 test, builds the activity; tearDown closes the activity
     * only when this is set.
     */
    private ActivityController<VodVideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the lifecycle backwards so the activity has ended before
            // PlayerTestSupport.finish runs.
            controller.pause().stop().destroy();
        }
        PlayerTestSupport.finish();
    }

    /**
     * Returns the player attached to the activity's PlayerView. It is null until the activity has
     * created one, which is why tests wait for a non-null value before using it.
     */
    private static Player player(VodVideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.video_view_vod_video_player)).getPlayer();
    }

    /**
     * Keeps the controller in the field so that tearDown closes the activity even when an
     * assertion fails.
     */
    private VodVideoPlayerActivity open(String vodId, boolean series, long pauseSeconds) throws Exception {
        controller = PlayerTestSupport.openVod(vodId, series, pauseSeconds);
        return controller.get();
    }

    @Test
    public void checksTheStreamLoadsTheDetailsAndPlaysFromTheResumePosition() throws Exception {
        PlayerTestSupport.signIn("905322222222");
        // pauseSeconds 1260 is the resume position in seconds, which the player must start from.
        VodVideoPlayerActivity activity = open("101", false, 1260L);

        assertTrue(waitFor(() -> player(activity) != null));
        // The stream access check must come first, and the detail request second, before anything
        // is played.
        assertEquals("/Stream/Access", contacted.get(0));
        assertEquals("/Vod/Detail", contacted.get(1));
        // getCurrentPosition is in milliseconds: 1260000 / 1000 gives back the 1260 s passed to
        // open.
        assertEquals(1260, player(activity).getCurrentPosition() / 1000);
        assertTrue(playUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY));
        // The playlist and the segment named after the resume second show that loading started at
        // that position, not at zero.
        assertTrue(contactedPath("/vod/101.m3u8") && contactedPath("/vod/101/1260.ts"));
        // The play report reaches the server only after playback has started, so it is waited for
        // separately.
        assertTrue(waitFor(() -> contactedPath("/Vod/Play")));

        // a short press on "forward" skips the app parameter's 15 s and keeps the new resume position
        long from = player(activity).getCurrentPosition() / 1000;
        PlayerTestSupport.press(activity.findViewById(R.id.image_view_vod_video_player_after_play));
        // With from = 1260 the position becomes 1275000 ms; the comparison is exact, so the jump
        // lands on a whole second.
        assertEquals((from + 15) * 1000, player(activity).getCurrentPosition());
        // The intent's pause extra holds seconds, unlike the player's milliseconds, so a later
        // reopen resumes at the new position.
        assertEquals(from + 15, activity.getIntent().getLongExtra("tr.ixvoza.appPAUSE_TIME", 0));
        assertTrue(playUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY));
    }

    @Test
    public void theSubtitleChosenInTheExtrasIsShownAndKept() throws Exception {
        PlayerTestSupport.signIn("905322222222");
        // Starts at 0 s; only the subtitle choice matters here.
        VodVideoPlayerActivity activity = open("101", false, 0L);
        assertTrue(playUntil(() -> player(activity) != null && player(activity).getPlaybackState() == Player.STATE_READY));
        // Before any choice, no text track is selected at all.
        assertNull(textLanguage(player(activity)));

        activity.findViewById(R.id.relative_layout_vod_video_player_extras).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        VodafoneVODExtrasPopup popup = (VodafoneVODExtrasPopup) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The popup's second child fragment is the subtitle list; the indexes follow the popup's
        // order of pages.
        Fragment subtitles = popup.getChildFragmentManager().getFragments().get(1);
        ListView list = subtitles.getView().findViewById(R.id.dialog_list_view);
        assertEquals("English", list.getAdapter().getItem(2).toString());
        // Position 2 and id 2 both name the English row checked just above.
        list.performItemClick(list.getChildAt(2), 2, 2);
        popup.getView().findViewById(R.id.button_vod_extras_ok).performClick();

        // The track format reports "en-vt" while the preference below keeps "en_vt"; the two
        // spellings are checked separately.
        assertTrue(playUntil(() -> "en-vt".equals(textLanguage(player(activity)))));
        assertTrue(contactedPath("/sub/101_en.vtt"));
        assertEquals("en_vt", prefs().getString("tr.ixvoza.appPREFERRED_SUBTITLE_LANGUAGE", null));
    }

    /**
     * Scans the current selections and returns the language of the first non-null one whose first
     * format has a text MIME type. It returns null when no text track is selected, e.g. with
     * subtitles off.
     */
    private static String textLanguage(Player player) {
        for (int i = 0; i < player.getCurrentTrackSelections().length; i++) {
            TrackSelection s = player.getCurrentTrackSelections().get(i);
            if (s != null && MimeTypes.isText(s.getFormat(0).sampleMimeType)) {
                return s.getFormat(0).language;
            }
        }
        return null;
    }

    @Test
    public void nearTheEndOfAnEpisodeACountdownStartsTheNextOne() throws Exception {
        PlayerTestSupport.signIn("905321111111");
        // a 45 min episode: the countdown is due nextEpisodeDuration (app parameter) s before the end
        VodVideoPlayerActivity activity = open("201", true, 2640L);
        View countdown = activity.findViewById(R.id.relative_layout_vod_video_player_next_episode);

        // playUntil advances playback until the countdown view is shown, 44 minutes (2640 s) into
        // the episode.
        assertTrue(playUntil(() -> countdown.getVisibility() == View.VISIBLE));
        // When the countdown ends, the activity finishes itself rather than waiting for the
        // episode's end.
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is a new player for 202, the episode after 201.
        assertEquals("202", next.getStringExtra("tr.ixvoza.appVOD_ID"));
    }

    @Test
    public void theLastEpisodePlaysToItsEndWithoutCountdownAndCloses() throws Exception {
        PlayerTestSupport.signIn("905321111111");
        // Episode 205 opens at the same 2640 s; the assertions below show it gets no countdown.
        VodVideoPlayerActivity activity = open("205", true, 2640L);

        // Playing to the end must close the activity on its own.
        assertTrue(playUntil(activity::isFinishing));
        assertEquals(View.GONE, activity.findViewById(R.id.relative_layout_vod_video_player_next_episode).getVisibility());
        // Drains every started intent; none of them may be another player, so no next episode was
        // opened.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(VodVideoPlayerActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void preRollAdsAnnouncedByTheDetailsGetAnAdsLoaderAndTheContentStillPlays() throws Exception {
        // Configures the server so the details announce pre-roll ads; #DESC_URL# is left in the
        // URL as the literal text the activity receives.
        PlayerTestSupport.post("_test/ads", "{\"AdsUrl\": \"" + System.getProperty("tr.ixvoza.app.api") + "ads/preroll.xml?url=#DESC_URL#\"}");
        PlayerTestSupport.signIn("905322222222");
        VodVideoPlayerActivity activity = open("101", false, 0L);

        // the IMA stand-in has no ad to serve, so the content plays at once
        assertTrue(playUntil(() -> player(activity) != null && player(activity).getPlaybackState() == Player.STATE_READY));
        // adsLoader is private, so it is read by reflection; a non-null value shows the player was
        // given an ads loader.
        Field adsLoader = VodVideoPlayerActivity.class.getDeclaredField("adsLoader");
        adsLoader.setAccessible(true);
        assertNotNull(adsLoader.get(activity));
        // With no ad served, the player is on the content, not in an ad break.
        assertFalse(player(activity).isPlayingAd());
    }

    @Test
    public void aStreamCheckRefusedWith403LogsOut() throws Exception {
        PlayerTestSupport.signIn("905322222222");
        // The intent is built while the session is still valid; only then is the key replaced.
        Intent intent = PlayerTestSupport.vodIntent("101", false, 0L);
        // commit rather than apply, so the replaced key is written before the activity reads it.
        prefs().edit().putString("tr.ixvoza.appUSER_KEY", "expired").commit();
        ApiRequester.getInstance(RuntimeEnvironment.getApplication()).resetCacheAndLogin(null);
        // Built directly rather than through open, because the intent and the key were prepared by
        // hand above.
        controller = Robolectric.buildActivity(VodVideoPlayerActivity.class, intent).setup();
        VodVideoPlayerActivity activity = controller.get();

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The refused stream check leaves the activity without a player.
        assertNull(player(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the dialog is confirmed the user key is gone, and the login screen is started.
        assertNull(prefs().getString("tr.ixvoza.appUSER_KEY", null));
    }
}
