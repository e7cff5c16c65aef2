package app.norvator.tv.online.ds.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.receivers.NotificationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Can update the reminders set for the user
 */
public class ReminderManager {
	/**
	 * Offset time from which the alert for a given location/channel should be
	 * set. Currently the time is set at the time when the program starts.
	 */
	public static final long REMINDER_OFFSET = 0;

    /**
     * Sets a local alarm.
     *
     * @param ctx
     * @param reminders
     */
    public static final void setLocalAlarm(final Context ctx,
	                                       final ArrayList<Reminder> reminders) {
		// A null context returns without setting anything.
		if (ctx == null) {
			return;
		}
		
		// The loop reads programs from the reminders passed in, not from result. Reminders without
		// a program get no alarm.
		EpgAqDataAccess.getProgram(ctx, reminders, new AQueryOnCompleteListener<Reminder>() {

			@Override
			public void onCompleted(List<Reminder> result) {
                int requestCode = 0;
                for (Reminder r : reminders) {
                    if (r.getProgram() != null) {
                        AlarmManager am = (AlarmManager) ctx
                                .getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(ctx, NotificationReceiver.class);
                        i.setPackage(ctx.getPackageName());
                        i.putExtra("channelName", r.getChannelName());
                        i.putExtra("programStartTime", r.getProgram()
                                .getStartTime());
                        i.putExtra("programName", r.getProgram().getTitle());

                        // Request codes counting up from 0 and the same target, package and action
                        // are what removeAllLocalAlarms matches. Extras do not take part in that match.
                        PendingIntent pi = PendingIntent.getBroadcast(ctx, requestCode++, i,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device. With
                        // REMINDER_OFFSET 0 it fires at programme start. On newer platforms set()
                        // may fire inexactly.
                        am.set(AlarmManager.RTC_WAKEUP,
                                r.getProgram().getStartTime() - REMINDER_OFFSET,
                                pi);
                    }
                }
			}

			@Override
			public void onCompleted(Object result) {

			}
		});

	}

	/**
	 * Deletes all the locale stored alarms.
	 */
    public static final void removeAllLocalAlarms(Context ctx) {
		if (ctx == null) {
			return;
		}
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// Must match the intent built in setLocalAlarm, otherwise cancel finds nothing.
		Intent i = new Intent(ctx, NotificationReceiver.class);
		i.setPackage(ctx.getPackageName());
		int requestCode = 0;
		PendingIntent pi;
		while ((pi = PendingIntent.getBroadcast(ctx, requestCode++, i,
				PendingIntent.FLAG_NO_CREATE)) != null) {
			am.cancel(pi);
			pi.cancel();
		}
	}

	/**
	 * Updates the program reminder.
	 * 
	 * @param ctx
	 *            The application context
	 * @param r
	 *            The reminder
	 */
    public static void setReminder(Context ctx, Reminder r) {
		if (ctx == null) {
			return;
		}
		// When refused, the reminder is left unchanged and the logon UI may open.
		if(!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetReminder)) {
			return;
		}
		EpgAqDataAccess.modifyReminder(ctx, r);
	}

	/**
	 * Updates all reminders
	 * 
	 * @param ctx
	 *            The application context
	 * @param reminders
	 */
    public static void updateReminders(Context ctx,
	                                   ArrayList<Reminder> reminders) {
		if (ctx == null) {
			return;
		}
		// Cancels before setting so stale alarms do not survive. setLocalAlarm is asynchronous, so
		// the new alarms appear later.
		removeAllLocalAlarms(ctx);
		setLocalAlarm(ctx, reminders);
	}

	/**
	 * Removes the reminder by id from the backend
	 * 
	 * @param ctx
	 *            The application context
	 * @param mId
	 */
	public static void deleteReminder(Context ctx, String mId) {
		if (ctx == null) {
			return;
		}
		// Same permission as setting, so a user who is not paired cannot delete either.
		if(!PermissionManager.isAllowed(ctx, PermissionManager.Action.SetReminder)) {
			return;
		}
		EpgAqDataAccess.deleteReminder(ctx, mId);
	}
}
