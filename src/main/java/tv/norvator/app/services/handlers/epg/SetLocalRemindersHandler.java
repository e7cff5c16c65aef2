package tv.norvator.app.services.handlers.epg;

import android.content.Context;
import android.database.Cursor;

import tv.norvator.app.data.EpgDataAccess;
import tv.norvator.app.misc.ReminderManager;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Handler for setting the local alarms <br/>
 *
 */
public class SetLocalRemindersHandler extends DataDownloaderHandler {

    public SetLocalRemindersHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        setLocalReminders();
    }

    /**
     * Sets local alarms for server reminders. All local alarms are removed before setting the alarms
     */
    private void setLocalReminders() {

        // The stored reminders' alarms are cleared first, then set again. A reminder no longer
        // stored lost its alarm when its row was deleted.
        ReminderManager.removeAllLocalAlarms(mCtx);
        Cursor c = mCtx
                .getContentResolver()
                .query(EpgDataAccess.CONTENT_REMINDERS_LOCAL_URI, null, null,
                        null, null);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            long startTime = c.getLong(c.getColumnIndex("startTime"));
            // Only programs starting after now get an alarm. Past start times are skipped.
            if (startTime > System.currentTimeMillis()) {
                ReminderManager
                        .setLocalAlarm(
                                mCtx,
                                c.getString(c.getColumnIndex("channelName")),
                                startTime,
                                c.getString(c.getColumnIndex("locId")),
                                c.getString(c.getColumnIndex("title")),
                                true);
            }
        }
        c.close();
    }
}
