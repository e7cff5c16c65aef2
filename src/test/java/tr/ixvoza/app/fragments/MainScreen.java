package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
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
import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.activities.BaseActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.SplashActivity;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;

/**
 * What the screen tests share: a new process and a reset server stand-in for each test, a
 * subscriber signed in as LoginActivity leaves it (the stored-session prefs), the program started
 * at SplashActivity, the adult profile chosen, and the MainActivity it opens; waiting on the main
 * looper for answers that come from other threads, and finding texts, rows and popups on screen.
 */
public class MainScreen {

    static final String API = System.getProperty("tr.ixvoza.app.api");

    public final ActivityController<MainActivity> controller;
    public final MainActivity main;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** Resets the stand-in, signs msisdn in and starts the program up to MainActivity. */
    public static MainScreen start(String msisdn) throws Exception {
        newProcess();
        return open(msisdn);
    }

    /**
     * What a new process has fresh: every test has a new Application, but the app's static state
     * lives on in this class loader. An earlier test's requests still under way end first (their
     * answers are dropped and they touch the reset stand-in no more); then the request sender, the
     * session, the caches, the restart and foreground flags and ButterKnife's click guard start
     * anew, and the device's clock shows the time the stand-in reads.
     */
    public static void newProcess() throws Exception {
        StubServer.startOnce();
        ApiRequester earlier = (ApiRequester) field(ApiRequester.class, "instance").get(null);
        if (earlier != null) {
            earlier.cancelAllRequests();
            ExecutorService requests = (ExecutorService) field(ApiRequester.class, "executor").get(earlier);
            requests.shutdown();
            requests.awaitTermination(30, TimeUnit.SECONDS);
            field(ApiRequester.class, "instance").set(null, null);
        }
        AppSession.reset();
        VodafoneTVApplication.isRestarting = false;
        VodafoneTVApplication.inForeground = true;
        VodafoneTVApplication.lastSelectedIndex = -1;
        LandingPageFragment.savedListState = null;
        BaseActivity.lastUserInfoFetchTime = 0;
        BaseActivity.cachedUserInfo = null;
        BaseActivity.lastConfigFetchTime = 0;
        BaseActivity.cachedDeviceInfo = null;
        BaseActivity.lastRequestTime = 0;
        BaseActivity.cachedExtra = null;
        field(DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        post("_test/reset", new JSONObject(), null);
    }

    /**
     * What a test leaves when it ends: the answers of its requests still under way are dropped
     * (they would reach its screens while the next test starts), and the click guard that a tap
     * right before the end shut is open again. The main thread lives on into the next test, whose
     * clock starts from its beginning again: the animation clock and the last frame time this
     * test's clock left on it start anew too, as they would stand ahead and freeze its animations.
     */
    public static void finish() throws Exception {
        ApiRequester requester = (ApiRequester) field(ApiRequester.class, "instance").get(null);
        if (requester != null) {
            requester.cancelAllRequests();
        }
        field(DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
        ((ThreadLocal<?>) field(AnimationUtils.class, "sAnimationState").get(null)).remove();
        field(Choreographer.class, "mLastFrameTimeNanos").setLong(Choreographer.getInstance(), 0);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Signs msisdn in (the prefs LoginActivity stores) and starts the program up to MainActivity. */
    public static MainScreen open(String msisdn) throws Exception {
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

    /** One request to the stand-in, as the app sends it (JSON body, UserKey header); also its test controls. */
    public static JSONObject post(String path, JSONObject body, String userKey) throws Exception {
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
    public JSONObject api(String path, JSONObject body) throws Exception {
        String key = main.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).getString("tr.ixvoza.appUSER_KEY", null);
        return post(path, body, key);
    }

    /** Runs the main looper (and the request threads) until the condition holds, or false after 30 s of the clock. */
    private static boolean poll(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                return true;
            }
            pause(20);
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and the request threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!poll(condition)) {
            fail("condition not met in time" + popupText());
        }
    }

    /** Lets pending requests answer and delayed work (progress dialog, reloads) run. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until every request sent so far has answered on the main thread. */
    public static void requestsAnswered() throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field(ApiRequester.class, "executor")
                .get(field(ApiRequester.class, "instance").get(null));
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main_content);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T waitForContent(Class<T> type) {
        waitFor(() -> type.isInstance(content()) && content().getView() != null);
        return (T) content();
    }

    /**
     * Opens the drawer and taps the menu row with this title: from the root menu (the back row
     * leads there from a sub menu), opening "Menüm" first for its rows.
     */
    public void menu(String title) {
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
    public static View row(RecyclerView list, String text) {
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
    public static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under view (itself included) showing exactly this text, or null. */
    public static TextView find(View view, String text) {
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
        if (root instanceof RecyclerView && root.canScrollVertically(1)) {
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

    /** The view under root showing this text, waiting (and scrolling down) for it to appear. */
    public static TextView waitForText(View root, String text) {
        final TextView[] found = new TextView[1];
        if (!poll(() -> {
            layout(root);
            if ((found[0] = find(root, text)) == null) {
                scrollDown(root);
            }
            return found[0] != null;
        })) {
            fail("'" + text + "' not on screen: " + texts(root) + popupText());
        }
        return found[0];
    }

    /** Taps the list item (a row or cell of a RecyclerView) that shows this text. */
    public static void tapItem(View root, String text) {
        View item = waitForText(root, text);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The app's popup on screen now, waiting for it to appear. */
    public static Dialog waitForPopup() {
        waitFor(() -> popup() != null);
        return popup();
    }

    /**
     * The newest popup still showing: a progress dialog that a slow load shows (and hides) after
     * it is newer, but does not hide it.
     */
    private static Dialog popup() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message) != null) {
                return d;
            }
        }
        return null;
    }

    /** The message of the popup on screen, "" while none shows. */
    public static String popupMessage() {
        Dialog popup = popup();
        return popup == null ? "" : ((TextView) popup.findViewById(R.id.text_view_dialog_vodafone_tv_popup_message)).getText().toString();
    }

    private static String popupText() {
        return popupMessage().isEmpty() ? "" : ", popup: " + popupMessage();
    }

    /** Taps a button of the popup on screen (done, yes or no). */
    public static void popupTap(int buttonId) {
        waitForPopup().findViewById(buttonId).performClick();
        waitFor(() -> true);
    }
}
