/*
 * Exercises set-top box features against a test server reached at STAND_IN. The tests cover
 * choosing a box after logging on and again from settings, and remote keys reaching the box on
 * phone and tablet. They also cover playing a live channel or a film on the box, and the box's
 * smart-card PIN round trip through the phone's PIN dialog. connectBox takes the
 * StbCommunicationService intent the logon started, gives it a free port and creates the service,
 * so the box can reach the phone. mLink holds that service so the @After step can destroy it.
 * Every check on the box's side goes through box(), which fetches the box's recorded state as JSON
 * from the server.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.BlankParentalDialogActivity;
import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.ChannelsActivity;
import app.norvator.tv.online.activities.smartphone.SettingsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.ds.listeners.DashboardCallback.DashboardAction;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.services.StbCommunicationService;
import app.norvator.tv.online.fragments.AbstractChannelsFragment;
import app.norvator.tv.online.misc.TabsMenu;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;

/**
 * The set-top box jobs against the server stand-in and its box (stubs/server LegacyStb, which long-polls the phone's
 * StbCommunicationService once the phone announces itself): O3 (choose the box after logging on, and again in the
 * settings), O24 (remote control keys reach the box, phone and tablet), O25 (watch on TV: a live channel from the
 * guide goes to the box through the server, a film from the player through the box link) and O28 (the box asks its smart-card PIN, the phone's PIN dialog sends it back).
 * The drawer lists no "Remote" entry (ActivityDrawer.initTabs drops it), so the tests call the screen's handler of
 * that entry, as the drawer would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StbTest extends OnlineTestBase {

    /**
     * Set only by connectBox; stays null in tests that never start the box link.
     */
    private ServiceController<StbCommunicationService> mLink;

    @After
    public void closeLink() {
        // Destroying the service after each test stops its server, so the next test can start its
        // own.
        if (mLink != null) {
            mLink.destroy();
        }
    }

    @Test
    public void twoBoxesAskWhichOneAndTheChoiceIsStored() throws Exception {
        submitLogon(new Intent(), "carl", "carl2024");
        ListView boxes = boxChooser(mLogon);
        // Account carl has two boxes, so the chooser is shown instead of going straight on.
        assertEquals(2, boxes.getAdapter().getCount());
        assertEquals("stb-carl-02", boxes.getAdapter().getItem(1));
        shadowOf(boxes).performItemClick(1);
        assertEquals(WatchTvActivity.class.getName(), nextStarted(mLogon).getComponent().getClassName());
        // The chosen serial is stored under "kABoxSerial", and choosing also moves on to live TV.
        assertEquals("stb-carl-02", prefs().getString("kABoxSerial", null));

        // settings, "Stb": the other box
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.onAction(DashboardAction.Stb);
        boxes = boxChooser(settings);
        shadowOf(boxes).performItemClick(0);
        // A second choice from settings overwrites the stored serial.
        assertEquals("stb-carl-01", prefs().getString("kABoxSerial", null));
    }

    @Test
    public void remoteKeysReachTheBox() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        connectBox("stb-anna-01");
        String[] tabs = home.getResources().getStringArray(R.array.tabs_menu);
        // The remote entry is selected by its index in the tabs array, with a fresh adapter over
        // the same strings, as the drawer would call the handler.
        home.selectMenuItem(Arrays.asList(tabs).indexOf(home.getString(R.string.remote)),
                new ArrayAdapter<>(home, android.R.layout.simple_list_item_1, tabs), TabsMenu.WatchTv);
        View pad = remote(home);

        button(pad, "5").performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        // The server keeps the keys in the order received, so "5" then OK must arrive as exactly
        // these two codes; the wait lasts until the phone's sends have reached the box.
        waitFor(() -> "[53,13]".equals(box("stb-anna-01").optJSONArray("keys").toString()));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void onATabletRemoteKeysReachTheBox() throws Exception {
        HomeActivity home = open(HomeActivity.class, logOn("anna", "anna2024"));
        connectBox("stb-anna-01");
        String[] tabs = home.getResources().getStringArray(R.array.tabs_menu_tablet);
        home.selectMenuItem(Arrays.asList(tabs).indexOf(home.getString(R.string.remote)),
                new ArrayAdapter<>(home, android.R.layout.simple_list_item_1, tabs), TabsMenu.Home);
        View pad = remote(home);

        pad.findViewById(R.id.btn_vol_up).performClick();
        // On the tablet, a single volume key must produce exactly one recorded code.
        waitFor(() -> "[447]".equals(box("stb-anna-01").optJSONArray("keys").toString()));
    }

    @Test
    public void aLiveChannelFromTheGuidePlaysOnTheBox() throws Exception {
        logOn("anna", "anna2024");
        ChannelsActivity guide = open(ChannelsActivity.class, new Intent());
        final ListView channels = guide.findViewById(R.id.listView);
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        // Children are created so row 0 exists for the long press.
        shadowOf(channels).populateItems();
        Channel first = (Channel) channels.getAdapter().getItem(0);

        // a long press on the channel: its actions, "watch on TV" among them
        channels.getChildAt(0).performLongClick();
        // The action mode is held in a private field, so reflection is the only way to reach its
        // menu and trigger "watch on TV".
        Field mode = AbstractChannelsFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        // The first AbstractChannelsFragment among the activity's fragments is the one whose
        // action mode the long press opened.
        Menu actions = ((ActionMode) mode.get(guide.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AbstractChannelsFragment).findFirst().get())).getMenu();
        assertTrue(actions.findItem(R.id.menu_watch_on_tv).isVisible());
        actions.performIdentifierAction(R.id.menu_watch_on_tv, 0);

        // No box link is started in this test: the request reaches the box only through the
        // server, and the test waits for it to appear there.
        waitFor(() -> box("stb-anna-01").optJSONObject("playing") != null);
        JSONObject playing = box("stb-anna-01").getJSONObject("playing");
        assertEquals("live", playing.getString("evt"));
        // The box must play the same station as the first channel row, compared as strings.
        assertEquals(String.valueOf(first.getStationId()), playing.getString("stationId"));
    }

    @Test
    public void aFilmFromThePlayerPlaysOnTheBox() throws Exception {
        logOn("anna", "anna2024");
        connectBox("stb-anna-01");

        watchOnTv(playFilm("1002", "Paper Moons"));
        waitFor(() -> box("stb-anna-01").optJSONObject("playing") != null);
        JSONObject playing = box("stb-anna-01").getJSONObject("playing");
        assertEquals("playVideoById", playing.getString("evt"));
        assertEquals("1002", playing.getString("id"));
        // Anna's box never asked a PIN, so the film went straight to playing.
        assertEquals(0, box("stb-anna-01").getInt("pinPrompts"));
    }

    @Test
    public void theBoxAsksItsSmartCardPinAndGetsItFromThePhone() throws Exception {
        submitLogon(new Intent(), "carl", "carl2024");
        // Choosing carl's second box, stb-carl-02, the box that asks its smart-card PIN later.
        shadowOf(boxChooser(mLogon)).performItemClick(1);
        // Consumes the screen started after the choice, so later reads of started activities see
        // only new ones.
        nextStarted(mLogon);
        connectBox("stb-carl-02");

        watchOnTv(playFilm("1002", "Paper Moons"));
        // the box asks: the PIN dialog comes up over whatever screen is open
        View pin = smartCardPin(false);
        // The first PIN typed is rejected by the box, which leads to the second prompt.
        LivePlaybackTest.type(pin, "1111");
        // a wrong PIN: the box asks again, the dialog says so
        pin = smartCardPin(true);
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ll_warning).getVisibility());
        LivePlaybackTest.type(pin, "2468");

        waitFor(() -> box("stb-carl-02").optJSONObject("playing") != null);
        JSONObject playing = box("stb-carl-02").getJSONObject("playing");
        assertEquals("1002", playing.getString("id"));
        // from where the phone was: the request keeps its position through the PIN round trips
        assertEquals("0", playing.getString("positionSecs"));
        // Two prompts: one before the wrong PIN and one after it.
        assertEquals(2, box("stb-carl-02").getInt("pinPrompts"));
    }

    // ------------------------------------------------------------------------------------------------------ steps

    private static ListView boxChooser(FragmentActivity a) throws InterruptedException {
        // The box chooser is a dialog fragment tagged "DevicesFragment"; the lambda stores it in
        // this array once both it and its Dialog exist.
        final DialogFragment[] d = new DialogFragment[1];
        waitFor(() -> (d[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DevicesFragment")) != null
                && d[0].getDialog() != null);
        ListView list = d[0].getDialog().findViewById(R.id.devicesList);
        // The device list fills after the dialog shows, so the wait continues until it has items,
        // then children are created for clicking.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    /** Starts the box link the logon asked for (StbCommunicationService), as the system would, and waits for the box. */
    private void connectBox(String serial) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = null;
        // Drains every started service and keeps the last StbCommunicationService intent; other
        // started services are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (StbCommunicationService.class.getName().equals(i.getComponent().getClassName())) link = i;
        }
        assertNotNull("the logon starts the box link", link);
        // a port of this test's own: the phone's web server of a previous test may still be closing
        try (ServerSocket s = new ServerSocket(0)) {
            prefs().edit().putString("prefServerPort", String.valueOf(s.getLocalPort())).commit();
        }
        // The service is built from the very intent the logon sent, then created and started with
        // start id 1.
        mLink = Robolectric.buildService(StbCommunicationService.class, link).create().startCommand(0, 1);
        // The box reports "connected" only after it has reached the phone through the service.
        waitFor(() -> box(serial).optBoolean("connected"));
    }

    private static View remote(FragmentActivity a) throws InterruptedException {
        final DialogFragment[] d = new DialogFragment[1];
        waitFor(() -> (d[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("RemoteFragment")) != null
                && d[0].getDialog() != null);
        // Pending main-thread work is run so the remote dialog's content is in place before its
        // window is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return d[0].getDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search from v for a Button whose text equals text; contentEquals compares the
     * characters of any CharSequence. Returns null when none is found.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The film played from its details ("watch", then yes), in the player PlayerReceiver opened. */
    private static FullScreenPlayer playFilm(String id, String title) throws InterruptedException {
        // The film's details are opened through VodTest, then "watch" is pressed and the
        // confirmation dialog answered yes.
        VodDetailsActivity2 details = VodTest.details(id, title);
        details.findViewById(R.id.btnRent).performClick();
        VodTest.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] player = new Intent[1];
        waitFor(() -> {
            // Drains every started activity on the application and keeps the last FullScreenPlayer
            // intent; the wait repeats until one has been started.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (FullScreenPlayer.class.getName().equals(i.getComponent().getClassName())) player[0] = i;
            }
            return player[0] != null;
        });
        FullScreenPlayer p = LivePlaybackTest.openPlayer(player[0]);
        // The player is returned only once playback has begun, so "watch on TV" then has something
        // to hand over.
        waitFor(() -> LivePlaybackTest.playing(p) != null);
        return p;
    }

    /** "Watch on TV" in the screen's menu. */
    private static void watchOnTv(FragmentActivity a) {
        // The menu click's handling runs on the main looper, so it is idled before the test checks
        // the box.
        shadowOf(a).clickMenuItem(R.id.menu_watch_on_tv);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN dialog the box's question opened (BlankParentalDialogActivity, started from the box link). */
    private static View smartCardPin(boolean wrongPinBefore) throws InterruptedException {
        // The PIN screen is started from the service, not from an activity, so it is read from the
        // application.
        Intent asked = nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(BlankParentalDialogActivity.class.getName(), asked.getComponent().getClassName());
        // "externalPinError" tells the dialog why it is shown: "pinRequired" on the first ask,
        // "pinIncorrect" after a rejected PIN.
        assertEquals(wrongPinBefore ? "pinIncorrect" : "pinRequired", asked.getStringExtra("externalPinError"));
        BlankParentalDialogActivity blank = open(BlankParentalDialogActivity.class, asked);
        // The dialog is already up once the activity has been opened, so no wait is needed before
        // reading its window.
        DialogFragment d = (DialogFragment) blank.getSupportFragmentManager().findFragmentByTag("PGDialog");
        assertTrue(d.getDialog().isShowing());
        return d.getDialog().getWindow().getDecorView();
    }

    /** The box's state as the stand-in reports it. */
    private static JSONObject box(String serial) {
        try {
            // The serial selects the box; the same request both reads the state and is polled by
            // waitFor.
            HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + "test/stb.aspx?serial=" + serial).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Closing the output stream sends an empty POST body.
            c.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure is rethrown as an AssertionError, so callers and lambdas need no checked
            // exceptions and the test fails at that step.
            throw new AssertionError(e);
        }
    }
}
