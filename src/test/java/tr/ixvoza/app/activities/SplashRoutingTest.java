/*
 * Drives SplashActivity through starts where a session is stored or can be got from the network:
 * the profile choice leading to MainActivity, pending contracts, sign-in on the operator's
 * network, and the device limit. Every test begins from AccountScreens.freshStart, and
 * AccountScreens.newProcess is called before each later start within a test. The AccountScreens
 * helpers type, tap, settle, open and nextScreen run the main looper while the app's answers come
 * back from other threads, so each assertion sees the screen after those answers.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.activities.AccountScreens.nextScreen;
import static tr.ixvoza.app.activities.AccountScreens.open;
import static tr.ixvoza.app.activities.AccountScreens.settle;
import static tr.ixvoza.app.activities.AccountScreens.tap;
import static tr.ixvoza.app.activities.AccountScreens.type;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;

/** T1 routing of the start with a stored session, T2 the profile choice, T4 the token sign-in on the operator's network. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    /**
     * Runs before every test, so each one begins from AccountScreens.freshStart rather than from
     * what an earlier test left.
     */
    @Before
    public void setUp() throws Exception {
        AccountScreens.freshStart();
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void storedSessionAsksForTheProfileThenOpensMain() throws Exception {
        // The login goes once through the real form, and nextScreen waits for it to leave the
        // form. The loop below then restarts the program from that one stored login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_login_phone, "905322222222");
        type(login, R.id.edit_text_login_password, "test1234");
        tap(login, R.id.button_login);
        nextScreen(login);

        // Both rounds restart from the same stored login, so they differ only in the profile row
        // tapped.
        for (String profile : new String[]{"adult", "child"}) {
            AccountScreens.newProcess();
            SplashActivity splash = start();
            // Gives the splash 1.5 s of settling to read the stored session and lay out the
            // profile rows before the adult row is checked.
            settle(1500);
            assertTrue(splash.findViewById(R.id.rl_user_profile_adult).isShown());
            tap(splash, profile.equals("adult") ? R.id.rl_user_profile_adult : R.id.rl_user_profile_child);

            assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
            // The adult row is expected to give selectedIndex 0 and the child row 1. loggedIn is
            // expected true only after the child choice, while the stored number stays the same
            // for both.
            assertEquals(profile.equals("adult") ? 0 : 1, AppSession.getInstance().selectedIndex);
            assertEquals(profile.equals("child"), AppSession.getInstance().loggedIn);
            assertEquals("905322222222", AppSession.getInstance().getMsisdn());
        }
    }

    @Test
    public void storedSessionWithPendingContractsOpensThem() throws Exception {
        // Writes the stored-session prefs directly instead of logging in: this number, an empty
        // JSON login response, and the current time as login time. commit writes them before the
        // splash starts. The test expects the server to hold pending contracts for this number.
        RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).edit()
                .putString("tr.ixvoza.appMSISDN", "905325555555")
                .putString("tr.ixvoza.appLOGIN_RESPONSE", "{}")
                .putLong("tr.ixvoza.appLOGIN_TIME", System.currentTimeMillis())
                .commit();
        AccountScreens.newProcess();
        SplashActivity splash = start();

        Intent next = nextScreen(splash);
        assertEquals(ContractsActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the SourceType ordinal, so the value compared is SPLASH's position in
        // that enum. The default of -1 makes the check fail if the extra is absent.
        assertEquals(ContractsActivity.SourceType.SPLASH.ordinal(), next.getIntExtra("tr.ixvoza.appTERMS_FROM_TYPE", -1));
        ContractsActivity contracts = open(ContractsActivity.class, next);
        settle(300);
        // After 300 ms of settling, the contracts pager is expected to hold three pages.
        assertEquals(3, ((ViewPager2) contracts.findViewById(R.id.contracts_view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void onTheOperatorNetworkTheStartSignsInWithoutInput() throws Exception {
        // A control request tells the stub server which number header enrichment reports. Together
        // with the network operator set below, the start is expected to sign in with no typed
        // input and store that number under the MSISDN key.
        AccountScreens.control("_test/headerEnrichment?Msisdn=905321111111");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setNetworkOperator("28602");

        SplashActivity splash = start();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals("905321111111", RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE)
                .getString("tr.ixvoza.appMSISDN", null));
    }

    @Test
    public void operatorSignInAtTheDeviceLimitStartsOverOnceADeviceIsFreed() throws Exception {
        AccountScreens.control("_test/headerEnrichment?Msisdn=905326666666");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setNetworkOperator("28602");

        // At the device limit, the start shows a popup with this message. dismissPopup closes it
        // and returns its text, after which DeviceManagementActivity opens.
        SplashActivity splash = start();
        assertEquals("Cihaz limitinize ulaştınız. Devam etmek için bir cihazınızdan çıkış yapın.", AccountScreens.dismissPopup());
        DeviceManagementActivity devices = open(DeviceManagementActivity.class, nextScreen(splash));
        settle(500);
        RecyclerView list = devices.findViewById(R.id.recycler_view_device_management);
        // Child 1 is the second row on screen. Its exit button frees one device, and the 500 ms
        // settle that follows lets that request answer.
        list.getChildAt(1).findViewById(R.id.device_exit_button).performClick();
        settle(500);
        tap(devices, R.id.linear_layout_toolbar_forward);

        // no password was typed, so there is nothing to sign in with here: the start runs again
        Intent again = nextScreen(devices);
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        // The splash opened from the restart intent now gets past the limit and routes to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(open(SplashActivity.class, again)).getComponent().getClassName());
    }
}
