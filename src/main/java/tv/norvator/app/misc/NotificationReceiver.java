/*
 * Turns a reminder broadcast into a system notification. It copies the channel name and start time
 * into an intent for LogonActivity, wraps that in a pending intent, and posts a notification
 * titled with the program name. The incoming action is both the pending intent's distinguishing
 * action and the notification tag. Reminders for different programs therefore coexist, while a
 * second one for the same program replaces the first.
 */
package tv.norvator.app.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.LogonActivity;

/**
 * Target of the reminder alarms set by ReminderManager: shows a notification for the program,
 * which opens the app on that program (LogonActivity reads "notification", "channelName" and
 * "programStartTime").
 */
public class NotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		String channelName = intent.getStringExtra("channelName");
		// 0 when the alarm carried no start time; it is passed on unchanged.
		long startTime = intent.getLongExtra("programStartTime", 0);
		String programName = intent.getStringExtra("programName");

		Intent activityIntent = new Intent(context, LogonActivity.class);
		activityIntent.putExtra("notification", true);
		activityIntent.putExtra("channelName", channelName);
		activityIntent.putExtra("programStartTime", startTime);
		// A pending intent started from a notification runs outside any activity task, so it needs
		// a new task.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action is unique per program, so each reminder keeps its own pending intent.
		activityIntent.setAction(intent.getAction());
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
		// action. FLAG_IMMUTABLE is required for pending intents from API 31 on.
		PendingIntent startIntent = PendingIntent.getActivity(context, 0, activityIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26 on. Creating one again with the same id only
		// updates its name, so it is done on every reminder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.dash_reminders),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// setAutoCancel removes the notification when tapped; DEFAULT_ALL uses the default sound,
		// vibration and lights.
		Notification n = builder.setSmallIcon(R.drawable.home_icon)
				.setContentTitle(programName)
				.setContentText(channelName)
				.setWhen(startTime)
				.setContentIntent(startIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		// The id is always 0, so the tag alone tells reminders apart.
		nm.notify(intent.getAction(), 0, n);
	}
}
