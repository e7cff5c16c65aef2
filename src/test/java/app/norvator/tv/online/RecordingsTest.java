/*
 * Follows the account's one nPVR recording through the phone screens: the list holding exactly
 * that entry, its details opened with isRecording, playback in the full-screen player, and the
 * list left empty after the delete action. Every read waits through the base class's main-looper
 * polling, and the player checks reuse LivePlaybackTest's helpers.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.RecordingsActivity;
import app.norvator.tv.online.ds.models.RecordingMovie;

/**
 * Job O13 (nPVR recordings on a phone): the account's recording is listed, opens its details, plays in the
 * full-screen player (mode 6) and is deleted from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingsTest extends OnlineTestBase {

    @Test
    public void aRecordingPlaysAndIsDeleted() throws Exception {
        logOn("anna", "anna2024");
        RecordingsActivity recordings = open(RecordingsActivity.class, new Intent());
        final ListView list = recordings.findViewById(R.id.listRecordings);
        // Exactly one recording is expected, since the reset before the test leaves the account
        // with a known set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        // The title is kept before the click so it can be matched against the overlay text later.
        String title = ((RecordingMovie) list.getAdapter().getItem(0)).getTitle();
        shadowOf(list).performItemClick(0);

        Intent details = nextStarted(recordings);
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default is false, so a missing isRecording extra fails too.
        assertTrue(details.getBooleanExtra("isRecording", false));
        ProgramDetailsActivity pd = open(ProgramDetailsActivity.class, details);
        // the details know the recording once its programme's channel is shown (the action bar's title comes sooner)
        final TextView channel = pd.findViewById(R.id.textChannelName);
        waitFor(() -> "Norva One".contentEquals(channel.getText()));
        // Checked only after the channel has shown, because the delete action is visible only once
        // the recording is known.
        assertTrue(shadowOf(pd).getOptionsMenu().findItem(R.id.delete_recording).isVisible());

        assertTrue(shadowOf(pd).clickMenuItem(R.id.menu_play));
        Intent started = nextStarted(RuntimeEnvironment.getApplication());
        // Mode 6 is the recording playback mode named in the class comment.
        assertEquals(6, started.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        FullScreenPlayer player = LivePlaybackTest.openPlayer(started);
        // The overlay must then show the title and a line of a day number, a month word and start
        // and end times in hh:mm.
        waitFor(() -> LivePlaybackTest.playing(player) != null);
        // over the video, the recording's title and when it was on
        waitFor(() -> LivePlaybackTest.seen(player, title::contentEquals)
                && LivePlaybackTest.seen(player, t -> t.toString().matches("\\d+ \\w+, \\d\\d:\\d\\d - \\d\\d:\\d\\d")));

        // the delete action goes on to the default handling, which reports it unhandled
        shadowOf(pd).clickMenuItem(R.id.delete_recording);
        // Opening the list again fetches it anew; a count of 0 with an empty view set shows the
        // recording is gone from the server.
        RecordingsActivity after = open(RecordingsActivity.class, new Intent());
        final ListView left = after.findViewById(R.id.listRecordings);
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 0
                && left.getEmptyView() != null);
    }
}
