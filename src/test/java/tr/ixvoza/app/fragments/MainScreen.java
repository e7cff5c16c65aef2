package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;

/**
 * Test support: a subscriber signed in as LoginActivity leaves it (the stored-session prefs), the
 * program started at SplashActivity, the adult profile chosen, and the MainActivity it opens.
 */
class MainScreen {

    static final String API = System.getProperty("tr.ixvoza.app.api");

    final ActivityController<MainActivity> controller;
    final MainActivity main;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** Resets the stand-in, signs msisdn in and starts the program up to MainActivity. */
    static MainScreen start(String msisdn) throws Exception {
        StubServer.startOnce();
        // the device's clock shows the time the stand-in and the program's own code read
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a new process: no request helper or session of an earlier test
        Field requester = ApiRequester.class.getDeclaredField("instance");
        requester.setAccessible(true);
        requester.set(null, null);
        AppSession.reset();
        post("_test/reset", new JSONObject(), null);
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        JSONObject login = post("Subscriber/Login", new JSONObject()
                .put("Msisdn", msisdn)
                .put("Password", AppHelper.md5("test1234"))
                .put("DeviceId", AppHelper.getAndroidId(context))
                .put("DeviceInfo", AppHelper.getDeviceInfo())
                .put("DeviceType", 1), null).getJSONObject("Data");
        context.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).edit()
                .putString("tr.ixvoza.appMSISDN", msisdn)
                .putString("tr.ixvoza.appLOGIN_RESPONSE", login.toString())
                .putLong("tr.ixvoza.appLOGIN_TIME", new Date().getTime())
                .putString("tr.ixvoza.appUSER_KEY", login.getString("UserKey"))
                .putString("tr.ixvoza.appTOKEN", null)
                .commit();

        // the platform starts the manifest's providers with the process (Robolectric creates them on first use)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "tr.ixvoza.app.firebaseinitprovider");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.rl_user_profile_adult) != null);
        splash.findViewById(R.id.rl_user_profile_adult).performClick();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainScreen screen = new MainScreen(Robolectric.buildActivity(MainActivity.class, next).setup());
        screen.waitFor(() -> screen.content() instanceof LandingPageFragment);
        return screen;
    }

    /** One request to the stand-in, as the app sends it (JSON body, UserKey header). */
    static JSONObject post(String path, JSONObject body, String userKey) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (userKey != null) {
            c.setRequestProperty("UserKey", userKey);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The session's own request to the stand-in. */
    JSONObject api(String path, JSONObject body) throws Exception {
        String key = main.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).getString("tr.ixvoza.appUSER_KEY", null);
        return post(path, body, key);
    }

    /** Runs the main looper (and the request threads) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main_content);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T waitForContent(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(content()) && content().getView() != null);
        return (T) content();
    }

    /**
     * Opens the drawer and taps the menu row with this title: from the root menu (the back row
     * leads there from a sub menu), opening "Menüm" first for its rows.
     */
    void menu(String title) throws InterruptedException {
        main.findViewById(R.id.image_view_toolbar_menu).performClick();
        // ButterKnife's click listeners take one click per frame
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recycler_view_main_left_menu);
        if (main.findViewById(R.id.relative_layout_left_menu_back).getVisibility() == View.VISIBLE) {
            main.findViewById(R.id.relative_layout_left_menu_back).performClick();
        }
        waitFor(() -> true);
        if (row(list, title) == null) {
            row(list, "Menüm").performClick();
            waitFor(() -> true);
        }
        row(list, title).performClick();
        waitFor(() -> true);
    }

    /** The list row holding a text view with this text, scrolled onto the screen. */
    static View row(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The row at this adapter position, scrolled onto the screen. */
    static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The popup on screen now. */
    static Dialog popup() {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The message of the popup on screen, "" while none or another dialog (the progress) is the latest. */
    static String popupMessage() {
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView message = popup == null || !popup.isShowing() ? null : popup.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps a button of the popup on screen (done, yes or no). */
    static void popupTap(int buttonId) throws InterruptedException {
        popup().findViewById(buttonId).performClick();
        waitFor(() -> true);
    }
}
