/*
 * Tests the terms-of-use and data-usage consent screens, opened with the extras that a real
 * sign-in produces. setUp resets the stub server and the app state, signs in with a subscriber
 * whose login answer leads to a further screen, and copies that screen's extras into an intent
 * aimed at TermsActivity. Each test opens the screens, waits for their content, taps agree or
 * disagree, and checks the next screen and the session keys the app has written to its shared
 * preferences.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.activities.AccountScreens.nextScreen;
import static tr.ixvoza.app.activities.AccountScreens.open;
import static tr.ixvoza.app.activities.AccountScreens.settle;
import static tr.ixvoza.app.activities.AccountScreens.tap;
import static tr.ixvoza.app.activities.AccountScreens.type;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.ixvoza.app.R;

/**
 * T10 terms of use and T11 data-usage consent, opened by intent (nothing in the program opens them) with the extras a
 * sign-in hands on: the login answer of a subscriber who still has to consent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {

    /**
     * Rebuilt in every setUp from a fresh sign-in, so no test sees consent given in another.
     */
    private Intent signedIn;

    @Before
    public void setUp() throws Exception {
        AccountScreens.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_login_phone, "905325555555");
        type(login, R.id.edit_text_login_password, "test1234");
        tap(login, R.id.button_login);
        // Only the extras of the started intent are kept; its target is dropped and replaced with
        // TermsActivity.
        Intent contracts = nextScreen(login);
        // putExtras copies the whole login-answer bundle, so TermsActivity receives what the next
        // screen would have received.
        signedIn = new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class).putExtras(contracts.getExtras());
    }

    private static SharedPreferences prefs() {
        // These are the preference file and key names the app writes, and every key is the same
        // package string joined with a name such as MSISDN. Renaming a key in the app must be
        // matched here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeingToTermsAndDataUsageOpensMain() throws Exception {
        TermsActivity terms = open(TermsActivity.class, signedIn);
        // The wait lets the screen's request answer before the title is read.
        settle(500);
        assertEquals("Kullanıcı Sözleşmesi", ((TextView) terms.findViewById(R.id.text_view_terms_title)).getText().toString());
        tap(terms, R.id.button_terms_agree);

        Intent next = nextScreen(terms);
        assertEquals(ApproveDataUsageActivity.class.getName(), next.getComponent().getClassName());
        ApproveDataUsageActivity dataUsage = open(ApproveDataUsageActivity.class, next);
        settle(500);
        assertEquals("Veri Kullanımı", ((TextView) dataUsage.findViewById(R.id.text_view_data_usage_title)).getText().toString());
        tap(dataUsage, R.id.button_data_usage_agree);

        assertEquals(MainActivity.class.getName(), nextScreen(dataUsage).getComponent().getClassName());
        // A LOGIN_TIME above the default 0, together with the typed number under MSISDN, shows
        // that the session was stored by the time MainActivity opened.
        assertTrue(prefs().getLong("tr.ixvoza.appLOGIN_TIME", 0) > 0);
        assertEquals("905325555555", prefs().getString("tr.ixvoza.appMSISDN", null));
    }

    @Test
    public void agreeingToTermsOpenedWithoutExtrasOpensDataUsage() throws Exception {
        // With an intent that carries no extras at all, agreeing must still lead on to the
        // data-usage screen.
        TermsActivity terms = open(TermsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class));
        settle(500);
        tap(terms, R.id.button_terms_agree);
        assertEquals(ApproveDataUsageActivity.class.getName(), nextScreen(terms).getComponent().getClassName());
    }

    @Test
    public void disagreeingSignsOut() throws Exception {
        TermsActivity terms = open(TermsActivity.class, signedIn);
        settle(500);
        tap(terms, R.id.button_terms_disagree);

        assertEquals(LoginActivity.class.getName(), nextScreen(terms).getComponent().getClassName());
        // Disagreeing removes the stored user key and records a logout time above the default 0,
        // the same marks a sign-out leaves.
        assertFalse(prefs().contains("tr.ixvoza.appUSER_KEY"));
        assertTrue(prefs().getLong("tr.ixvoza.appLOGOUT_TIME", 0) > 0);
    }
}
