/*
 * Posts a prebuilt notification when its broadcast arrives, reading the Notification and its id
 * from the intent extras under the public key constants. On API 26 and later it first makes sure
 * the channel exists, creating it with high importance and vibration if it is absent. Any failure
 * is caught and passed to the crash handler instead of propagating.
 */
package tr.ixvoza.app.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys that senders must use when putting the notification and its id into the intent.
     */
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";
    public static String liveChannelIdKey = "notification-live-channel-id";

    @Override
    public void onReceive(Context context, Intent intent) {


        AppLogger.verbose("Alex", "Received Alarm");
        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(notificationKey);
            // Without an id extra the id defaults to 1, so posts that omit it replace one another.
            int id = intent.getIntExtra(notificationIdKey, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                CharSequence name = "Reminders";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // The lookup keeps repeated alarms from recreating the channel, so these settings
                // are applied only on first creation.
                if(notificationManager.getNotificationChannel("tr.ixvoza.appNOTIFICATION_ID") == null) {
                    NotificationChannel channel = new NotificationChannel("tr.ixvoza.appNOTIFICATION_ID", name, importance);
                    channel.enableVibration(true);
                    channel.setShowBadge(false);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
            }

            notificationManager.notify(id, notification);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }
}
