/*
 * Checks the favourite-channels list reached from Settings on phone and tablet. Each test logs on,
 * opens settings, triggers the FavChannels dashboard action, then reads the list inside the first
 * page of the pager. A tap must start the phone programmes screen or the tablet TV guide with the
 * channel's name. A long press followed by the action mode's fav item must remove that channel and
 * leave only the other. TvScreens start and end bracket each test so each test starts fresh.
 */
package tv.norvator.app.fragments;

import static org.junit.Assert.assertEquals;
import static tv.norvator.app.TvScreens.app;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.smartphone.FavChannelsActivity;
import tv.norvator.app.activities.smartphone.ProgramsActivity;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.adapters.FavChannelsListAdapter;
import tv.norvator.app.listeners.DashboardCallback.DashboardAction;

/**
 * Job N22 (the favourite channels: tap opens the channel's programmes, a long press takes it out of the
 * favourites; on a tablet the tap opens the TV guide on the channel), from LogonActivity against the stand-in.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavChannelsTest {

    @Before
    public void start() throws Exception {
        TvScreens.start();
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    @Test
    public void favouritesOpenTheirProgrammesAndALongPressRemovesOne() throws Exception {
        // the home after logging on loads the channels
        WatchTvActivity home = open(WatchTvActivity.class, logOn("anna", "anna2024"));
        GridView grid = (GridView) home.findViewById(R.id.watch_tv_gridview);
        // Waits for the channels to arrive before opening the favourites screen, which lists
        // channels the app has already loaded.
        waitFor(() -> grid.getCount() > 0);
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        settings.onAction(DashboardAction.FavChannels);
        // The action only starts the activity; nextActivity returns its intent and open then
        // builds the screen from it.
        FavChannelsActivity favourites = open(FavChannelsActivity.class, nextActivity(FavChannelsActivity.class));
        ViewPager pager = (ViewPager) favourites.findViewById(R.id.viewPager);
        assertEquals(app().getString(R.string.tv), pager.getAdapter().getPageTitle(0));
        ListView tv = (ListView) pager.getChildAt(0).findViewById(R.id.listView);
        // Both counts are needed: the adapter must hold two channels and both rows must be laid
        // out, because name reads the rows' view holders.
        waitFor(() -> tv.getCount() == 2 && tv.getChildCount() == 2);
        assertEquals("Norva One", name(tv, 0));
        assertEquals("Kids Zone", name(tv, 1));

        // Taps the second row, so the started screen must carry that row's channel and not the
        // first.
        tv.performItemClick(tv.getChildAt(1), 1, tv.getItemIdAtPosition(1));
        assertEquals("Kids Zone", nextActivity(ProgramsActivity.class).getStringExtra("channelName"));

        // The long press starts an action mode, whose fav item is then chosen through the fragment
        // that owns the list.
        tv.getOnItemLongClickListener().onItemLongClick(tv, tv.getChildAt(0), 0, tv.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(favourites.getSupportFragmentManager().findFragmentById(R.id.fragment_container), R.id.menu_fav);
        // Waits for the list to shrink to one row; the remaining name proves the pressed row was
        // the one removed.
        waitFor(() -> tv.getCount() == 1 && tv.getChildCount() == 1 && "Kids Zone".equals(name(tv, 0)));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletTheSettingsFavouritesOpenTheChannelsGuideAndALongPressRemovesOne() throws Exception {
        // the home after logging on loads the channels
        open(HomeActivity.class, logOn("anna", "anna2024"));
        tv.norvator.app.activities.tablet.SettingsActivity settings = open(tv.norvator.app.activities.tablet.SettingsActivity.class,
                new Intent(app(), tv.norvator.app.activities.tablet.SettingsActivity.class));
        settings.onAction(DashboardAction.FavChannels);
        // Runs pending work so the settings screen's second pane attaches the favourites fragment;
        // on a tablet the list appears in that pane rather than in a new activity.
        TvScreens.pump();
        Fragment pane = settings.getSupportFragmentManager().findFragmentById(R.id.settins_second_container);
        // The fragment's view exists only once it has been laid out.
        waitFor(() -> pane.getView() != null);
        ListView tv = (ListView) ((ViewPager) pane.getView().findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.listView);
        waitFor(() -> tv.getCount() == 2 && tv.getChildCount() == 2);
        assertEquals("Norva One", name(tv, 0));

        tv.performItemClick(tv.getChildAt(1), 1, tv.getItemIdAtPosition(1));
        // On a tablet the same tap opens the TV guide on the channel instead of the programmes
        // screen.
        assertEquals("Kids Zone", nextActivity(TvGuideActivity.class).getStringExtra("channelName"));

        tv.getOnItemLongClickListener().onItemLongClick(tv, tv.getChildAt(0), 0, tv.getItemIdAtPosition(0));
        TvScreens.chooseActionModeItem(pane, R.id.menu_fav);
        waitFor(() -> tv.getCount() == 1 && tv.getChildCount() == 1 && "Kids Zone".equals(name(tv, 0)));
    }

    private static String name(ListView list, int row) {
        // Reads the name from the row's ViewHolder tag rather than a TextView, so the row must
        // already be laid out.
        return ((FavChannelsListAdapter.ViewHolder) list.getChildAt(row).getTag()).mChannelName;
    }
}
