package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.infos.ChannelInfo;

@RunWith(RobolectricTestRunner.class)
public class WatchTVTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /** T16: "TV İzle" lists the channels with the programme on air; the star, play and detail act on a channel. */
    @Test
    public void channelListWithNowPlayingFavouriteStarAndPlay() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        RecyclerView list = openChannelList(screen);
        JSONObject dora = screen.api("Subscriber/UserInfo", new JSONObject()).getJSONObject("Data").getJSONArray("Channels").getJSONObject(0);
        assertEquals("Dora TV", text(MainScreen.rowAt(list, 0), R.id.text_view_watch_tv_channel_name));
        assertEquals(dora.getString("EpgTitle"), text(MainScreen.rowAt(list, 0), R.id.text_view_watch_tv_title));
        assertEquals("Radyo Dora", text(MainScreen.rowAt(list, 5), R.id.text_view_watch_tv_channel_name));

        // the star of "Haber 24" makes it a favourite on the server, a second tap takes it back
        MainScreen.rowAt(list, 1).findViewById(R.id.image_view_watch_tv_favorite).performClick();
        screen.waitFor(() -> favourites(screen).toString().contains("Haber 24"));
        MainScreen.rowAt(list, 1).findViewById(R.id.image_view_watch_tv_favorite).performClick();
        screen.waitFor(() -> !favourites(screen).toString().contains("Haber 24"));

        // play: no blackout now (7000), the player gets the channel
        MainScreen.rowAt(list, 0).findViewById(R.id.image_view_watch_tv_play).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, ((ChannelInfo) Parcels.unwrap(player.getParcelableExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO"))).getChannelId());
        assertFalse(player.hasExtra("tr.ixvoza.appBLACKOUT_LIST"));

        // the detail area opens the channel's programme guide
        MainScreen.rowAt(list, 1).findViewById(R.id.linear_layout_watch_tv_detail).performClick();
        screen.waitForContent(ProgramFlowFragment.class);
    }

    /** The checks before playing: adult confirmation, the package, the network the channel allows, blackouts. */
    @Test
    public void adultPackageNetworkAndBlackoutChecks() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        RecyclerView list = openChannelList(screen);

        // "Gece Sineması" is for adults: No stops, Yes goes on to the package check (not in this subscriber's packages)
        MainScreen.rowAt(list, 4).performClick();
        MainScreen.waitFor(() -> true);
        assertEquals(screen.main.getString(R.string.watch_tv_age_alert), MainScreen.popupMessage());
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MainScreen.rowAt(list, 4).performClick();
        MainScreen.waitFor(() -> true);
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_yes);
        MainScreen.waitFor(() -> MainScreen.popupMessage().startsWith("Paketiniz bu içeriği kapsamamaktadır"));
        assertNull(Shadows.shadowOf(screen.main).getNextStartedActivity());
        MainScreen.popupTap(R.id.image_view_dialog_vodafone_tv_popup_close);

        // "Spor Arena" is not for mobile data; on Wi-Fi it plays with the blackout the server has for it now
        ConnectivityManager connectivity = (ConnectivityManager) screen.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MainScreen.rowAt(list, 3).performClick();
        MainScreen.waitFor(() -> true);
        assertEquals(screen.main.getString(R.string.watch_tv_mobile_alert), MainScreen.popupMessage());
        MainScreen.popupTap(R.id.button_dialog_vodafone_tv_popup_done);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainScreen.rowAt(list, 3).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("tr.ixvoza.appBLACKOUT_LIST").contains("yayın hakları"));
    }

    /** T21: the favourite channels; a tap plays one, the icon removes it, an empty list (7000) shows the empty text. */
    @Test
    public void favouriteChannelsPlayAndRemove() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        screen.menu("Favorilerim");
        FavoritesFragment favourites = screen.waitForContent(FavoritesFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.recycler_view_favorites);
        screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Dora TV", text(MainScreen.rowAt(list, 0), R.id.text_view_favorites_name));

        MainScreen.rowAt(list, 0).performClick();
        Intent player = MainScreen.nextStarted(screen.main);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        MainScreen.rowAt(list, 0).findViewById(R.id.image_view_favorites_icon).performClick();
        screen.waitFor(() -> favourites.getView().findViewById(R.id.relative_layout_favorites_empty_holder).isShown());
        assertEquals("Favori kanalınız bulunmamaktadır.", text(favourites.getView(), R.id.text_view_favorites_empty));
        assertEquals(7000, screen.api("Favorite/Channels", new JSONObject()).getInt("ErrorCode"));
    }

    /** The hourly guide reload and the minute re-match stop while the list is paused and start again on resume. */
    @Test
    public void guideRefreshStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        MainScreen screen = MainScreen.start("905321111111");
        openChannelList(screen);
        WatchTVFragment fragment = (WatchTVFragment) screen.content();
        screen.waitFor(() -> field(fragment, "epgList") != null);

        // back to the list after another screen: the guide loaded before still reloads within the hour
        screen.controller.pause().resume();
        MainScreen.requestsAnswered();
        assertTrue(field(fragment, "epgHandler") != null && field(fragment, "channelHandler") != null);

        // a minute later (the user data is no longer cached) the channels asked for on resume answer after the list
        // was left: nothing runs on in the background
        tr.ixvoza.app.activities.BaseActivity.lastUserInfoFetchTime = 0;
        screen.controller.pause().resume().pause();
        MainScreen.requestsAnswered();
        assertNull(field(fragment, "channelHandler"));
    }

    private static Object field(Object owner, String name) {
        try {
            return MainScreen.field(WatchTVFragment.class, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RecyclerView openChannelList(MainScreen screen) throws InterruptedException {
        screen.menu("TV İzle");
        WatchTVFragment fragment = screen.waitForContent(WatchTVFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view_watch_tv);
        screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        return list;
    }

    private static JSONArray favourites(MainScreen screen) {
        try {
            JSONObject data = screen.api("Favorite/Channels", new JSONObject()).optJSONObject("Data");
            return data == null ? new JSONArray() : data.getJSONArray("Channels");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
