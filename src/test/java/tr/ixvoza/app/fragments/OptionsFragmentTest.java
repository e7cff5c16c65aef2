/*
 * Tests the options screen reached from the drawer. Each test opens it through openOptions, which
 * waits until the email field shows the account's stored address, then edits the email, flips the
 * SMS switch or picks a language. It checks the alert dialog, what the server kept, and the
 * activities started. Every popup is closed through close, which taps its done button and settles,
 * before the next action. The static import of MainScreen.* lets start, waitFor, settle,
 * waitForPopup, popupMessage and nextStarted be called without a prefix.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.DeviceManagementActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.SplashActivity;

/**
 * T30: the options screen from the left menu. 905321111111 is registered with
 * ayse@example.com and receives SMS information.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /**
     * Waiting on the email text means the profile answer has arrived, so the switch and the field
     * below hold loaded values rather than defaults. Either address is accepted because the second
     * call in the first test finds the address it saved.
     */
    private View openOptions(MainScreen app) {
        app.menu("Seçenekler");
        OptionsFragment options = app.waitForContent(OptionsFragment.class);
        View screen = options.getView();
        waitFor(() -> "ayse@example.com".equals(email(screen).getText().toString())
                || "ayse.yeni@example.com".equals(email(screen).getText().toString()));
        return screen;
    }

    private static EditText email(View screen) {
        return screen.findViewById(R.id.edit_text_options_email);
    }

    /**
     * Validation and the request happen on the save click, so the field must hold the new text
     * before the tap.
     */
    private static void saveEmail(View screen, String address) {
        email(screen).setText(address);
        screen.findViewById(R.id.button_options_email_save).performClick();
    }

    /**
     * The popup's done button dismisses it, and settle lets that finish before the next step.
     */
    private static void close(Dialog popup) {
        popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        settle();
    }

    @Test
    public void theEmailAndSmsChoiceAreSavedAndDevicesOpen() throws Exception {
        MainScreen app = start("905321111111");
        MainActivity main = app.main;
        View screen = openOptions(app);
        SwitchCompat sms = screen.findViewById(R.id.switch_compat_options_sms);
        // The account starts with SMS information on, so the click below turns it off.
        assertTrue(sms.isChecked());

        saveEmail(screen, "ayse.yeni@example.com");
        Dialog saved = waitForPopup();
        assertEquals(main.getString(R.string.options_email_update_success_alert), popupMessage());
        close(saved);

        // The click happens while the switch is pressed, the way a finger tap leaves it, and the
        // pressed state is reset afterwards.
        sms.setPressed(true);
        sms.performClick();
        sms.setPressed(false);
        Dialog smsSaved = waitForPopup();
        assertEquals(main.getString(R.string.options_sms_update_success_alert), popupMessage());
        close(smsSaved);

        // the server kept both: the screen shows them again when opened anew
        main.onBackPressed();
        settle();
        View again = openOptions(app);
        assertEquals("ayse.yeni@example.com", email(again).getText().toString());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_compat_options_sms)).isChecked());

        again.findViewById(R.id.device_management_text_view).performClick();
        Intent devices = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceManagementActivity.class.getName(), devices.getComponent().getClassName());
        // The device management screen is started with inApp set to true. The extra is read with a
        // default of false, so a missing extra fails the check.
        assertTrue(devices.getBooleanExtra("inApp", false));
    }

    @Test
    public void anInvalidOrUnchangedEmailIsNotSent() throws Exception {
        MainScreen app = start("905321111111");
        MainActivity main = app.main;
        View screen = openOptions(app);

        // An address with nothing after @ gets the validity alert.
        saveEmail(screen, "ayse@");
        Dialog invalid = waitForPopup();
        assertEquals(main.getString(R.string.options_email_valid_alert), popupMessage());
        close(invalid);

        // Saving the address the account already has gets the failure alert rather than the
        // success one.
        saveEmail(screen, "ayse@example.com");
        Dialog unchanged = waitForPopup();
        assertEquals(main.getString(R.string.options_email_update_failure_alert), popupMessage());
        close(unchanged);
    }

    @Test
    public void switchingToEnglishRestartsTheAppWithoutTheProfileChoice() throws Exception {
        MainScreen app = start("905321111111");
        MainActivity main = app.main;
        View screen = openOptions(app);
        // settle lets the screen finish loading before the language button is tapped.
        settle();

        // The English button stores "en" under "language" in the preferences named after the
        // package. It finishes MainActivity and starts the splash screen with the skip-profile
        // extra set.
        screen.findViewById(R.id.button_options_language_english).performClick();
        assertEquals("en", main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getString("language", null));
        assertTrue(main.isFinishing());
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("tr.ixvoza.appSKIP_PROFILE_SELECTION", false));

        // A splash screen given that restart intent goes straight on to MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
