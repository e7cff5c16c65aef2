/*
 * Starts the main screen for one number, checks that a user key is stored and clicks the left
 * menu's logout item. It then expects LoginActivity started with exactly NEW_TASK and CLEAR_TASK,
 * the session keys removed and a positive logout time stored. The @After hook calls
 * MainScreen.finish after every test.
 */
package tr.ixvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.fragments.MainScreen;

/**
 * T38: "Çıkış Yap" in the left menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    @Test
    public void logoutForgetsTheStoredSessionAndShowsTheLoginFormInANewTask() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        SharedPreferences prefs = main.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);
        assertTrue(prefs.contains("tr.ixvoza.appUSER_KEY"));

        main.findViewById(R.id.linear_layout_left_menu_logout).performClick();

        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag on the Intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(prefs.contains("tr.ixvoza.appUSER_KEY"));
        assertFalse(prefs.contains("tr.ixvoza.appMSISDN"));
        assertFalse(prefs.contains("tr.ixvoza.appLOGIN_RESPONSE"));
        // With a default of 0, a missing logout time also fails the check.
        assertTrue(prefs.getLong("tr.ixvoza.appLOGOUT_TIME", 0) > 0);
    }
}
