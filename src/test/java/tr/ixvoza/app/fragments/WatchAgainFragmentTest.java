/*
 * Once the session's channel list has loaded, opens the watch-again fragment through
 * MainActivity's fragment navigation with no arguments. It then checks that the list has one row
 * per session channel, with the first channel's name in the first row.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;

/** T40: the watch-again list, opened through the main screen's fragment navigation, lists the channels. */
@RunWith(RobolectricTestRunner.class)
public class WatchAgainFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    @Test
    public void watchAgainListsTheChannels() throws Exception {
        MainScreen screen = MainScreen.start("905322222222");
        // the channel list arrives on its own request after the landing page
        MainScreen.waitFor(() -> AppSession.getInstance().getChannels().size() > 0);

        // The null arguments mean the fragment is opened without any; the values compared below
        // all come from AppSession.
        screen.main.openFragmentWithArgs(WatchAgainFragment.class, null);
        WatchAgainFragment watchAgain = screen.waitForContent(WatchAgainFragment.class);

        RecyclerView list = watchAgain.getView().findViewById(R.id.recycler_view_watch_again);
        // The expected count is read from the session after the fragment has opened, so it is the
        // same list the fragment shows.
        int channels = AppSession.getInstance().getChannels().size();
        assertTrue(channels > 0);
        assertEquals(channels, list.getAdapter().getItemCount());
        TextView first = MainScreen.rowAt(list, 0).findViewById(R.id.text_view_watch_again_title);
        // The first row must match the first session channel, so the list keeps the session's
        // order.
        assertEquals(AppSession.getInstance().getChannels().get(0).getChannelName(), first.getText().toString());
    }
}
