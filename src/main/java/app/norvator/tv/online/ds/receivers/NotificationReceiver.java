/*
 * Turns a reminder alarm broadcast into a notification the user can tap. It reads the channel,
 * programme name and start time extras, builds a pending intent back to LogonActivity, and posts
 * the notification under an id derived from the channel and start time.
 */
package app.norvator.tv.online.ds.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.LogonActivity;

/**
 * Target of the reminder alarms set by ReminderManager.setLocalAlarm: at the programme start it
 * shows a notification; tapping it opens the app on that channel (OpenStartViewUtil reads the
 * "notification", "channelName" and "programStartTime" extras).
 */
public class NotificationReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		String channelName = intent.getStringExtra("channelName");
		String programName = intent.getStringExtra("programName");
		long programStartTime = intent.getLongExtra("programStartTime", 0);

		Intent open = new Intent(context, LogonActivity.class);
		// NEW_TASK is required when starting an activity from a receiver context; CLEAR_TOP reuses
		// an open LogonActivity, clearing the activities above it.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		open.putExtra("notification", true);
		open.putExtra("channelName", channelName);
		open.putExtra("programStartTime", programStartTime);
		// The same channel and start give the same id, so a repeated alarm replaces its
		// notification and pending intent instead of adding another; a null name still works,
		// joined as "null".
		int id = (channelName + programStartTime).hashCode();
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26; creating a channel that already exists changes nothing.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(programName)
				.setContentText(channelName)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
