package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.smartphone.ChannelsActivity;
import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;


/**
 * Job N16 (phone TV guide: channels, a channel's programmes of the day, a programme still to come opens its
 * details), from LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TvGuideTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
        logOn("anna", "anna2024");
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    /** The guide, as its entry in the phone's navigation opens it; a channel; its programmes; the first to come. */
    private ProgramDetailsActivity detailsOfTheNextProgramme() {
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class));
        ListView channels = (ListView) guide.findViewById(R.id.listView);
        waitFor(() -> channels.getCount() > 0 && channels.getChildCount() > 0);
        channels.getChildAt(0).findViewById(R.id.imageChannel).performClick();

        Intent programs = nextActivity(ProgramsActivity.class);
        assertEquals("Norva One", programs.getStringExtra("channelName"));
        ProgramsActivity day = open(ProgramsActivity.class, programs);
        ListView list = (ListView) day.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 2);
        // a programme still to come: the stand-in's channels play their shows in turn all day
        int next = -1;
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.getCount() && next < 0; i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            if (c != null && c.getLong(c.getColumnIndex("startTime")) > now) {
                next = i;
            }
        }
        assertTrue(next >= 0);
        String locId = ((Cursor) list.getItemAtPosition(next)).getString(((Cursor) list.getItemAtPosition(next)).getColumnIndex("locId"));
        list.performItemClick(null, next, list.getItemIdAtPosition(next));
        Intent details = nextActivity(ProgramDetailsActivity.class);
        assertEquals(locId, details.getStringExtra("locId"));
        return open(ProgramDetailsActivity.class, details);
    }

    @Test
    public void guideListsTheChannelsThenAChannelsDayThenOpensAProgramme() {
        detailsOfTheNextProgramme();
    }
}
