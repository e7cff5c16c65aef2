package tr.ixvoza.app.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.infos.SubscriberReminderInfo;

/** T20: a reminder schedules its alarms; the alarm posts the notification that opens the player. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    @Test
    public void alarmPostsReminderThatOpensPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3 * 3600 * 1000L));
        SubscriberReminderInfo reminder = new Gson().fromJson("{\"ChannelId\":\"7\",\"ChannelTitle\":\"Kanal 7\",\"ProgramTitle\":\"Akşam Haberleri\","
                + "\"StartDate\":\"" + start + "\",\"ChannelInfo\":{\"ChId\":7,\"ChName\":\"Kanal 7\"}}", SubscriberReminderInfo.class);

        AppHelper.scheduleReminder(app, reminder);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());

        // the alarm an hour before the start fires
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        first.operation.send();
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Kanal 7", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kanal 7 - Akşam Haberleri 1 saat sonra başlıyor.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(nm.getNotificationChannel("tr.ixvoza.appNOTIFICATION_ID") != null);

        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("tr.ixvoza.appIS_NOTIFICATION", false));
    }

    @Test
    public void alarmTimesAlreadyPastAreSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60 * 1000L));
        SubscriberReminderInfo reminder = new Gson().fromJson("{\"ChannelId\":\"7\",\"ChannelTitle\":\"Kanal 7\",\"ProgramTitle\":\"Haberler\","
                + "\"StartDate\":\"" + start + "\",\"ChannelInfo\":{\"ChId\":7}}", SubscriberReminderInfo.class);

        AppHelper.scheduleReminder(app, reminder);

        // an hour before is already past: only 15 minutes before and the start remain
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
