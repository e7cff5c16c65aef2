/*
 * Starts the stub server, builds SplashActivity with no stored session, and checks three things:
 * the start routes to LoginActivity, the splash finishes, and the login form shows its phone
 * field, password field and login button.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutStoredSessionTheStartEndsOnTheLoginForm() throws Exception {
        StubServer.startOnce();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = null;
        // Polls for up to 200 rounds. Each round runs 100 ms of main-looper time so that posted
        // callbacks fire, then sleeps 20 ms of real time so that request threads can answer. The
        // loop ends at the first started intent, and next stays null if none comes.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.edit_text_login_phone).isShown());
        assertTrue(login.findViewById(R.id.edit_text_login_password).isShown());
        assertTrue(login.findViewById(R.id.button_login).isShown());
    }
}
