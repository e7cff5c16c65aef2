/*
 * Tests the forgotten-password and password-change screens against the stub server, which records
 * every SMS it is asked to send and returns it through the control path. forgotPassword walks from
 * the login form to the OTP screen and submits a number. For some numbers the new password is sent
 * straight away; for others a one-time code is asked first, and a wrong code must be rejected
 * before the right one goes through. The password-change test rejects two different passwords,
 * accepts two equal ones, and then proves the change by signing in with the new password.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.activities.AccountScreens.dismissPopup;
import static tr.ixvoza.app.activities.AccountScreens.nextScreen;
import static tr.ixvoza.app.activities.AccountScreens.open;
import static tr.ixvoza.app.activities.AccountScreens.settle;
import static tr.ixvoza.app.activities.AccountScreens.smsCode;
import static tr.ixvoza.app.activities.AccountScreens.tap;
import static tr.ixvoza.app.activities.AccountScreens.type;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.ixvoza.app.R;

/** T5 forgotten password (from the login form, with the operator's one-time code when it asks for one), T6 password change. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    @Before
    public void setUp() throws Exception {
        AccountScreens.freshStart();
    }

    /**
     * Returns right after submitting, without waiting for the answer, so callers choose whether to
     * wait for a popup or for the code-entry layout.
     */
    private static OTPActivity forgotPassword(String msisdn) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.button_login_password);
        Intent next = nextScreen(login);
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        OTPActivity otp = open(OTPActivity.class, next);
        type(otp, R.id.edit_text_otp_phone, msisdn);
        tap(otp, R.id.button_otp);
        return otp;
    }

    @Test
    public void forgottenPasswordIsSentBySms() throws Exception {
        forgotPassword("905322222222");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_sent_alert), dismissPopup());
        // The SMS the server recorded for this number carries the new password after the prefix
        // "Yeni şifreniz: ".
        assertTrue(AccountScreens.control("_test/sms?Msisdn=905322222222").getString("Text").startsWith("Yeni şifreniz: "));
    }

    @Test
    public void oneTimeCodeIsAskedBeforeTheNewPasswordIsSent() throws Exception {
        OTPActivity otp = forgotPassword("905321111111");
        settle(500);
        // For this number the submit shows the code-entry layout, whose message begins with the
        // number and a space, instead of sending the password at once.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.relative_layout_otp_verification).getVisibility());
        assertTrue(((TextView) otp.findViewById(R.id.text_view_otp_message)).getText().toString().startsWith("905321111111 "));
        String code = smsCode("905321111111");

        // Picks a code certain to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000". No tap follows, so entering the code alone starts the check.
        type(otp, R.id.otp_view, code.equals("000000") ? "111111" : "000000");
        assertEquals(otp.getString(R.string.password_otp_invalid_alert), dismissPopup());

        type(otp, R.id.otp_view, code);
        assertEquals(otp.getString(R.string.password_sent_alert), dismissPopup());
        // After the code is accepted and the password sent, the screen finishes.
        assertTrue(otp.isFinishing());
    }

    @Test
    public void passwordChangeNeedsTheSmsCodeAndTwoEqualPasswords() throws Exception {
        // The number reaches the screen only through the MSISDN extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("tr.ixvoza.appMSISDN", "905322222222");
        PasswordActivity password = open(PasswordActivity.class, intent);
        settle(500);
        // The code is read after settle, so a code sent when the screen opened has already reached
        // the server.
        type(password, R.id.edit_text_password_activation, smsCode("905322222222"));
        type(password, R.id.edit_text_password_password, "yeni2024");
        // The two passwords differ only in their last digit, which is enough to get the mismatch
        // alert.
        type(password, R.id.edit_text_password_re_password, "yeni2025");
        tap(password, R.id.button_password_done);
        assertEquals(password.getString(R.string.password_password_match_alert), dismissPopup());

        type(password, R.id.edit_text_password_re_password, "yeni2024");
        tap(password, R.id.button_password_done);
        assertEquals(password.getString(R.string.password_update_success_alert), dismissPopup());

        // A new login with the changed password reaching MainActivity shows the server stored the
        // change, not just that the screen said so.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_login_phone, "905322222222");
        type(login, R.id.edit_text_login_password, "yeni2024");
        tap(login, R.id.button_login);
        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
