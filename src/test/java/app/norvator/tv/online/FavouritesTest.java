package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.smartphone.FavChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;

/**
 * Job O15 (favourite channels: the star in the player's action bar, the favourites list, a tap opens the
 * channel's guide).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest extends OnlineTestBase {

    @Test
    public void theStarInThePlayerTakesAChannelOffTheFavourites() throws Exception {
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        FullScreenPlayer player = LivePlaybackTest.play(home, "Norva One");
        waitFor(() -> LivePlaybackTest.playing(player) != null);
        settle();
        shadowOf(player).clickMenuItem(R.id.menu_fav);
        settle();

        ListView list = favourites();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kids Zone", list.getAdapter().getItem(0));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent guide = nextStarted((android.app.Activity) list.getContext());
        assertEquals(ProgramsActivity.class.getName(), guide.getComponent().getClassName());
    }

    private static ListView favourites() throws InterruptedException {
        FavChannelsActivity fav = open(FavChannelsActivity.class, new Intent());
        final ListView list = fav.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
