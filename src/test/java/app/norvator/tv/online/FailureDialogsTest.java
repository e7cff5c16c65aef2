/*
 * Checks the failure dialogs that logon and a connectivity broadcast lead to. Two tests start
 * LogonActivity, fill in its logon dialog and press the button, with the server address pointed at
 * a closed port or the stub server told to answer 500. They then read the dialog, press OK and
 * expect the activity to finish. The third test removes the active network on a running screen,
 * broadcasts the change, then puts the saved network back and expects the dialog to be gone. Tests
 * change the server address in a system property, so it is saved when the test object is built and
 * put back after each test.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.LogonActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;

/**
 * Job O35 (network and server failure dialogs) on logging on from LogonActivity: no connection to the index server
 * shows the no-network dialog, a server answering an error shows the server failure dialog; OK closes the screen.
 * On a screen, losing the network shows the no-network dialog until the network is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FailureDialogsTest extends OnlineTestBase {
    /**
     * Name of the system property that holds the server address the app uses.
     */
    private static final String SERVER = "app.norvator.tv.online.server";
    /**
     * Captured before any test changes the property; JUnit builds a new instance for each test.
     */
    private final String mServer = System.getProperty(SERVER);

    @After
    public void restoreServer() {
        System.setProperty(SERVER, mServer);
    }

    @Test
    public void noConnectionShowsTheNetworkDialog() throws Exception {
        // nothing listens on port 9 of this machine
        System.setProperty(SERVER, "http://127.0.0.1:9/");
        AlertDialog d = logOnAndWaitForDialog();
        // The no-connection case is recognised by the dialog's body text, the server failure below
        // by its title.
        assertEquals(mLogon.getString(R.string.network_no_connection_msg), text(d, R.id.text));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The effects of the click run as posted main-looper work, so the looper is idled before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mLogon.isFinishing());
    }

    @Test
    public void aServerErrorShowsTheServerFailureDialog() throws Exception {
        post("test/fail.aspx?code=500");
        AlertDialog d = logOnAndWaitForDialog();
        assertEquals(mLogon.getString(R.string.server_fail_title), text(d, R.id.title));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mLogon.isFinishing());
    }

    @Test
    public void losingTheNetworkOnAScreenShowsTheDialogUntilItIsBack() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back; restoring it is what must dismiss the dialog.
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // Changing the shadow's network notifies nothing by itself; the broadcast is what reaches
        // the screen.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AlertDialog d = VodTest.waitForDialog();
        assertEquals(home.getString(R.string.network_no_connection_title), text(d, R.id.title));

        shadowOf(cm).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    private AlertDialog logOnAndWaitForDialog() throws InterruptedException {
        // mLogon is not declared in this class; it is set here so the tests can read strings and
        // the finishing state from it.
        mLogon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
        // Idling lets the activity add its logon dialog fragment before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The form sits in the dialog fragment's own window, so its views are found from that
        // window's decor view and not the activity's.
        View form = ((DialogFragment) mLogon.getSupportFragmentManager().findFragmentByTag("logonFragment"))
                .getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.login)).setText("anna");
        ((EditText) form.findViewById(R.id.password)).setText("anna2024");
        form.findViewById(R.id.login_btn).performClick();
        return VodTest.waitForDialog();
    }

    private static String text(AlertDialog d, int id) {
        // The id must name a TextView inside the dialog, or the cast or the getText call throws.
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
