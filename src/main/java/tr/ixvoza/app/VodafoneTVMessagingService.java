package tr.ixvoza.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.k;
import androidx.core.app.n;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.q;

import java.util.Date;
import java.util.Map;

import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.AppSession;

public class VodafoneTVMessagingService extends FirebaseMessagingService {


    /**
     * No notification is shown while logged in. A tap opens SplashActivity with the text in the
     * "notification" extra. CLEAR_TOP with SINGLE_TOP reuses an existing Splash instead of
     * stacking a new one.
     */
    private void showNotification(String messageBody)
    {
        if(AppSession.getInstance().loggedIn)
        {
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("notification", messageBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        k.e_2 notificationBuilder = new k.e_2(this);
        notificationBuilder.F(R.mipmap.icon_app);
        notificationBuilder.q("Sample Stream");
        notificationBuilder.p(messageBody);
        notificationBuilder.k(true);
        notificationBuilder.G(defaultSoundUri);
        k.c_2 speech = new k.c_2();
        speech.l(messageBody);
        notificationBuilder.H(speech);
        notificationBuilder.o(pendingIntent);

        // For example, 1,700,000,000,123 ms becomes 1,700,000,000, which is below 2,147,483,647
        // and unchanged by the modulo. Two messages in the same second get the same id, and the
        // later one replaces the earlier.
        Date currentTime = new Date();
        // The notification id is an int, so the current time in seconds
        // is reduced modulo the maximum int value
        int messageId = (int) ((currentTime.getTime() / 1000L) % Integer.MAX_VALUE);

        n notificationManager = n.d(this);
        notificationManager.f(messageId, notificationBuilder.c());
    }

    /**
     * When q() has entries, only its "message" value is shown, decoded from HTML to plain text.
     * Without a "message" nothing is shown. The text from u() is used only when q() is empty.
     */
    @Override
    public void p(q remoteMessage) {

        super.p(remoteMessage);

        Map<String, String> params = remoteMessage.q();
        q.b_2 notification = remoteMessage.u();


        if (remoteMessage.q().size() > 0) {
            params.get("count");
            String messageBody = params.get("message");

            if (messageBody != null) {
                // The flags overload exists from API 24. Mode 0 keeps the older behaviour for both
                // branches.
                if (Build.VERSION.SDK_INT >= 24) {
                    messageBody = Html.fromHtml(messageBody, 0).toString();
                } else {
                    messageBody = Html.fromHtml(messageBody).toString();
                }

                showNotification(messageBody);
            }
        } else {

            if (remoteMessage.u() != null) {
                String messageBody = notification.a();
                showNotification(messageBody);
            }
        }
    }
}
