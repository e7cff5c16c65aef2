/*
 * Drives the reminders screen end to end against the server behind MainScreen's api calls. A
 * reminder is first added through the API for an upcoming programme, so the list holds exactly one
 * row when it opens. The test then checks the row, the three alarms, the notification the first
 * alarm posts, a tap, a long-press removal and the add button, in that order. The order matters:
 * the alarm checks must come before the removal, because the removal is expected to clear every
 * alarm. The after-hook closes the screen after each test.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.infos.ChannelInfo;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * JUnit runs this after every test, even one whose assertion failed, so MainScreen.finish() is
     * always reached.
     */
    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /**
     * T20: the reminders list plays a reminder's channel and removes one after the question; its alarms post
     * "1 saat sonra / 15 dakika sonra / başlıyor" notifications that open the player; "add" opens the guide.
     */
    @Test
    public void remindersListAlarmsAndRemoval() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        // The programme fetched here supplies both the ProgramId for the reminder and the Title
        // that the row and the notification text are compared with.
        JSONObject coming = ProgramGuideTest.programme(screen, 1, +1);
        // The reminder is added through the API rather than through the guide, so the list opens
        // with one known entry.
        screen.api("Reminder/Add", new JSONObject().put("ProgramId", coming.getString("ProgramId")));

        screen.menu("Hatırlatıcılarım");
        RemindersFragment reminders = screen.waitForContent(RemindersFragment.class);
        RecyclerView list = reminders.getView().findViewById(R.id.recycler_view_reminders);
        // The adapter is null until the list is set up and then fills later, so the wait checks
        // both before the exact count.
        screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(coming.getString("Title"), ProgramGuideTest.text(MainScreen.rowAt(list, 0), R.id.text_view_vodafone_tv_program_title));
        assertEquals("Dora TV", ProgramGuideTest.text(MainScreen.rowAt(list, 0), R.id.text_view_vodafone_tv_channel_name));

        // the alarms 1 hour and 15 minutes before and at the start; the first one posts its notification
        AlarmManager alarmManager = (AlarmManager) screen.main.getSystemService(Context.ALARM_SERVICE);
        // Robolectric's shadow only records the alarms that were set and never fires them, so the
        // test fires one itself.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Shadows.shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(3, alarms.size());
        // Sending the alarm's PendingIntent delivers its broadcast the way the alarm firing would.
        // Only the first recorded alarm is sent, so only one notification is expected.
        alarms.get(0).operation.send();
        MainScreen.waitFor(() -> true);
        NotificationManager notifications = (NotificationManager) screen.main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Only the prefix (channel, title and a space) and the ending "başlıyor." are checked, so
        // any timing phrase in between passes.
        assertTrue(text, text.startsWith("Dora TV - " + coming.getString("Title") + " ") && text.endsWith("başlıyor."));
        // getSavedIntent reads the Intent held by the notification's content PendingIntent without
        // sending it.
        Intent tap = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(VideoPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // The extra keys are the package name joined directly to the key, with no separator. They
        // must be spelled exactly like this to match.
        assertTrue(tap.getBooleanExtra("tr.ixvoza.appIS_NOTIFICATION", false));
        assertEquals(1, ((ChannelInfo) Parcels.unwrap(tap.getParcelableExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelId());

        // a tap plays the channel
        MainScreen.rowAt(list, 0).performClick();
        // The click only records the activity start; the intent is inspected and the player never
        // runs.
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        // a long press asks, Yes removes it on the server and its alarms
        MainScreen.rowAt(list, 0).performLongClick();
        MainScreen.waitFor(() -> true);
        assertEquals(screen.main.getString(R.string.program_reminder_removal_alert), MainScreen.popupMessage());
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_yes);
        // The empty holder becoming visible marks the moment the removal has reached the list.
        // Only after that are the popup, the server list and the alarms checked.
        MainScreen.waitFor(() -> reminders.getView().findViewById(R.id.relative_layout_reminders_empty_holder).getVisibility() == View.VISIBLE);
        assertEquals(screen.main.getString(R.string.program_reminder_removal_success_alert), MainScreen.popupMessage());
        assertEquals(0, screen.api("Reminder/List", new JSONObject()).getJSONObject("Data").getJSONArray("SubscriberReminders").length());
        // Zero scheduled alarms shows that the removal cancelled all three alarms, not just one.
        assertEquals(0, Shadows.shadowOf(alarmManager).getScheduledAlarms().size());
        // The success popup is closed first, so the add button below is clicked on the screen
        // rather than behind a dialog.
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_done);

        // "add" leads to the programme guide of the first channel
        reminders.getView().findViewById(R.id.button_reminders_add_reminder).performClick();
        ProgramFlowFragment flow = screen.waitForContent(ProgramFlowFragment.class);
        assertEquals(1, ((ChannelInfo) Parcels.unwrap(flow.getArguments().getParcelable("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelId());
    }
}
