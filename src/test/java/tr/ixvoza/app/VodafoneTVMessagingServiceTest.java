/*
 * Drives the push-message service under Robolectric by creating it with setupService and calling
 * onMessageReceived directly with a RemoteMessage built through the Firebase builder. The tests
 * then read back what the shadow NotificationManager recorded. One case checks that a data payload
 * with a "message" key becomes a notification with the markup removed from its text, and that its
 * content intent opens SplashActivity with the same text. The other checks that nothing is posted
 * while AppSession marks the user as logged in. AppSession is a process-wide singleton, so it is
 * reset after every test.
 */
package tr.ixvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.AppSession;

/** T35: a push message handed to the FCM service as the library hands it (onMessageReceived). */
@RunWith(RobolectricTestRunner.class)
public class VodafoneTVMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this reset, the loggedIn flag set in pushWhileLoggedInIsNotShown would stay on
        // the singleton and hold back the notification in whichever test runs next.
        AppSession.reset();
    }

    /**
     * The Robolectric shadow of the application's NotificationManager records every posted
     * notification, so the tests can count and inspect them without a device.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void deliver(RemoteMessage message) {
        // setupService runs the service's create step first, so onMessageReceived finds the
        // service in the state it would have after the system started it.
        VodafoneTVMessagingService service = Robolectric.setupService(VodafoneTVMessagingService.class);
        service.onMessageReceived(message);
    }

    @Test
    public void pushShowsNotificationThatOpensSplash() throws Exception {
        deliver(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("message", "<b>Yeni</b> bölüm yayında").addData("count", "1").build());

        // Exactly one notification must be posted for one message; the input "<b>Yeni</b> bölüm
        // yayında" must come out as "Yeni bölüm yayında", with the tags removed and the words
        // kept.
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Sample Stream", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Yeni bölüm yayında", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Under Robolectric, sending the PendingIntent does not launch anything; the start is
        // recorded on the application shadow, and getNextStartedActivity returns it.
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The cleaned text, not the raw HTML, travels to SplashActivity under the "notification"
        // extra.
        assertEquals("Yeni bölüm yayında", started.getStringExtra("notification"));
    }

    @Test
    public void pushWhileLoggedInIsNotShown() {
        // The flag is set on the singleton before delivery, and tearDown clears it again.
        AppSession.getInstance().loggedIn = true;

        deliver(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("message", "Yeni bölüm").build());

        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
