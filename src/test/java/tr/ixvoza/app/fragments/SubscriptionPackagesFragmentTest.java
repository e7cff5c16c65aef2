/*
 * Exercises the packages screen through buying and cancelling, reached either from the left menu
 * or as its own activity. card finds a package's row by walking up from its title text to the
 * card's background layout. purchaseWithCode drives the OTP popup with the code the "_test/sms"
 * endpoint returns for the subscriber. A purchase succeeds only after "_test/paying" has set the
 * subscriber as paying; without that step the same flow ends in the refusal popup and the card
 * stays on offer.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mukesh.OtpView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.SubscriptionPackagesActivity;

/**
 * T14: the packages screen from the left menu. 905322222222 holds the basic package and the
 * cinema package (bought in the app, so it can be cancelled); the sports package is on offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPackagesFragmentTest {

    /**
     * One subscriber for all tests. The same number is sent to the SMS and paying endpoints, so
     * the code and the payment flag apply to the account that is signed in.
     */
    private static final String MSISDN = "905322222222";

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /**
     * "Spor Paketi" is the package on offer, so once its text appears the package list has loaded.
     */
    private View openPackages(MainScreen app) {
        app.main.findViewById(R.id.relative_layout_left_menu_subscription_packages).performClick();
        SubscriptionPackagesFragment packages = app.waitForContent(SubscriptionPackagesFragment.class);
        waitForText(packages.getView(), "Spor Paketi");
        return packages.getView();
    }

    /** The card (list row) showing this package title. */
    private View card(View screen, String title) {
        // The title must lie inside a card. The walk stops only at the card background's id, and
        // above the root getParent no longer returns a View, so the cast would throw.
        View view = waitForText(screen, title);
        while (view.getId() != R.id.linear_layout_subscription_packages_background) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps Purchase on the card, then types the code the server sent by SMS into the OTP popup. */
    private void purchaseWithCode(View screen, String title) throws Exception {
        card(screen, title).findViewById(R.id.button_subscription_packages_purchase).performClick();
        Dialog otp = waitForPopup();
        waitFor(() -> otp.findViewById(R.id.otp_view_dialog_vodafone_tv).isShown());
        // The code is read only after the OTP field is shown, that is, after the purchase tap has
        // asked for one.
        String code = post("_test/sms", new JSONObject().put("Msisdn", MSISDN), null).getString("Code");
        ((OtpView) otp.findViewById(R.id.otp_view_dialog_vodafone_tv)).setText(code);
        otp.findViewById(R.id.button_dialog_vodafone_tv_popup_yes).performClick();
        // Waiting for the OTP popup to close keeps the caller's next waitForPopup from returning
        // this same dialog.
        waitFor(() -> !otp.isShowing());
    }

    @Test
    public void aPackageIsBoughtWithTheSmsCodeAndAnotherCancelled() throws Exception {
        MainScreen app = start(MSISDN);
        MainActivity main = app.main;
        View screen = openPackages(app);
        assertEquals(View.VISIBLE, card(screen, "Sinema Paketi").findViewById(R.id.relative_layout_subscription_packages_active_package).getVisibility());
        // The price text has two parts separated by a blank line. The second part is the offer
        // label; for example, "X\n\n1 AY ÜCRETSİZ" splits into index 1 = "1 AY ÜCRETSİZ".
        assertEquals("1 AY ÜCRETSİZ", ((TextView) card(screen, "Sinema Paketi").findViewById(R.id.text_view_subscription_packages_price)).getText().toString().split("\n\n")[1]);

        // Without this flag the purchase below would be refused, as the last test shows.
        post("_test/paying", new JSONObject().put("Msisdn", MSISDN).put("Paying", true), null);
        purchaseWithCode(screen, "Spor Paketi");
        Dialog done = waitForPopup();
        assertEquals("Paketiniz tanımlanmıştır.", popupMessage());
        done.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        waitFor(() -> {
            // The layout pass runs inside each poll so the rows are rebound, and the card is
            // looked up afresh, because an earlier card view may hold stale state.
            layout(screen);
            return card(screen, "Spor Paketi").findViewById(R.id.button_subscription_packages_purchase).getVisibility() == View.GONE;
        });

        // Only the package bought in the app shows a usable cancel button. After the cancellation
        // is confirmed, that button becomes disabled.
        View cancel = card(screen, "Sinema Paketi").findViewById(R.id.button_subscription_packages_cancel);
        cancel.performClick();
        Dialog confirm = waitForPopup();
        confirm.findViewById(R.id.button_dialog_vodafone_tv_popup_yes).performClick();
        waitFor(() -> {
            layout(screen);
            return !card(screen, "Sinema Paketi").findViewById(R.id.button_subscription_packages_cancel).isEnabled();
        });
    }

    /** The same screen in its own activity, as the registration opens it. */
    @Test
    public void afterTheRegistrationThePackagesScreenTakesThePurchaseCodeToo() throws Exception {
        start(MSISDN);
        // setup() takes the activity through create, start and resume. The session is started
        // first, but its MainScreen is not used because this activity is built on its own.
        SubscriptionPackagesActivity activity = Robolectric.buildActivity(SubscriptionPackagesActivity.class).setup().get();
        View screen = activity.findViewById(R.id.frame_layout_subscription_packages_content);
        waitForText(activity.findViewById(R.id.text_view_toolbar_title), "Paketler");

        post("_test/paying", new JSONObject().put("Msisdn", MSISDN).put("Paying", true), null);
        purchaseWithCode(screen, "Spor Paketi");
        // This is the result popup; the OTP popup has already closed inside purchaseWithCode.
        waitForPopup();
        assertEquals("Paketiniz tanımlanmıştır.", popupMessage());
    }

    @Test
    public void anUnpaidPurchaseIsRefusedAndThePackageStaysOnOffer() throws Exception {
        MainScreen app = start(MSISDN);
        MainActivity main = app.main;
        View screen = openPackages(app);

        // The paying flag is never set in this test, so the server refuses the purchase.
        purchaseWithCode(screen, "Spor Paketi");
        Dialog refused = waitForPopup();
        assertEquals("Ödemeniz alınamadı. Lütfen ödeme yönteminizi kontrol edin.", popupMessage());
        refused.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // The screen settles after the popup closes, so the card reflects any refresh before its
        // state is checked.
        settle();
        assertEquals(View.VISIBLE, card(screen, "Spor Paketi").findViewById(R.id.button_subscription_packages_purchase).getVisibility());
        assertFalse(card(screen, "Spor Paketi").findViewById(R.id.relative_layout_subscription_packages_active_package).isShown());
    }
}
