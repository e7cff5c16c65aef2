/*
 * Checks that a c2dm RECEIVE broadcast sent to the application makes the declared receiver start
 * GCMIntentService, which must pass the message on as one local broadcast with its extras. The
 * test registers a LocalBroadcastManager receiver and sends the broadcast. It then takes
 * GCMIntentService from the started services, builds and starts it through Robolectric, and polls
 * until the local broadcast arrives.
 */
package tr.ixvoza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** T35 (legacy GCM): a c2dm message reaches the legacy part as the local broadcast it listens for. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Test
    public void gcmMessageIsPassedOnAsLocalBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("tv.norvator.app.GCM_MSG_RECEIVE"));

        // the platform's c2dm broadcast reaches the GCM receiver declared in the manifest
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("tr.ixvoza.app")
                .putExtra("s", "Norvator").putExtra("m", "7").putExtra("msg", "Yeni mesaj").putExtra("id", "1001"));
        ShadowLooper.idleMainLooper();
        Intent serviceIntent;
        // Started services are taken one by one until one targets GCMIntentService; any other
        // services are skipped.
        do {
            serviceIntent = shadowOf(app).getNextStartedService();
        } while (serviceIntent.getComponent() == null || !serviceIntent.getComponent().getClassName().equals(GCMIntentService.class.getName()));

        // startCommand hands the intent over as a real start would. The loop below then gives the
        // worker thread up to 100 × 20 ms = 2 s.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, serviceIntent).create().startCommand(0, 1).get();
        // IntentService handles the intent on its own worker thread
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            // LocalBroadcastManager delivers on the main thread, so the main looper is idled on
            // every pass.
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, received.size());
        assertEquals("Yeni mesaj", received.get(0).getStringExtra("msg"));
        assertEquals("Norvator", received.get(0).getStringExtra("s"));
        // onDestroy ends the service after the checks.
        service.onDestroy();
    }
}
