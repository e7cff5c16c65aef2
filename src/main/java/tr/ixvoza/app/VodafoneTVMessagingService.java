/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications, but only while no user
 * is logged in. onMessageReceived takes the text from the data payload's "message" entry, stripped
 * of HTML, or else from the notification body, and showNotification builds a notification whose
 * tap reopens SplashActivity with that text in the "notification" extra.
 */
package tr.ixvoza.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.AppSession;

public class VodafoneTVMessagingService extends FirebaseMessagingService {


    private void showNotification(String messageBody)
    {
        if(AppSession.getInstance().loggedIn)
        {
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("notification", messageBody);
        // With CLEAR_TOP and SINGLE_TOP, an existing SplashActivity keeps its instance: activities
        // above it close and it receives the intent through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.icon_app);
        notificationBuilder.setContentTitle("Sample Stream");
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        // Collapsed, the notification shows one line of content text; expanded, BigTextStyle shows
        // the whole message.
        NotificationCompat.BigTextStyle speech = new NotificationCompat.BigTextStyle();
        speech.bigText(messageBody);
        notificationBuilder.setStyle(speech);
        notificationBuilder.setContentIntent(pendingIntent);

        Date currentTime = new Date();
        // The notification id is an int, so the current time in seconds
        // is reduced modulo the maximum int value
        int messageId = (int) ((currentTime.getTime() / 1000L) % Integer.MAX_VALUE);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Two messages in the same second get the same id, so the later one replaces the earlier
        // instead of adding a second entry.
        notificationManager.notify(messageId, notificationBuilder.build());
    }

    /**
     * When getData() has entries, only its "message" value is shown, decoded from HTML to plain
     * text. Without a "message" nothing is shown. The notification body is used only when getData()
     * is empty.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Map<String, String> params = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();


        if (remoteMessage.getData().size() > 0) {
            params.get("count");
            String messageBody = params.get("message");

            if (messageBody != null) {
                // The two-argument overload exists from API 24; flag 0 gives the legacy parsing
                // mode, matching the one-argument form used below. For example "<b>Hi</b> &amp;
                // bye" becomes "Hi & bye".
                if (Build.VERSION.SDK_INT >= 24) {
                    messageBody = Html.fromHtml(messageBody, 0).toString();
                } else {
                    messageBody = Html.fromHtml(messageBody).toString();
                }

                showNotification(messageBody);
            }
        } else {

            // Data-only messages carry no notification, so this check avoids a null dereference;
            // with no data and no notification nothing is shown.
            if (remoteMessage.getNotification() != null) {
                String messageBody = notification.getBody();
                showNotification(messageBody);
            }
        }
    }
}
