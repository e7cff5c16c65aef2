/*
 * Tests the programme guide, programme detail and suggested-programme screens. Expected titles,
 * counts and times are read from the server through the static helpers guide, recommendations and
 * programme, so the checks follow whatever the server returns. openProgramme walks from the
 * watch-TV channel list through a channel's guide to one programme's detail, and most tests start
 * there. Channel ids are 1-based, so channel n is row n-1 of the watch-TV list. Times are compared
 * with System.currentTimeMillis, so programme chooses a programme relative to the moment of each
 * run.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.infos.ChannelInfo;

@RunWith(RobolectricTestRunner.class)
public class ProgramGuideTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /** T18: a channel picked on the wheel shows its programmes in time order; a programme opens its detail; no guide (7000) plays the channel. */
    @Test
    public void programmeGuideOfTheChannelPickedOnTheWheel() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        screen.menu("Program Akışı");
        ProgramFlowFragment flow = screen.waitForContent(ProgramFlowFragment.class);
        RecyclerView wheel = flow.getView().findViewById(R.id.recycler_view_program_flow_channel);
        RecyclerView programmes = flow.getView().findViewById(R.id.recycler_view_program_flow);
        // The wheel holds 6 channels plus 4 empty rows, two at each end, which makes 10.
        screen.waitFor(() -> wheel.getAdapter() != null && wheel.getAdapter().getItemCount() == 6 + 4);
        // from the drawer it opens on the first channel, its programmes shown before the wheel is touched
        String first = guide(screen, 1).getJSONObject(0).getString("Title");
        // Opened from the drawer, the guide already shows channel 1, so its first title must
        // appear before the wheel is touched.
        screen.waitFor(() -> programmes.getAdapter() != null && MainScreen.row(programmes, first) != null);

        // the wheel's rows 0, 1 and the last two are empty; row 3 is the second channel
        MainScreen.rowAt(wheel, 3).performClick();
        JSONArray guide = guide(screen, 2);
        // row(...) finds a row by its text. The wait also needs the count to match, so rows from
        // channel 1 still on screen do not pass the check.
        screen.waitFor(() -> programmes.getAdapter().getItemCount() == guide.length() && MainScreen.row(programmes, guide.optJSONObject(0).optString("Title")) != null);
        assertEquals(guide.getJSONObject(0).getString("Title"), text(MainScreen.rowAt(programmes, 0), R.id.text_view_program_flow_title));
        // StartDate has the form yyyy-MM-dd HH:mm, and the date plus its space takes 11
        // characters, so substring(11) leaves the HH:mm the time column shows.
        assertEquals(guide.getJSONObject(0).getString("StartDate").substring(11), text(MainScreen.rowAt(programmes, 0), R.id.text_view_program_flow_time));

        MainScreen.rowAt(programmes, 1).performClick();
        ProgramFragment detail = screen.waitForContent(ProgramFragment.class);
        // The detail screen receives the ProgramId of the tapped row as its argument.
        assertEquals(guide.getJSONObject(1).getString("ProgramId"), detail.getArguments().getString("tr.ixvoza.appPROGRAM_ID"));
        screen.waitFor(() -> guide.optJSONObject(1).optString("Title").equals(text(detail.getView(), R.id.text_view_program_title)));

        // the radio has no guide: the player opens on it
        screen.main.onBackPressed();
        // Back brings a ProgramFlowFragment again, and its wheel is looked up anew from that
        // fragment's view.
        ProgramFlowFragment back = screen.waitForContent(ProgramFlowFragment.class);
        RecyclerView wheel2 = back.getView().findViewById(R.id.recycler_view_program_flow_channel);
        screen.waitFor(() -> wheel2.getAdapter() != null);
        // With rows 0 and 1 empty, row 2 is channel 1, so row 7 is channel 6. The assertion below
        // expects channel 6.
        MainScreen.rowAt(wheel2, 7).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(6, ((ChannelInfo) Parcels.unwrap(player.getParcelableExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelId());
    }

    /** T19: a coming programme offers the reminder, which the server keeps and the alarms announce; the favourite toggles the channel. */
    @Test
    public void comingProgrammeReminderAndFavourite() throws Exception {
        MainScreen screen = MainScreen.start("905322222222");
        // The +1 choice is the first channel 1 programme that starts more than an hour from now,
        // so it can be reminded of.
        JSONObject coming = programme(screen, 1, +1);
        ProgramFragment detail = openProgramme(screen, 1, coming);
        View remind = detail.getView().findViewById(R.id.linear_layout_program_remind);
        assertEquals("Hatırlat", text(detail.getView(), R.id.text_view_program_remind));
        assertTrue(remind.isEnabled());

        // After the tap, the success alert appears and the button is disabled. The server's
        // reminder list contains the ProgramId, and the shadow AlarmManager lists at least one
        // scheduled alarm.
        remind.performClick();
        MainScreen.waitFor(() -> MainScreen.popupMessage().equals(screen.main.getString(R.string.program_reminder_success_alert)));
        assertFalse(remind.isEnabled());
        assertTrue(screen.api("Reminder/List", new JSONObject()).toString().contains(coming.getString("ProgramId")));
        AlarmManager alarms = (AlarmManager) screen.main.getSystemService(Context.ALARM_SERVICE);
        assertFalse(Shadows.shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The success popup has to be dismissed before the favourite button can be tapped.
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_done);

        assertEquals("Favorilere Ekle", text(detail.getView(), R.id.text_view_program_favorite));
        // The favourite button toggles the channel; its label changes and the server's favourite
        // channel list then names the channel.
        detail.getView().findViewById(R.id.linear_layout_program_favorite).performClick();
        MainScreen.waitFor(() -> "Favorilerimden Çıkar".equals(text(detail.getView(), R.id.text_view_program_favorite)));
        assertTrue(screen.api("Favorite/Channels", new JSONObject()).toString().contains("Dora TV"));
    }

    /** T19: a programme of the last 24 hours on a recordable channel is watched again from its start; on another channel there is no action. */
    @Test
    public void pastProgrammeWatchAgainFromItsStart() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        // The -1 choice has already ended and started within the last 12 hours.
        JSONObject past = programme(screen, 1, -1);
        ProgramFragment detail = openProgramme(screen, 1, past);
        assertEquals("İzle", text(detail.getView(), R.id.text_view_program_remind));
        detail.getView().findViewById(R.id.linear_layout_program_remind).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The start time is parsed in the default time zone and divided by 1000, because the
        // timestamp extra holds seconds.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(past.getString("StartDate")).getTime() / 1000;
        assertEquals(start, player.getLongExtra("tr.ixvoza.appSELECTED_CHANNEL_TIMESTAMP", 0));

        // "Spor Arena" keeps no recordings
        ProgramFragment notRecordable = openProgramme(screen, 4, programme(screen, 4, -1));
        // On a channel without recordings, the action row is GONE rather than just disabled.
        assertEquals(View.GONE, notRecordable.getView().findViewById(R.id.linear_layout_program_remind).getVisibility());
    }

    /** T19: a tapped recommendation opens in the same screen with its own recommendations. */
    @Test
    public void aRecommendedProgrammeShowsItsOwnRecommendations() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        // the news of the general channel: the news channel's coming programmes share its genre
        JSONArray guide = guide(screen, 1);
        JSONObject news = null;
        // The loop condition stops at the first programme with that title. The ternary sets news
        // back to null on every other entry, so it keeps searching.
        for (int i = 0; news == null && i < guide.length(); i++) {
            news = "Ana Haber".equals(guide.getJSONObject(i).getString("Title")) ? guide.getJSONObject(i) : null;
        }
        ProgramFragment detail = openProgramme(screen, 1, news);
        RecyclerView recommended = detail.getView().findViewById(R.id.recycler_view_program);
        // The expected row is the first recommendation the server lists in this programme's
        // detail.
        JSONObject next = recommendations(screen, news).getJSONObject(0);
        screen.waitFor(() -> recommended.getAdapter() != null && MainScreen.row(recommended, next.optString("Title")) != null);
        MainScreen.row(recommended, next.getString("Title")).performClick();
        // The tap refreshes the same detail fragment instead of opening a new one, so the title is
        // read from detail's own view.
        screen.waitFor(() -> next.optString("Title").equals(text(detail.getView(), R.id.text_view_program_title)));
        // The count is taken only after the requests are answered, so the list compared is the new
        // programme's and not the previous one's.
        MainScreen.requestsAnswered();
        assertEquals(recommendations(screen, next).length(), recommended.getAdapter().getItemCount());
        // A programme is not among its own recommendations, so its title no longer has a row.
        assertNull(MainScreen.row(recommended, next.getString("Title")));
    }

    /** T27: the daily suggestions, a tap opens the programme; the weekly ones page through the days. */
    @Test
    public void suggestedProgrammesDailyAndWeekly() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        screen.menu("Önerilen Programlar");
        SuggestedProgramsFragment daily = screen.waitForContent(SuggestedProgramsFragment.class);
        RecyclerView list = daily.getView().findViewById(R.id.recycler_view_suggested_programs);
        // The daily answer nests its list one level deeper, under Data and then Data again. The
        // list must match that array's length.
        JSONArray suggested = screen.api("Epg/Suggested", new JSONObject()).getJSONObject("Data").getJSONArray("Data");
        screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == suggested.length());
        // Daily mode hides the date bar; only weekly mode pages through the days.
        assertEquals(View.GONE, daily.getView().findViewById(R.id.date_layout).getVisibility());
        MainScreen.rowAt(list, 0).performClick();
        ProgramFragment detail = screen.waitForContent(ProgramFragment.class);
        assertEquals(suggested.getJSONObject(0).getString("ProgramId"), detail.getArguments().getString("tr.ixvoza.appPROGRAM_ID"));

        screen.menu("Haftalık Öneriler");
        SuggestedProgramsFragment weekly = screen.waitForContent(SuggestedProgramsFragment.class);
        RecyclerView days = weekly.getView().findViewById(R.id.recycler_view_suggested_programs);
        JSONArray week = screen.api("Epg/SuggestedWeekly", new JSONObject()).getJSONArray("Data");
        screen.waitFor(() -> days.getAdapter() != null);
        assertEquals("BUGÜN", text(weekly.getView(), R.id.date_textView));
        // Tomorrow is now plus 24 × 3,600,000 ms = 86,400,000 ms, formatted as yyyy-MM-dd in the
        // default time zone.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        weekly.getView().findViewById(R.id.right_button).performClick();
        MainScreen.waitFor(() -> true);
        // The date label starts on the today label and, after one right tap, shows tomorrow's date
        // as yyyy-MM-dd.
        assertEquals(tomorrow, text(weekly.getView(), R.id.date_textView));
        int count = 0;
        // Counting the week's entries whose StartDate begins with tomorrow's date gives how many
        // rows that day must show. It must be above zero, so the check is not passed by an empty
        // list.
        for (int i = 0; i < week.length(); i++) {
            count += week.getJSONObject(i).getString("StartDate").startsWith(tomorrow) ? 1 : 0;
        }
        assertTrue(count > 0);
        assertEquals(count, days.getAdapter().getItemCount());
    }

    /** The channel's guide as the programme guide asks for it. */
    static JSONArray guide(MainScreen screen, int channelId) throws Exception {
        // The answer is unwrapped from Data.EpgDataList; getJSONObject and getJSONArray throw
        // JSONException if either key is missing.
        return screen.api("Epg/ProgramList", new JSONObject().put("ChannelId", channelId).put("DeviceType", 1).put("TimeInterval", 3))
                .getJSONObject("Data").getJSONArray("EpgDataList");
    }

    /** The programmes the detail of this one recommends. */
    static JSONArray recommendations(MainScreen screen, JSONObject programme) throws Exception {
        // The list is read from Data.RecommendatedPrograms, spelled as the server sends it.
        return screen.api("Epg/ProgramDetail", new JSONObject().put("ProgramId", programme.getString("ProgramId")).put("DeviceType", 1))
                .getJSONObject("Data").getJSONArray("RecommendatedPrograms");
    }

    /** A programme of the channel that starts in the next hours (+1) or started in the last hours and has ended (-1). */
    static JSONObject programme(MainScreen screen, int channelId, int when) throws Exception {
        JSONArray guide = guide(screen, channelId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        for (int i = 0; i < guide.length(); i++) {
            JSONObject p = guide.getJSONObject(i);
            long start = format.parse(p.getString("StartDate")).getTime(), end = format.parse(p.getString("EndDate")).getTime();
            // ?: binds more loosely than &&, so +1 needs start > now + 1 h, and -1 needs end < now
            // and start > now − 12 h. At 20:00, +1 takes the first programme starting after 21:00,
            // and −1 takes the first that ended before 20:00 and started after 08:00.
            if (when > 0 ? start > now + 3600_000L : end < now && start > now - 12 * 3600_000L) {
                return p;
            }
        }
        // The guide is scanned in order and the first match is returned; if nothing qualifies, the
        // test fails here.
        throw new AssertionError("no such programme");
    }

    /** From "TV İzle", the channel's programme guide, then the programme's detail. */
    static ProgramFragment openProgramme(MainScreen screen, int channelId, JSONObject programme) throws Exception {
        screen.menu("TV İzle");
        WatchTVFragment tv = screen.waitForContent(WatchTVFragment.class);
        RecyclerView channels = tv.getView().findViewById(R.id.recycler_view_watch_tv);
        screen.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 6);
        // Only the row's detail area opens the guide, so the click goes to that area rather than
        // the whole row.
        MainScreen.rowAt(channels, channelId - 1).findViewById(R.id.linear_layout_watch_tv_detail).performClick();
        ProgramFlowFragment flow = screen.waitForContent(ProgramFlowFragment.class);
        RecyclerView programmes = flow.getView().findViewById(R.id.recycler_view_program_flow);
        JSONArray guide = guide(screen, channelId);
        // Waiting for the full count means every row index used in the loop below is laid out.
        screen.waitFor(() -> programmes.getAdapter() != null && programmes.getAdapter().getItemCount() == guide.length());
        for (int i = 0; i < guide.length(); i++) {
            // Every row whose ProgramId matches is clicked. The loop does not stop at the first
            // match.
            if (guide.getJSONObject(i).getString("ProgramId").equals(programme.getString("ProgramId"))) {
                MainScreen.rowAt(programmes, i).performClick();
            }
        }
        ProgramFragment detail = screen.waitForContent(ProgramFragment.class);
        // The detail is ready only once its title shows the chosen programme; returning earlier
        // would let callers read fields from before the load.
        screen.waitFor(() -> programme.optString("Title").equals(text(detail.getView(), R.id.text_view_program_title)));
        return detail;
    }

    static String text(View view, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
