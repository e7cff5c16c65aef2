/*
 * Checks the update popup that MainActivity shows after the start. A forced update's message comes
 * with a done button that finishes MainActivity. An optional update's message comes with a button
 * that leaves it open. No popup shows when nothing newer is listed. The first two tests post
 * version 1.0 between newProcess and open rather than calling start, because start's newProcess
 * posts a reset to the server that would undo the post.
 */
package tr.ixvoza.app.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.app.Dialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.fragments.MainScreen;

/**
 * T39: the update check the main screen makes against the update file. The installed version is
 * 1.0; the file lists older versions only, unless a test adds 1.0 to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperUpdateTest {

    /**
     * Runs after each test and drops the answers of requests still under way. It also reopens the
     * click guard and resets the animation clock so the next test's screens are not affected.
     */
    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    @Test
    public void aForcedUpdateClosesTheApp() throws Exception {
        newProcess();
        post("_test/version", new JSONObject().put("version", "1.0").put("ForceUpdate", true), null);
        MainScreen app = open("905322222222");
        MainActivity main = app.main;

        Dialog popup = waitForPopup();
        assertEquals("Devam etmek için lütfen uygulamayı güncelleyin.", popupMessage());
        popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOptionalUpdateOnlyTellsOfIt() throws Exception {
        newProcess();
        post("_test/version", new JSONObject().put("version", "1.0").put("ForceUpdate", false), null);
        MainScreen app = open("905322222222");
        MainActivity main = app.main;

        Dialog popup = waitForPopup();
        assertEquals("Uygulamanın yeni bir sürümü mevcut.", popupMessage());
        popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void anUpToDateAppShowsNoPopup() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        settle();
        // popupMessage gives an empty string while no popup with a message view shows, so this
        // asserts that none appeared during the settle.
        assertEquals("", popupMessage());
        assertFalse(main.isFinishing());
    }
}
