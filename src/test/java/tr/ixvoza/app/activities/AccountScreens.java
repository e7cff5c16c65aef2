/*
 * Static helpers shared by the account-screen tests, which run against a stub HTTP server whose
 * base address comes from the system property tr.ixvoza.app.api. freshStart resets that server and
 * the app's singletons, and it must run before a test opens any screen. The wait helpers connect
 * Robolectric's paused main looper with the real background threads that send the requests. Each
 * round advances the looper a little and then sleeps in real time, so that worker results can be
 * posted back and handled. The control calls reach the server's test-only paths directly over
 * HttpURLConnection, outside the app.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;

/**
 * What the sign-in and account tests share: a fresh stand-in and process state per test, waiting for the
 * next screen or popup while the requests run, and the stand-in's test-only controls.
 */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The stand-in back to its data files; the process singletons as a new start finds them. */
    static void freshStart() throws Exception {
        StubServer.startOnce();
        // The reset follows the start, so every test begins from the server's data files, whatever
        // earlier tests registered, changed or signed out.
        control("_test/reset");
        newProcess();
    }

    /** The in-memory session and the requester as a new process of the app finds them (the preferences stay). */
    static void newProcess() throws Exception {
        AppSession.reset();
        // ApiRequester keeps its singleton in the private static field "instance". Clearing it by
        // reflection makes the next user build a new requester, as a new process would, instead of
        // reusing the one an earlier test built. If the field is renamed, this lookup throws
        // NoSuchFieldException.
        Field requester = ApiRequester.class.getDeclaredField("instance");
        requester.setAccessible(true);
        requester.set(null, null);
    }

    /** A test-only control of the stand-in (its answer as JSON). */
    static JSONObject control(String pathAndQuery) throws Exception {
        // The property value is joined directly with pathAndQuery, which has no leading slash, so
        // the base must end with "/", as in base + "_test/reset". If the property is unset, the
        // text starts with "null" and the URL constructor throws.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tr.ixvoza.app.api") + pathAndQuery).openConnection();
        // getInputStream throws on an HTTP error status, so a failing control call fails the test
        // instead of handing back an error body.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** The code in the last SMS the stand-in "sent" to this number. */
    static String smsCode(String msisdn) throws Exception {
        // getString throws a JSONException if the server's answer has no "Code" field for this
        // number.
        return control("_test/sms?Msisdn=" + msisdn).getString("Code");
    }

    /** Runs the main looper for a while, letting the background requests answer. */
    static void settle(int millis) throws InterruptedException {
        // The division rounds down. settle(500) runs 25 rounds, each advancing 20 ms of looper
        // time and sleeping 20 ms of real time. A value below 20 runs no round and only drains
        // what is already due.
        for (int i = 0; i < millis / 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final full idle runs whatever the last sleep let the workers post.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the screen starts (within 10 s). */
    static Intent nextScreen(Activity from) throws InterruptedException {
        Intent next = null;
        // 300 rounds of 30 ms make the 10 s limit. The loop stops at the first recorded start, and
        // getNextStartedActivity consumes that intent, so a second call waits for a later one.
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(30);
            }
        }
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are inflated when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The program's popup that is showing (within 10 s). */
    static Dialog popup() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The scan runs from the newest dialog backwards. It returns the most recent one that
            // is still showing and has the popup's message view, and it skips dismissed dialogs
            // and dialogs of other layouts.
            for (int d = shown.size() - 1; d >= 0; d--) {
                Dialog dialog = shown.get(d);
                if (dialog.isShowing() && dialog.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message) != null) {
                    return dialog;
                }
            }
            Thread.sleep(30);
        }
        // Reached only after every one of the 300 rounds has found no matching dialog.
        throw new AssertionError("no popup");
    }

    static String message(Dialog popup) {
        return ((TextView) popup.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message)).getText().toString();
    }

    /** Reads the showing popup's message and taps its button. */
    static String dismissPopup() throws InterruptedException {
        Dialog popup = popup();
        String text = message(popup);
        popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // Idling after the click lets the dismissal, and anything the button posts, run before the
        // caller types or taps again.
        ShadowLooper.idleMainLooper();
        return text;
    }

    /**
     * Setting the text directly skips key events. The cast to TextView also covers EditText
     * fields.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        // This drains only work already posted to the main looper. The result of a background
        // request still needs settle, nextScreen or popup.
        ShadowLooper.idleMainLooper();
    }
}
