package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.BaseActivity;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;

/**
 * What the screen tests share: the server stand-in (reset for each test), the start as a user
 * makes it (the login form, then the main screen it opens), waiting on the main looper for
 * answers that come from other threads, and finding texts, rows and popups on screen.
 */
public final class ScreenTestSupport {

    public static final String PASSWORD = "test1234";

    private ScreenTestSupport() {
    }

    public static void startServer() throws Exception {
        StubServer.startOnce();
        post("_test/reset", "{}");
        // the device's clock shows the time the stand-in reads (and never runs back behind the
        // frame times an earlier test that set it left in the main thread's Choreographer)
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        forgetEarlierTests();
    }

    /**
     * Every test has a new Application, but the app's singletons live on in this class loader: the
     * request sender would keep the first test's context (and its stored user key), the session and
     * the one-minute caches the last test's subscriber, and ButterKnife's click guard stays shut when
     * a test ends right after a tap (the looper that would open it again is cleared between tests).
     */
    /**
     * Opens ButterKnife's click guard again when a test ends right after a tap, so that the next
     * test class's first tap is not swallowed.
     */
    public static void openClickGuard() throws Exception {
        java.lang.reflect.Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    private static void forgetEarlierTests() throws Exception {
        java.lang.reflect.Field instance = ApiRequester.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        AppSession.reset();
        LandingPageFragment.savedListState = null;
        BaseActivity.lastUserInfoFetchTime = 0;
        BaseActivity.cachedUserInfo = null;
        BaseActivity.lastConfigFetchTime = 0;
        BaseActivity.cachedDeviceInfo = null;
        BaseActivity.lastRequestTime = 0;
        BaseActivity.cachedExtra = null;
    }

    /**
     * Signs in on the login form and starts the main screen the form opens.
     */
    public static MainActivity signIn(String msisdn) {
        Intent next = logIn(msisdn);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /**
     * Signs in on the login form (which stores the session) and returns the screen it opens next.
     */
    public static Intent logIn(String msisdn) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // only what the sign-in opens counts, not what screens left over from earlier started
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText(msisdn);
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText(PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        final Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null)) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("sign-in did not open a screen"
                    + (d != null && d.isShowing() ? ", popup: " + texts(d.getWindow().getDecorView()) : ""));
        }
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets pending requests answer and delayed work (progress dialog, reloads) run. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main_content);
    }

    public static <T extends Fragment> T waitForFragment(MainActivity main, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(shownFragment(main)) && shownFragment(main).getView() != null);
        return type.cast(shownFragment(main));
    }

    /** The first view under root (itself included) showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts under root, for failure messages. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append(root.isShown() ? "[" : "[(hidden) ").append(((TextView) root).getText()).append(']');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Scrolls the lists under root a little further down, as a user looking for a row does. */
    public static void scrollDown(View root) {
        if (root instanceof androidx.recyclerview.widget.RecyclerView && root.canScrollVertically(1)) {
            root.scrollBy(0, root.getHeight() / 2);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollDown(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** Lays the view tree out again, so that lists bind what they were just given. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    public static TextView waitForText(View root, String text) {
        final TextView[] found = new TextView[1];
        if (!waitFor(() -> {
            layout(root);
            if ((found[0] = findText(root, text)) == null) {
                scrollDown(root);
            }
            return found[0] != null;
        })) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("'" + text + "' not on screen: " + texts(root)
                    + (d != null && d.isShowing() ? " popup: " + texts(d.getWindow().getDecorView()) : ""));
        }
        return found[0];
    }

    /** Taps the list item (a row or cell of a RecyclerView) that shows this text. */
    public static void tapItem(View root, String text) {
        View item = waitForText(root, text);
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of the left menu (or of its open sub menu) showing this name. */
    public static void tapMenu(MainActivity main, String name) {
        View menu = main.findViewById(R.id.recycler_view_main_left_menu);
        TextView row = waitForText(menu, name);
        View item = row;
        while (item.getParent() != menu) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The popup on screen now, waiting for it to appear. */
    public static Dialog waitForPopup() {
        final Dialog[] popup = new Dialog[1];
        waitUntil("a popup", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            popup[0] = d != null && d.isShowing() && d.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message) != null ? d : null;
            return popup[0] != null;
        });
        return popup[0];
    }

    public static String popupMessage(Dialog popup) {
        return ((TextView) popup.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message)).getText().toString();
    }

    /** A request of the test's own to the stand-in: its test controls. */
    public static String post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tr.ixvoza.app.api") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
