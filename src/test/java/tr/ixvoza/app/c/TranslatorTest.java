/*
 * Sets the language pref to en and runs SplashActivity until it starts the login screen, which
 * lets the start load the server's translations. It then checks that those translations reached
 * both a popup button's layout text and Translator.translate.
 */
package tr.ixvoza.app.c;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.SplashActivity;

/** T34: the translations the start loads from the server replace the texts marked for translation. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @After
    public void tearDown() {
        // LocalizationHolder is reached through getInstance and outlives this test, so its
        // translations are cleared to keep them from reaching later tests.
        LocalizationHolder.getInstance().setLocalizations(null);
    }

    @Test
    public void serverTranslationsAreAppliedToTexts() throws Exception {
        StubServer.startOnce();
        Context app = RuntimeEnvironment.getApplication();
        // the language the settings store
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("language", "en").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls the same way as the splash test: 100 ms of looper time and 20 ms of real sleep per
        // round, for up to 200 rounds, so the translation and routing requests can answer.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // the form's own check opens the popup; its button is laid out as "Tamam", marked for translation
        login.findViewById(R.id.button_login).performClick();
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The expected English text shows the translation was applied to the inflated popup view,
        // not only through translate().
        assertEquals("OK", ((TextView) popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done)).getText().toString());
        // Checks a translation the popup does not use, read directly from what the start loaded.
        assertEquals("Watch Now", Translator.translate("Hemen İzle"));
    }
}
