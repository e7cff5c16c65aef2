/*
 * Ends the user's session by stamping a logout time, removing the stored login response, MSISDN
 * and user key from the "tr.ixvoza.app" preferences, resetting the in-memory AppSession and
 * opening LoginActivity in a fresh task.
 */
package tr.ixvoza.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.c.AppSession;

public class LogoutHelper
{
    public static void logout(FragmentActivity source)
    {
        SharedPreferences sharedPrefs = source.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        long logintime = new Date().getTime();
        editor.putLong("tr.ixvoza.appLOGOUT_TIME", logintime);
        editor.remove("tr.ixvoza.appLOGIN_RESPONSE");
        editor.remove("tr.ixvoza.appMSISDN");
        editor.remove("tr.ixvoza.appUSER_KEY");

        // commit writes synchronously, so the keys are already gone from disk when the login
        // screen starts.
        editor.commit();

        AppSession.reset();

        Intent mainScreen = new Intent(source, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the old task, so Back cannot return to
        // a logged-in screen.
        mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        source.startActivity(mainScreen);
    }
}
