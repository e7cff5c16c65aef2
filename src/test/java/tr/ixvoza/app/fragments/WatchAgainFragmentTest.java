package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.LoginActivity;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.helpers.ApiRequester;

/** T40: the watch-again list, opened through the main screen's fragment navigation, lists the channels. */
@RunWith(RobolectricTestRunner.class)
public class WatchAgainFragmentTest {

    /** As in a new process: the request singleton is built again for this test's application. */
    @Before
    public void freshRequester() throws Exception {
        Field instance = ApiRequester.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        AppSession.reset();
    }

    @Test
    public void watchAgainListsTheChannels() throws Exception {
        StubServer.startOnce();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText("905322222222");
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        Intent main = null;
        for (long end = System.currentTimeMillis() + 30000; main == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            main = shadowOf(login).getNextStartedActivity();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        activity.openFragmentWithArgs(WatchAgainFragment.class, null);
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recycler_view_watch_again);
        int channels = AppSession.getInstance().getChannels().size();
        assertTrue(channels > 0);
        assertEquals(channels, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.text_view_watch_again_title);
        assertEquals(AppSession.getInstance().getChannels().get(0).getChannelName(), first.getText().toString());
    }
}
