package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.smartphone.VodHomeActivity;
import app.norvator.tv.online.vod.activities.smartphone.VodOwnersActivity;

/** VOD jobs of app.norvator.tv.online (O16–O21, O42–O44) on a phone, after logging on from LogonActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodTest extends OnlineTestBase {

    @Test
    public void ownersLeadToAnOwnersMenuAndMovies() throws Exception {
        logOn("anna", "anna2024");
        VodOwnersActivity owners = open(VodOwnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VodOwnersActivity.class).putExtra("contentType", 1L));
        final ListView list = owners.findViewById(R.id.ownersGrid);
        // two VOD owners between the banner and the owner strip
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.seeAllBtn).performClick();
        Intent next = nextStarted(owners);
        assertEquals(VodHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(VodHomeActivity.OWNER_ID));

        VodHomeActivity home = open(VodHomeActivity.class, next);
        final ListView menu = home.findViewById(R.id.menuListView);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
        // movies: categories, alphabetical (shown first) and most recent pages
        shadowOf(menu).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        final AbsListView movies = home.findViewById(R.id.moviesList);
        waitFor(() -> movies.getAdapter() != null && movies.getAdapter().getCount() > 0);
        shadowOf(movies).populateItems();
        shadowOf(movies).performItemClick(0);
        next = nextStarted(home);
        assertEquals(VodDetailsActivity2.class.getName(), next.getComponent().getClassName());
    }
}
