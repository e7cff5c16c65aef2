package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.activities.LogonActivityTest.logOnFromLogonActivity;
import static tv.norvator.app.activities.VodTest.until;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.activities.smartphone.CatchupChannelsListActivity;
import tv.norvator.app.activities.smartphone.CatchupProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.CatchupProgramsListActivity;
import tv.norvator.app.activities.tablet.CatchupTvActivity;
import tv.norvator.app.fragments.tablet.CatchupProgramDetailsFragment;

/**
 * Jobs N37 (phone catch-up: channels list → the channel's programmes → details) and N38 (tablet catch-up: series
 * grid → details) after logging on from LogonActivity, against the server stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatchupTest {

    @Before
    public void startServer() throws Exception {
        LogonActivityTest.startTest();
    }

    @After
    public void resetServer() throws Exception {
        LogonActivityTest.endTest();
    }

    @Test
    public void phoneBrowsesAChannelsCatchupToAProgrammesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupChannelsListActivity channels = Robolectric.buildActivity(CatchupChannelsListActivity.class).setup().get();
        final ListView list = (ListView) channels.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent programmes = shadowOf(channels).getNextStartedActivity();
        assertEquals(CatchupProgramsListActivity.class.getName(), programmes.getComponent().getClassName());
        assertEquals("Norva One", programmes.getStringExtra("channelName"));

        CatchupProgramsListActivity progs = Robolectric.buildActivity(CatchupProgramsListActivity.class, programmes).setup().get();
        final ListView shows = (ListView) progs.findViewById(R.id.listPrograms);
        until(() -> shows.getAdapter().getCount() > 0);
        shadowOf(shows).populateItems();
        shadowOf(shows).performItemClick(0);
        Intent details = shadowOf(progs).getNextStartedActivity();
        assertEquals(CatchupProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        CatchupProgramDetailsActivity about = Robolectric.buildActivity(CatchupProgramDetailsActivity.class, details).setup().get();
        final TextView title = (TextView) about.findViewById(R.id.layoutSeries).findViewById(R.id.textProgramTitle);
        until(() -> title.getText().length() > 0);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletSeriesGridOpensTheSeriesDetails() {
        logOnFromLogonActivity("anna", "anna2024");
        CatchupTvActivity catchup = Robolectric.buildActivity(CatchupTvActivity.class).setup().get();
        final GridView grid = (GridView) catchup.findViewById(R.id.gridView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        idle();
        assertTrue(catchup.getSupportFragmentManager().findFragmentById(R.id.recommendation_container) instanceof CatchupProgramDetailsFragment);
        shadowOf(catchup).clickMenuItem(R.id.menu_watch);
        LogonActivityTest.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent play = VodTest.played();
        assertEquals(4, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        assertTrue(play.getStringExtra("tr.ixvoza.app.playback.CATCHUP_STREAM").contains("/media/replay/"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
