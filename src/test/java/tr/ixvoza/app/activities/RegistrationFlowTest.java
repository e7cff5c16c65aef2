/*
 * Tests registration, its SMS confirmation and the user-agreement screens against the stub server.
 * The first test walks the registration form through each alert in turn: no agreement accepted,
 * bad phone length, passwords that differ. It then registers and confirms with the code the server
 * recorded, and checks that a user key was stored. A second test checks the mismatch alert with a
 * valid phone. The last opens both agreement screens and checks their title and the single link in
 * their text.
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

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.ixvoza.app.R;

/** T7 registration, T8 its SMS confirmation, T12 the user agreements (both screens). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    @Before
    public void setUp() throws Exception {
        AccountScreens.freshStart();
    }

    @Test
    public void newSubscriberRegistersAndConfirmsTheSmsCode() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.edit_text_registration_phone, "905327777777");
        type(registration, R.id.edit_text_registration_password, "kayit2024");
        type(registration, R.id.edit_text_registration_re_password, "kayit2024");
        tap(registration, R.id.button_registration_next_step);
        // A valid 12-digit phone with matching passwords is still stopped while the terms switch
        // is off, so the agreement check does not wait for the other fields.
        assertEquals(registration.getString(R.string.registration_user_agreements_alert), dismissPopup());

        ((SwitchCompat) registration.findViewById(R.id.switch_registration_terms_of_use)).setChecked(true);
        // a 10-digit phone: the phone alert with the same passwords, the passwords' alert with different ones
        type(registration, R.id.edit_text_registration_phone, "9053277777");
        tap(registration, R.id.button_registration_next_step);
        assertEquals(registration.getString(R.string.registration_username_password_alert), dismissPopup());
        type(registration, R.id.edit_text_registration_re_password, "kayit2025");
        tap(registration, R.id.button_registration_next_step);
        // With the 10-digit phone still in place, only the changed confirmation turns the phone
        // alert into the mismatch alert, so the mismatch check runs ahead of the phone length
        // check.
        assertEquals(registration.getString(R.string.registration_password_match_alert), dismissPopup());

        type(registration, R.id.edit_text_registration_phone, "905327777777");
        type(registration, R.id.edit_text_registration_re_password, "kayit2024");
        // With all three fields valid and the switch on, the form moves on to confirmation.
        tap(registration, R.id.button_registration_next_step);
        Intent next = nextScreen(registration);
        assertEquals(RegistrationConfirmActivity.class.getName(), next.getComponent().getClassName());

        RegistrationConfirmActivity confirm = open(RegistrationConfirmActivity.class, next);
        type(confirm, R.id.edit_text_registration_confirm_activation, "123");
        tap(confirm, R.id.button_registration_confirm_activation);
        // A 3-character code gets the same alert as an empty one and sends nothing on.
        assertEquals(confirm.getString(R.string.registration_confirm_activation_empty_alert), dismissPopup());

        type(confirm, R.id.edit_text_registration_confirm_activation, smsCode("905327777777"));
        tap(confirm, R.id.button_registration_confirm_activation);
        assertEquals(SubscriptionPackagesActivity.class.getName(), nextScreen(confirm).getComponent().getClassName());
        // The stored USER_KEY shows that confirming a new registration also signs the subscriber
        // in.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE)
                .getString("tr.ixvoza.appUSER_KEY", "").length() > 0);
    }

    @Test
    public void differentPasswordsWithAValidPhoneShowTheMismatchAlert() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((SwitchCompat) registration.findViewById(R.id.switch_registration_terms_of_use)).setChecked(true);
        type(registration, R.id.edit_text_registration_phone, "905327777777");
        type(registration, R.id.edit_text_registration_password, "kayit2024");
        type(registration, R.id.edit_text_registration_re_password, "kayit2025");
        tap(registration, R.id.button_registration_next_step);
        // The valid phone rules out the phone alert, so only the mismatch can be reported.
        assertEquals(registration.getString(R.string.registration_password_match_alert), dismissPopup());
    }

    @Test
    public void userAgreementsShowTheTextWithItsLinks() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        tap(registration, R.id.text_view_registration_user_agreements);
        UserAgreementsActivity agreements = open(UserAgreementsActivity.class, nextScreen(registration));
        // Built without an intent, so it shows its content with no extras from another screen.
        UserAgreementsOLDActivity old = Robolectric.buildActivity(UserAgreementsOLDActivity.class).setup().get();
        // The longer wait covers both screens' content requests.
        settle(1000);

        for (android.app.Activity screen : new android.app.Activity[]{agreements, old}) {
            assertEquals("Kullanıcı Sözleşmesi", ((TextView) screen.findViewById(R.id.text_view_user_agreements_title)).getText().toString());
            CharSequence text = ((TextView) screen.findViewById(R.id.text_view_user_agreements_description)).getText();
            // The spans are searched over the whole text, and exactly one URLSpan must be found,
            // pointing at the agreement address.
            URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
            assertEquals(1, links.length);
            assertEquals("http://app.example/sozlesme", links[0].getURL());
        }
        // The old screen keeps the toolbar logo's space but does not draw it.
        assertEquals(View.INVISIBLE, old.findViewById(R.id.image_view_toolbar_logo).getVisibility());

        tap(agreements, R.id.linear_layout_toolbar_back);
        // Back only finishes the agreements screen.
        assertTrue(agreements.isFinishing());
    }
}
