/*
 * Static helpers for the tv.norvator.app screen tests. start resets the test server and the app's
 * statics before a test, and end closes every screen opened through logOn or open, which are kept
 * in OPENED. pump runs the main looper and then each DataDownloaderService intent by hand,
 * repeating until no more work appears. waitFor repeats pump, a short real sleep and a step of the
 * device clock until a condition holds or 20 s pass. assertPlays and seen inspect the view tree of
 * a running player. Tests call start before and end after each test.
 */
package tv.norvator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import tr.ixvoza.app.R;
import tv.norvator.app.activities.FullScreenPlayer;
import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.factories.DataDownloaderHandlersFactory;
import tv.norvator.app.fragments.ProgramsGrid;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.Channel;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.services.DataDownloaderService;

/**
 * Support of the tv.norvator.app screen tests: the stand-in, logging on from LogonActivity as a user does, and the
 * platform's part that Robolectric leaves out: the IntentService DataDownloaderService runs each intent sent to it.
 */
public final class TvScreens {

    /**
     * Base address of the test server: the system property stub.port, or 18080 when it is unset.
     * post and the tests build their URLs on it.
     */
    public static final String STAND_IN = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080) + "/";
    /** The base URL the stand-in's index hands out. */
    public static final String TLS_BASE = "http://127.0.0.1:" + Integer.getInteger("stub.tls.port", 18443) + "/tv/iphone/";

    /**
     * Every controller opened through logOn or open; end destroys them and empties the list.
     * Activities built elsewhere are not in it.
     */
    private static final java.util.List<ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private TvScreens() {
    }

    /** A fresh process: the stand-in's data as in its files, and the statics a new process starts with. */
    public static void start() throws Exception {
        stubs.server.StubServer.startOnce();
        // an earlier test's request still running gets no relogin, whose failure would end the JVM (System.exit)
        tv.norvator.app.networking.WebServiceRequest.setReloginData(null);
        // No cookie of an earlier test's session carries over into this one.
        tv.norvator.app.networking.WebServiceRequest.cookies = null;
        // Asks the server to bring its data back to the state in its files.
        post("test/reset.aspx");
        // end also runs here, so a test that failed before its own end leaves no open screens and
        // no LocalBroadcastManager instance behind.
        end();
        if (Boolean.getBoolean("tvscreens.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // The tablet flag goes back to unset, as in a new process.
        setStatic(SystemHelper.class, "mTabletValueSet", false);
        // This is half of Long.MIN_VALUE rather than MIN_VALUE itself. A current time minus this
        // value still fits in a long, where minus MIN_VALUE would overflow.
        setStatic(Channel.class, "lastNetworkCheckCache", Long.MIN_VALUE / 2);
        DataDownloaderService.mLoadingChannels = false;
        DataDownloaderService.mProgramsLoading = 0;
        DataDownloaderService.mUrlToDownload.clear();
        // Empties the app's database, so data downloaded by an earlier test is gone.
        DataDownloaderService.clearDB(app());
        // mLoadedIds is private, so it is read by reflection. The set is cleared in place, and the
        // field itself is never reassigned.
        Field loaded = ProgramsGrid.class.getDeclaredField("mLoadedIds");
        loaded.setAccessible(true);
        ((Set<?>) loaded.get(null)).clear();
        // a device delivers the play broadcast, which names tv.norvator.app's PlayerReceiver, to that receiver only;
        // Robolectric also hands the same Intent object to every receiver whose filter matches its action, and
        // app.norvator.tv.online's receiver then retargets it to its own player
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof app.norvator.tv.online.receivers.PlayerReceiver) {
                app().unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /**
     * LocalBroadcastManager keeps its first context and receivers in a static, which outlives a test's application:
     * the next test starts with a new one, as a new process does.
     */
    public static void end() throws Exception {
        // the test's screens close, so their loaders and tasks deliver nothing into the next test
        for (ActivityController<?> c : OPENED) {
            // A screen that has already destroyed itself may throw here; the loop goes on with the
            // others.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the screen itself
            }
        }
        OPENED.clear();
        try {
            // Runs what the destroyed screens posted, so it cannot reach the next test.
            idle();
        } catch (RuntimeException e) {
            // a closed screen's late result
        }
        // Dropping the static instance makes the next getInstance build a new one on the new
        // application.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Logs on from LogonActivity with login and password and answers the screen it opens. */
    public static Intent logOn(String login, String password) {
        // setup runs create, start and resume, as a launch does.
        ActivityController<LogonActivity> controller = Robolectric.buildActivity(LogonActivity.class).setup();
        OPENED.add(controller);
        FragmentActivity logon = controller.get();
        // Lets the screen commit the logon dialog, which the lookup by tag below depends on.
        idle();
        DialogFragment f = (DialogFragment) logon.getSupportFragmentManager().findFragmentByTag("logonFragment");
        assertNotNull(f);
        View dialog = f.getView();
        ((EditText) dialog.findViewById(R.id.login)).setText(login);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.login_btn).performClick();
        // Returns whatever the logon starts; it may be started by a receiver or a service rather
        // than by the screen.
        return nextActivity();
    }

    /** The next start of the given activity, passing over others. */
    public static Intent nextActivity(Class<? extends Activity> type) {
        // An array gives the lambda a holder it can assign. Each poll takes one intent off the
        // queue, so starts of other types are consumed and lost.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /**
     * Builds and resumes the activity, records it for end, then runs the work its start triggered.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        pump();
        return c.get();
    }

    /** The next activity started (by an activity, a receiver or a service), waiting for it. */
    public static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs what is due on the main looper and the intents sent to DataDownloaderService, until nothing is left. */
    public static void pump() {
        // Repeats until a pass runs no downloader intent. A handler may start further services or
        // post to the looper, and that work needs a new pass.
        boolean ran;
        do {
            idle();
            ran = false;
            Intent i;
            // getNextStartedService takes the intent off the queue. Intents for other services are
            // dropped without being run.
            while ((i = shadowOf(app()).getNextStartedService()) != null) {
                if (i.getComponent() != null && DataDownloaderService.class.getName().equals(i.getComponent().getClassName())) {
                    // The handler runs synchronously on the test thread. An intent with no handler
                    // still counts as run, so one more pass follows.
                    DataDownloaderHandler h = new DataDownloaderHandlersFactory(app()).createhandler(i);
                    if (h != null) {
                        h.execute();
                    }
                    ran = true;
                }
            }
        } while (ran);
    }

    /** Background threads post to the main looper: let both run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not device time; on timeout an AssertionError ends the
        // wait.
        long end = System.currentTimeMillis() + 20000;
        pump();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // With tvscreens.log set, every thread's stack is printed before the failure, to
                // show what was still running.
                if (Boolean.getBoolean("tvscreens.log")) {
                    for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                        System.out.println("THREAD " + t.getKey().getName() + " " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n   "));
                    }
                }
                throw new AssertionError("timed out");
            }
            try {
                // A real sleep gives background threads time to finish and to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the screens wait a moment (e.g. 1.5 s before the now-on-TV load): let the device clock move on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
        }
    }

    /**
     * Runs only the tasks due at the current device time; the clock does not move.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends a POST with an empty body. Reading the response code waits for the server to answer;
     * the status itself is not checked.
     */
    public static void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        c.getResponseCode();
        c.disconnect();
    }

    /**
     * Sets a static field even when it is private; it fails when the class does not declare that
     * field itself.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Chooses an entry of an ActionBarSherlock activity's options menu as the platform does: the window's panel menu
     * is created and prepared by the activity, then the item is selected.
     */
    public static void chooseMenuItem(Activity activity, int id) {
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        // Passes null as the view; the menu is prepared the way the platform prepares its panel.
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        // findItem returns null for an id the activity did not add, and that null is passed on.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        pump();
    }

    /** Chooses an entry of the contextual action bar a fragment's long press started (its field mActionMode). */
    public static void chooseActionModeItem(Object fragment, int id) throws Exception {
        // getDeclaredField looks only at the fragment's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field mode = fragment.getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((com.actionbarsherlock.view.ActionMode) mode.get(fragment)).getMenu().performIdentifierAction(id, 0);
        pump();
    }

    /** The platform hands a push message to the GCM receiver, which starts GCMIntentService; the service runs it. */
    public static void push(Intent message) {
        // The caller's intent is changed in place: its action and category are set before it is
        // sent.
        app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("tr.ixvoza.app"));
        idle();
        Intent service;
        // Skips and drops other started services. If the queue runs out first, service is null and
        // the loop fails with a NullPointerException.
        do {
            service = shadowOf(app()).getNextStartedService();
        } while (!tr.ixvoza.app.GCMIntentService.class.getName().equals(service.getComponent().getClassName()));
        // Runs the service directly with start id 1, since the broadcast only queues its start.
        Robolectric.buildService(tr.ixvoza.app.GCMIntentService.class, service).create().startCommand(0, 1);
        idle();
    }

    /** The play intent opens tv.norvator.app's player on the channel, which plays the stream the stand-in hands out. */
    public static FullScreenPlayer assertPlays(Intent play, long stationId, String streamId) {
        assertEquals(FullScreenPlayer.class.getName(), play.getComponent().getClassName());
        // Mode 0 is expected, and -1 is the default, so a missing extra fails.
        assertEquals(0, play.getIntExtra("tr.ixvoza.app.playback.INTENT_EXTRA_MODE", -1));
        assertEquals(stationId, play.getLongExtra("tr.ixvoza.app.playback.CHANNEL_ID", -1));
        FullScreenPlayer player = open(FullScreenPlayer.class, play);
        // looked up inside the wait: the player may not hold its video view yet
        VideoView[] video = new VideoView[1];
        // The view is searched anew on each try, and the wait lasts until the view has a path set.
        waitFor(() -> (video[0] = find(player.getWindow().getDecorView(), VideoView.class)) != null
                && shadowOf(video[0]).getVideoPath() != null);
        // For a streamId of "x" the path must be TLS_BASE + "media/live/x.m3u8".
        assertEquals(TLS_BASE + "media/live/" + streamId + ".m3u8", shadowOf(video[0]).getVideoPath());
        return player;
    }

    /**
     * Whether the player shows a text its user sees: on a shown view drawn over the video (the video's surface hides
     * what lies under it), on the screen and below the action bar.
     */
    public static boolean seen(FullScreenPlayer player, Predicate<CharSequence> text) {
        // The top limit is the action bar's height when the bar is showing, else 0.
        return seenOverVideo(player.getWindow().getDecorView(),
                player.getSupportActionBar().isShowing() ? player.getSupportActionBar().getHeight() : 0, text);
    }

    /** The same for any player's window (both legacy parts' players), with the height its action bar takes. */
    public static boolean seenOverVideo(View decor, int top, Predicate<CharSequence> text) {
        // A window without a VideoView has nothing to show text over, so the result is false.
        VideoView video = find(decor, VideoView.class);
        return video != null && seen(decor, text, video, top, decor.getHeight());
    }

    /**
     * Walks the tree depth-first. A matching shown TextView counts only under two conditions.
     * First, its ancestor that is a sibling of the video must come after the video in the shared
     * parent, which means it is drawn over the video. Second, the text must lie between top and
     * bottom. For example, with a 56 px action bar, text starting at y 40 is not seen.
     */
    private static boolean seen(View v, Predicate<CharSequence> text, VideoView video, int top, int bottom) {
        if (v instanceof TextView && v.isShown() && text.test(((TextView) v).getText())) {
            View over = v;
            // Climbs until the parent is the video's parent, or until the root is reached; there
            // the check below fails.
            while (over.getParent() != video.getParent() && over.getParent() instanceof View) {
                over = (View) over.getParent();
            }
            ViewGroup player = (ViewGroup) video.getParent();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Only the vertical bounds are checked; the horizontal position does not matter.
            if (over.getParent() == player && player.indexOfChild(over) > player.indexOfChild(video)
                    && at[1] >= top && at[1] + v.getHeight() <= bottom) {
                return true;
            }
        }
        // Children are tried in order, and the first match ends the search.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (seen(((ViewGroup) v).getChildAt(i), text, video, top, bottom)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first pre-order search that returns the view itself when it matches, else the first
     * match among its descendants, else null.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
