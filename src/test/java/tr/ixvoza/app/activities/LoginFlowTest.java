/*
 * End-to-end sign-in tests against the stub server, each starting from freshStart and a new
 * LoginActivity. Each phone number stands for a subscriber state set up in the server's data, and
 * each test follows the chain of screens that state leads to. Those states are: signed in by
 * password only, signed in with the operator token, wrong password, suspended, at the device
 * limit, with pending contracts, and without SMS activation. The tests check the started activity,
 * the popup texts and the session keys saved in shared preferences. Screen contents are read only
 * after settle, nextScreen or popup has let the background requests answer.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tr.ixvoza.app.R;

/** T3 sign-in from the login form: with the password or through the operator's token, and the answers that stop it. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Built in every setUp after the server and the singletons are reset.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AccountScreens.freshStart();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The login request runs in the background, so callers follow this with nextScreen or a popup
     * wait instead of reading the result at once.
     */
    private void signIn(String msisdn, String password) {
        type(login, R.id.edit_text_login_phone, msisdn);
        type(login, R.id.edit_text_login_password, password);
        tap(login, R.id.button_login);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensMain() throws Exception {
        signIn("905322222222", "test1234");

        Intent main = nextScreen(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("905322222222", prefs().getString("tr.ixvoza.appMSISDN", null));
        assertTrue(prefs().getLong("tr.ixvoza.appLOGIN_TIME", 0) > 0);
        assertTrue(prefs().getString("tr.ixvoza.appUSER_KEY", "").length() > 0);
        // This number gets no TOKEN, unlike 905321111111 in the next test, so password sign-in and
        // the token path can be told apart by this one key.
        assertNull("no operator token for a subscriber the sign-in service does not know", prefs().getString("tr.ixvoza.appTOKEN", null));
    }

    @Test
    public void operatorSubscriberSignsInWithItsToken() throws Exception {
        signIn("905321111111", "test1234");

        Intent main = nextScreen(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(prefs().getString("tr.ixvoza.appTOKEN", "").length() > 0);
    }

    @Test
    public void wrongPasswordAndSuspendedSubscriberStayOnTheForm() throws Exception {
        signIn("905321111111", "wrong");
        // Each popup is dismissed before the next sign-in, so that popup() cannot return the
        // earlier one.
        assertEquals("Kullanıcı adı veya şifre hatalı.", dismissPopup());

        signIn("905323333333", "test1234");
        assertEquals(login.getString(R.string.login_suspend_alert), dismissPopup());

        // Neither failed attempt starts a screen or stores a LOGIN_RESPONSE.
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("tr.ixvoza.appLOGIN_RESPONSE"));
    }

    /**
     * A fixed 360dp width with native graphics makes text measurement and layout real, which the
     * line count and edge checks below depend on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atTheDeviceLimitOneDeviceIsSignedOutBeforeContinuing() throws Exception {
        signIn("905326666666", "test1234");
        assertEquals("Cihaz limitinize ulaştınız. Devam etmek için bir cihazınızdan çıkış yapın.", dismissPopup());

        // The device-limit popup comes before any screen change. Once it is dismissed, the login
        // screen opens the device list.
        DeviceManagementActivity devices = open(DeviceManagementActivity.class, nextScreen(login));
        RecyclerView list = devices.findViewById(R.id.recycler_view_device_management);
        settle(500);
        // on a 360dp-wide phone the title, on one line, and "Devam Et" lie side by side in the toolbar
        TextView title = devices.findViewById(R.id.text_view_toolbar_title);
        assertEquals(1, title.getLineCount());
        // The title's right edge may not pass the left edge of the forward button, so the two do
        // not overlap.
        assertTrue(title.getRight() <= devices.findViewById(R.id.linear_layout_toolbar_forward).getLeft());
        assertEquals(2, list.getChildCount());
        assertEquals("Telefonum", ((TextView) list.getChildAt(0).findViewById(R.id.device_name_text_view)).getText().toString());

        tap(devices, R.id.linear_layout_toolbar_forward);
        // Continuing before any device is signed out is refused with a popup, and the screen stays
        // open.
        assertEquals("Lütfen en az bir cihazdan çıkış yapın.", dismissPopup());

        // Exiting the first device removes it once the request answers, which leaves the server's
        // second device, "Yatak Odası", in first place.
        list.getChildAt(0).findViewById(R.id.device_exit_button).performClick();
        settle(500);
        assertEquals(1, list.getChildCount());
        assertEquals("Yatak Odası", ((TextView) list.getChildAt(0).findViewById(R.id.device_name_text_view)).getText().toString());

        tap(devices, R.id.linear_layout_toolbar_forward);
        // With one device signed out, forward continues the interrupted sign-in to MainActivity
        // and stores the session.
        assertEquals(MainActivity.class.getName(), nextScreen(devices).getComponent().getClassName());
        assertTrue(prefs().getLong("tr.ixvoza.appLOGIN_TIME", 0) > 0);
    }

    @Test
    public void pendingContractsAreAnsweredPageByPageBeforeMain() throws Exception {
        signIn("905325555555", "test1234");
        Intent next = nextScreen(login);
        assertEquals(ContractsActivity.class.getName(), next.getComponent().getClassName());
        ContractsActivity contracts = open(ContractsActivity.class, next);
        ViewPager2 pager = contracts.findViewById(R.id.contracts_view_pager);
        settle(500);
        // The server holds three pending contracts for this subscriber, one per page.
        assertEquals(3, pager.getAdapter().getItemCount());

        // page 1: a mandatory contract, approved with the button alone
        View page = currentPage(contracts);
        assertEquals("Kullanım Koşulları", text(page, R.id.contract_title_text_view));
        // A mandatory contract shows no checkbox, so the approve button works without one.
        assertEquals(View.GONE, page.findViewById(R.id.contract_checkbox).getVisibility());
        page.findViewById(R.id.contract_approve_button).performClick();
        settle(300);

        // page 2: two extra-approval contracts, the button works once both boxes are ticked
        page = currentPage(contracts);
        assertEquals("Aydınlatma Metni", text(page, R.id.contract_title_text_view));
        assertEquals("Açık Rıza Metni", text(page, R.id.contract_title_2_text_view));
        // The button stays disabled with one box ticked and is enabled only once both are.
        assertFalse(page.findViewById(R.id.contract_approve_button).isEnabled());
        ((CheckBox) page.findViewById(R.id.contract_checkbox)).setChecked(true);
        assertFalse(page.findViewById(R.id.contract_approve_button).isEnabled());
        ((CheckBox) page.findViewById(R.id.contract_checkbox2)).setChecked(true);
        page.findViewById(R.id.contract_approve_button).performClick();
        settle(300);

        // page 3: optional, skipped with "Devam Et"
        page = currentPage(contracts);
        assertEquals("Ticari İleti Onayı", text(page, R.id.contract_title_text_view));
        // The optional page is passed with the next button and no approval, and that is enough to
        // reach MainActivity.
        page.findViewById(R.id.contract_next_button).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(contracts).getComponent().getClassName());
        assertTrue(prefs().getLong("tr.ixvoza.appLOGIN_TIME", 0) > 0);
        assertEquals("905325555555", prefs().getString("tr.ixvoza.appMSISDN", null));
    }

    @Test
    public void contractsFromTheMenuAreReadOnlyPages() throws Exception {
        signIn("905322222222", "test1234");
        nextScreen(login);

        // The source type travels as the enum's ordinal under the TERMS_FROM_TYPE key, so
        // reordering SourceType's constants changes what this intent means.
        Intent menu = new Intent(login, ContractsActivity.class).putExtra("tr.ixvoza.appTERMS_FROM_TYPE", ContractsActivity.SourceType.MENU.ordinal());
        ContractsActivity contracts = open(ContractsActivity.class, menu);
        ViewPager2 pager = contracts.findViewById(R.id.contracts_view_pager);
        settle(500);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Opened from the menu, the pages can be swiped, the tabs are shown and the approve button
        // is hidden.
        assertTrue(pager.isUserInputEnabled());
        assertEquals(View.VISIBLE, contracts.findViewById(R.id.contracts_tablayout).getVisibility());
        assertEquals(View.GONE, currentPage(contracts).findViewById(R.id.contract_approve_button).getVisibility());

        tap(contracts, R.id.linear_layout_toolbar_back);
        assertTrue(contracts.isFinishing());
        // Back only finishes the screen and starts no other.
        assertNull(org.robolectric.Shadows.shadowOf(contracts).getNextStartedActivity());
    }

    @Test
    public void subscriberWithoutSmsActivationConfirmsTheCodeFirst() throws Exception {
        signIn("905324444444", "test1234");
        Intent next = nextScreen(login);
        assertEquals(RegistrationConfirmActivity.class.getName(), next.getComponent().getClassName());
        RegistrationConfirmActivity confirm = open(RegistrationConfirmActivity.class, next);
        settle(500);

        // smsCode reads the code the server recorded for this number, which is the code a user
        // would receive by SMS.
        type(confirm, R.id.edit_text_registration_confirm_activation, smsCode("905324444444"));
        tap(confirm, R.id.button_registration_confirm_activation);
        // A correct code leads to the subscription packages, not to MainActivity.
        assertEquals(SubscriptionPackagesActivity.class.getName(), nextScreen(confirm).getComponent().getClassName());
    }

    @Test
    public void signedInSubscriberManagesDevicesFromSettings() throws Exception {
        signIn("905321111111", "test1234");
        nextScreen(login);

        // The "inApp" extra opens the list as part of settings: no forward button is shown, and
        // back finishes the screen.
        Intent settings = new Intent(login, DeviceManagementActivity.class).putExtra("inApp", true);
        DeviceManagementActivity devices = open(DeviceManagementActivity.class, settings);
        RecyclerView list = devices.findViewById(R.id.recycler_view_device_management);
        settle(500);
        assertEquals(View.GONE, devices.findViewById(R.id.linear_layout_toolbar_forward).getVisibility());
        assertEquals(2, list.getChildCount());
        // This subscriber's devices differ from those of the device-limit subscriber, so "Salon
        // Tablet" comes first.
        assertEquals("Salon Tablet", ((TextView) list.getChildAt(0).findViewById(R.id.device_name_text_view)).getText().toString());

        list.getChildAt(0).findViewById(R.id.device_exit_button).performClick();
        settle(500);
        assertEquals(1, list.getChildCount());
        tap(devices, R.id.linear_layout_toolbar_back);
        assertTrue(devices.isFinishing());
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment with "f" plus its item id, which
     * is the position while the adapter keeps the default ids. The second page is therefore "f1".
     * If the fragment has not been created yet, the lookup returns null and the call to getView
     * throws.
     */
    private static View currentPage(ContractsActivity contracts) {
        ViewPager2 pager = contracts.findViewById(R.id.contracts_view_pager);
        return contracts.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem()).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
