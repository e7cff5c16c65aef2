/*
 * Gives the player tests one shared set-up and a set of helpers, with startServer run before each
 * test and finish after it, because both reach into static state that would otherwise leak from
 * one Robolectric test into the next. startServer wipes the stub server's data, the app's
 * singletons and the players' statics, then installs a ProxySelector that records the path of
 * every URI the app opens into contacted. A test then signs in, opens a player through vodIntent
 * or openVod, and pumps the main looper with waitFor or playUntil while background threads reach
 * the server, asking contactedPath which endpoints were hit. The post helpers connect with
 * Proxy.NO_PROXY, which skips the selector, so the test's own calls never show up in contacted.
 */
package tr.ixvoza.app.players;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.fragments.MainScreen;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppMonitor;
import tr.ixvoza.app.helpers.DataUsageMonitor;
import tr.ixvoza.app.helpers.EventTracker;
import tr.ixvoza.app.helpers.PlaybackReporter;
import tr.ixvoza.app.helpers.VucosMonitor;

/**
 * What the player tests share: the server stand-in (reset for each test), sign-in through the
 * login screen, waiting on the main looper for work done on other threads, and the list of
 * addresses the app connected to (read off the proxy lookup every connection makes).
 */
final class PlayerTestSupport {

    /**
     * Holds only paths, with duplicates kept. It is a CopyOnWriteArrayList because the selector
     * adds to it from the app's network threads while the test thread iterates it in
     * contactedPath. It is emptied by startServer and again by vodIntent.
     */
    static final List<String> contacted = new CopyOnWriteArrayList<>();

    private PlayerTestSupport() {
    }

