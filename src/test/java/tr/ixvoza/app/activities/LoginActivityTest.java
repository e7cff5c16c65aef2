/*
 * Checks the login form's own validation. A local JDK HttpServer that only counts requests is
 * started on a free port, and the tr.ixvoza.app.sso property is pointed at it. Two invalid forms
 * are then submitted, and each must show the username/password alert while the counter stays at
 * zero. The previous property value is restored and the server stopped in finally, so later tests
 * keep their own address.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tr.ixvoza.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The sign-in service address points at a server that only counts what reaches it: the
     * form's own check must stop a wrong-length phone number and an empty password before any
     * request.
     */
    @Test
    public void formCheckShowsTheErrorPopupAndSendsNoRequest() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later through getAddress. A backlog
        // of 0 means the system default.
        HttpServer sso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sso.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Every request is answered with 500 and no body (length -1). Nothing the app receives
            // could pass, so the counter alone shows whether a request went out.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        sso.start();
        String oldSso = System.setProperty("tr.ixvoza.app.sso", "http://127.0.0.1:" + sso.getAddress().getPort() + "/");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Each pair breaks one rule and keeps the other: an 8-digit number with a password,
            // then a 12-digit number with an empty password.
            String[][] forms = {{"90555123", "secret"}, {"905551234567", ""}};
            for (String[] form : forms) {
                ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText(form[0]);
                ((EditText) login.findViewById(R.id.edit_text_login_password)).setText(form[1]);
                login.findViewById(R.id.button_login).performClick();
                // Half a second of looper time, a 300 ms real sleep and a final drain give any
                // request that a missed check might start time to reach the server before the
                // count is read.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(300);
                ShadowLooper.idleMainLooper();

                // getLatestDialog is the most recently created dialog. The done tap below closes
                // it, so the next form's popup is a new one.
                Dialog popup = ShadowDialog.getLatestDialog();
                assertTrue(popup.isShowing());
                TextView message = popup.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message);
                assertEquals(login.getString(R.string.login_username_password_alert), message.getText().toString());
                popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
                ShadowLooper.idleMainLooper();
            }
            // Checked once after both forms, so a request from either one fails the test.
            assertEquals(0, requests.get());
        } finally {
            // setProperty returned the earlier value, or null if there was none, and that decides
            // between clearing and restoring.
            if (oldSso == null) {
                System.clearProperty("tr.ixvoza.app.sso");
            } else {
                System.setProperty("tr.ixvoza.app.sso", oldSso);
            }
            // stop(0) closes the server at once, without waiting for open exchanges.
            sso.stop(0);
        }
    }
}
