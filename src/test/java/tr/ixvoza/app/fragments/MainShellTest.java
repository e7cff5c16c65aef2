package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /** T15: the landing rows come from the server, the drawer rows open their screens, logout ends the session. */
    @Test
    public void landingRowsDrawerScreensAndLogout() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        RecyclerView rows = screen.main.findViewById(R.id.recycler_view_landing);
        screen.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        assertEquals(screen.api("Landing/Page", new org.json.JSONObject()).getJSONArray("Data").length(), rows.getAdapter().getItemCount());
        assertNotNull(MainScreen.row(rows, "Canlı TV"));
        // the banner carousel holds the server's portrait banners
        RecyclerView banners = rows.getChildAt(0).findViewById(R.id.recycler_view_landing_item);
        assertEquals(3, banners.getAdapter().getItemCount());

        screen.menu("Bildirimlerim");
        screen.waitForContent(NotificationsFragment.class);
        screen.menu("TV İzle");
        screen.waitForContent(WatchTVFragment.class);
        screen.menu("Ana Sayfa");
        screen.waitForContent(LandingPageFragment.class);

        screen.main.findViewById(R.id.linear_layout_left_menu_logout).performClick();
        Intent next = MainScreen.nextStarted(screen.main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.main.getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE).contains("tr.ixvoza.appUSER_KEY"));
    }
}
