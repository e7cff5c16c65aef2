/*
 * Schedules a reminder whose program starts 30 minutes from now, then counts the alarms
 * AlarmManager holds to check that past alarm times are dropped.
 */
package tr.ixvoza.app.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.ixvoza.app.infos.SubscriberReminderInfo;

/** T20: a reminder's alarms are set 1 hour and 15 minutes before and at the start; times already past are skipped. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {

    @Test
    public void alarmTimesAlreadyPastAreSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // Worked case: start = now + 30 min. The one-hour alarm would fall at now − 30 min and is
        // past. The 15-minute alarm at now + 15 min and the start alarm remain, giving 2. The
        // minute-level format drops seconds, which moves the start up to a minute earlier, and
        // both remaining alarms still lie ahead.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60 * 1000L));
        SubscriberReminderInfo reminder = new Gson().fromJson("{\"ChannelId\":\"7\",\"ChannelTitle\":\"Kanal 7\",\"ProgramTitle\":\"Haberler\","
                + "\"StartDate\":\"" + start + "\",\"ChannelInfo\":{\"ChId\":7}}", SubscriberReminderInfo.class);

        AppHelper.scheduleReminder(app, reminder);

        // an hour before is already past: only 15 minutes before and the start remain
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
