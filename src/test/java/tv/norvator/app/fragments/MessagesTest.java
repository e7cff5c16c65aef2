package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;

/**
 * Job N27 (a push message shows a system notification that opens the app), from LogonActivity against the
 * stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        logOn("anna", "anna2024");

        TvScreens.push(new Intent().putExtra("ch", "Norva Two").putExtra("l", "x").putExtra("t", "City Detectives")
                .putExtra("dt", String.valueOf(System.currentTimeMillis())).putExtra("s", "Norva").putExtra("m", "7")
                .putExtra("msg", "Now on Norva Two"));

        NotificationManager bar = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TvScreens.waitFor(() -> shadowOf(bar).size() == 1);
        List<Notification> shown = shadowOf(bar).getAllNotifications();
        assertTrue(String.valueOf(shown.get(0).tickerText), shown.get(0).tickerText.toString().startsWith("Now on Norva Two"));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LogonActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("norvator://?channel=Norva+Two&l=x&s=1", tap.getDataString());
        // the app opens: paired, it logs on by itself
        open(LogonActivity.class, tap);
        nextActivity(WatchTvActivity.class);
    }
}