    static void startServer() throws Exception {
        StubServer.startOnce();
        post("_test/reset", "{}");
        // The list is static, so without this it would still hold the previous test's paths.
        contacted.clear();
        // Robolectric gives every test a new application, while the app's singletons live on with
        // the application they were first given: they are dropped, so this test's one is used.
        for (Class<?> c : new Class<?>[]{ApiRequester.class, AppMonitor.class, DataUsageMonitor.class, EventTracker.class,
                PlaybackReporter.class, VucosMonitor.class}) {
            // Each listed class must declare a static field named exactly "instance"; if it is
            // renamed or missing, getDeclaredField throws NoSuchFieldException and every test's
            // set-up fails.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The null receiver works because the field is static; the next getInstance call then
            // builds a fresh object on this test's application.
            instance.set(null, null);
        }
        AppSession.reset();
        // the players keep their player and play/pause state in statics, which outlive a test
        setStatic(VodVideoPlayerActivity.class, "player", null);
        setStatic(VodVideoPlayerActivity.class, "isNextEpisodeTransition", false);
        setStatic(VodVideoPlayerActivity.class, "autoPlay", true);
        setStatic(VideoPlayerActivity.class, "exoPlayer", null);
        setStatic(VideoPlayerActivity.class, "playWhenReady", true);
        // A new selector is installed each time, replacing the previous test's one, so only this
        // test's connections are recorded. Every connection opened without an explicit proxy asks
        // it, and returning NO_PROXY makes that connection go direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the path is kept, with host and query dropped, so contactedPath can match
                // endpoint suffixes such as "/Stream/Access" whatever server address is
                // configured.
                contacted.add(uri.getPath());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** What a test leaves to the next: MainScreen's clean-up (requests under way, click guard, animation clock). */
    static void finish() throws Exception {
        MainScreen.finish();
    }

    /**
     * Shared reflection steps for the player statics; a wrong name throws NoSuchFieldException out
     * of startServer.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs in on the login screen with the stand-in's password of every account. */
    static void signIn(String msisdn) {
        // setup() runs create, start and resume, so the fields and button exist before the text is
        // typed and the click is made.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText(msisdn);
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        // The click starts a request that completes off the main thread. waitFor pumps the looper
        // until the app has stored a user key in prefs, which is the only sign-in completion this
        // method checks, and it gives up after 15 s with an AssertionError.
        if (!waitFor(() -> prefs().getString("tr.ixvoza.appUSER_KEY", null) != null)) {
            throw new AssertionError("sign-in did not finish");
        }
    }

    /** Opens the VOD player the way the detail screen does, with the stream address the server gives for the title. */
    static ActivityController<VodVideoPlayerActivity> openVod(String vodId, boolean series, long pauseSeconds) throws Exception {
        // The caller owns the returned controller and must drive it through pause, stop and
        // destroy, or the player keeps running.
        return Robolectric.buildActivity(VodVideoPlayerActivity.class, vodIntent(vodId, series, pauseSeconds)).setup();
    }

    /**
     * Needs a prior signIn: the user key is read from prefs, and a null key means the UserKey
     * header is left off the Detail request.
     */
    static Intent vodIntent(String vodId, boolean series, long pauseSeconds) throws Exception {
        // The series flag picks which object under Data supplies the stream, poster and title,
        // "ParentEpisode" for a series and "Content" otherwise.
        JSONObject detail = new JSONObject(post("Vod/Detail", "{\"VodId\": \"" + vodId + "\"}",
                prefs().getString("tr.ixvoza.appUSER_KEY", null))).getJSONObject("Data").getJSONObject(series ? "ParentEpisode" : "Content");
        // Cleared after the Detail call so that contacted lists only what the player itself opens,
        // not the requests left from sign-in.
        contacted.clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodVideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSTREAM_URL", detail.getString("StreamUrl"));
        intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", detail.getString("PosterImage"));
        intent.putExtra("tr.ixvoza.appORGINAL_TITLE", detail.getString("OrginalTitle"));
        intent.putExtra("tr.ixvoza.appVOD_ID", vodId);
        intent.putExtra("tr.ixvoza.appIS_SERIES", series);
        // Put as a long, so the activity has to read it back as a long extra.
        intent.putExtra("tr.ixvoza.appPAUSE_TIME", pauseSeconds);
        return intent;
    }

    /**
     * Returns the same named preferences file the app writes, so tests can read and overwrite its
     * stored user key.
     */
    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time; the device clock is not moved, and idleMainLooper()
        // runs only tasks already due.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the callbacks that background threads have posted, then checks the condition,
            // so a condition met by that work is seen in the same round.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives the other threads time to progress, so at most about 750 rounds fit in the
                // 15 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Returns false instead of throwing, so callers wrap it in assertTrue.
        return false;
    }

    /**
     * Like waitFor, but the device clock moves 50 ms a round: the player's own thread waits on that clock, so
     * it plays only while a test runs it on.
     */
    static boolean playUntil(BooleanSupplier condition) {
        // Each round takes at least 5 ms of sleep, so at most about 4000 rounds fit in 20 s, which
        // moves the device clock by up to about 200 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the device clock by 50 ms and runs every task due within that span,
            // including timed callbacks the player posts.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** A short press (down and up) on a view that acts on touches. */
    static void press(View view) {
        // Both events share downTime t. The up event comes 50 ms later, well inside the platform's
        // long-press timeout, so the view treats it as a short press and not a hold.
        long t = SystemClock.uptimeMillis();
        // The point (1,1) lies inside the view's bounds, and metaState 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Linear scan over the recorded paths, true on the first path ending with the suffix; a path
     * that was recorded earlier in the test still counts.
     */
    static boolean contactedPath(String suffix) {
        for (String path : contacted) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** A request of the test's own to the stand-in (test controls, or reading back what it stored). */
    static String post(String path, String json) throws IOException {
        return post(path, json, null);
    }

    static String post(String path, String json, String userKey) throws IOException {
        // The base URL comes from the system property, and path is appended directly, so the
        // property has to end with "/". NO_PROXY keeps these requests out of contacted.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tr.ixvoza.app.api") + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Sent only when a key is given; Vod/Detail and Epg/Channel calls pass the signed-in
        // user's key.
        if (userKey != null) {
            c.setRequestProperty("UserKey", userKey);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws an IOException on an HTTP error status, so a
        // failed call fails the test instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
