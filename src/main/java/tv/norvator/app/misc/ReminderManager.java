package tv.norvator.app.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import tv.norvator.app.data.EpgDataAccess;

public class ReminderManager {

    // time in milliseconds before program start at which the reminder fires
    public static final long REMINDER_OFFSET = 0L;

    /**
     * Schedules (set true) or cancels (set false) the reminder broadcast for one program.
     * Cancelling only matches a call made with the same locId.
     */
    public static final void setLocalAlarm(Context ctx, String channelName, long startTime, String locId, String programTitle, boolean set) {
        // set alarm to receive reminders when app is closed
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ctx, NotificationReceiver.class);
        intent.putExtra("channelName", channelName);
        intent.putExtra("programStartTime", startTime);
        // The action carries locId so that PendingIntents for different programs don't match each
        // other; intent extras are ignored in that matching.
        intent.setAction("programName_" + locId);
        intent.putExtra("programName", programTitle);

        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        if (set) {
            // RTC_WAKEUP wakes the device at wall-clock time; with REMINDER_OFFSET at 0 the alarm
            // fires exactly at startTime.
            am.set(AlarmManager.RTC_WAKEUP, startTime - REMINDER_OFFSET, pi);
        } else {
            am.cancel(pi);
        }
    }

    /**
     * Cancels the alarm of every reminder stored, each by its own program's action.
     */
    public static final void removeAllLocalAlarms(Context ctx) {
        Cursor c = ctx.getContentResolver().query(EpgDataAccess.CONTENT_REMINDERS_LOCAL_URI, null, null, null, null);
        while (c.moveToNext()) {
            setLocalAlarm(ctx, c.getString(c.getColumnIndex("channelName")), c.getLong(c.getColumnIndex("startTime")),
                    c.getString(c.getColumnIndex("locId")), c.getString(c.getColumnIndex("title")), false);
        }
        c.close();
    }

    /**
     * True if the reminders table holds at least one row for this program (its name is the program's locId).
     */
    public static boolean hasReminder(Context ctx, String locId) {
        boolean has = false;
        Cursor c = ctx.getContentResolver().query(EpgDataAccess.CONTENT_REMINDERS_URI, new String[] { "lookupId" }, "name = ?", new String[] { locId }, null);
        has = c.getCount() > 0;
        c.close();
        return has;
    }

}
