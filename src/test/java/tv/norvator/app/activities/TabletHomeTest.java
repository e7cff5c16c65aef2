/*
 * Drives the tablet home screen end to end. Setup starts the TvScreens environment, logs on,
 * checks that the resulting intent targets HomeActivity and opens it, and teardown ends the
 * environment so each test starts fresh. The test reaches the pager's pages through the tags
 * FragmentPagerAdapter gives their fragments. It waits until all three pages have filled their
 * first tile, then clicks a film tile and a primetime tile and inspects the intents they start.
 */
package tv.norvator.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static tv.norvator.app.TvScreens.logOn;
import static tv.norvator.app.TvScreens.nextActivity;
import static tv.norvator.app.TvScreens.open;
import static tv.norvator.app.TvScreens.waitFor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import tr.ixvoza.app.R;
import tv.norvator.app.NorvatorTestRunner;
import tv.norvator.app.TvScreens;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;

/**
 * Job N13: on a tablet, logging on opens Home, whose pages show what is on now and the newest films, tonight's
 * primetime, and the most watched films; a film opens its VOD page and a primetime programme the TV guide on it.
 */
@RunWith(NorvatorTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletHomeTest {

    /**
     * Set only by logOnToHome, so every helper assumes setup has already run.
     */
    private HomeActivity mHome;

    @Before
    public void logOnToHome() throws Exception {
        TvScreens.start();
        Intent next = logOn("anna", "anna2024");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        mHome = open(HomeActivity.class, next);
    }

    @After
    public void end() throws Exception {
        TvScreens.end();
    }

    /** The view of the pager's page (FragmentPagerAdapter tags its fragments by pager id and position). */
    private View page(int position) {
        // Needs the page's fragment to exist already: for a page the pager has not created, the
        // lookup yields null and the getView call throws NullPointerException.
        return mHome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + position).getView();
    }

    private static String text(View page, int tile, int id) {
        return ((TextView) page.findViewById(tile).findViewById(id)).getText().toString();
    }

    @Test
    public void pagesShowLiveTvFilmsAndPrimetimeAndOpenThem() {
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.home_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Polls because the tiles fill in after asynchronous loads; a single check right after
        // opening would see empty titles on some pages.
        waitFor(() -> !text(page(0), R.id.home_tv_1, R.id.streamProgramTitle).isEmpty()
                && !text(page(0), R.id.home_vod_1, R.id.movie_title).isEmpty()
                && !text(page(1), R.id.home_primetime_1, R.id.programTitle).isEmpty()
                && !text(page(2), R.id.home_vod_mostwatched_1, R.id.movie_title).isEmpty());

        page(0).findViewById(R.id.home_vod_1).performClick();
        assertNotNull(nextActivity(VodLandingPageActivity.class).getStringExtra("vodId"));

        // Shows the second page before the click so its tile is the one a user could tap; page(1)
        // itself is found through the fragment manager either way.
        pager.setCurrentItem(1);
        page(1).findViewById(R.id.home_primetime_1).performClick();
        Intent guide = nextActivity(TvGuideActivity.class);
        // The expected channel is read back from the clicked tile rather than fixed, so the guide
        // must open on whatever channel the tile shows.
        assertEquals(text(page(1), R.id.home_primetime_1, R.id.channelName), guide.getStringExtra(TvGuideActivity.CHANNEL_NAME));
        assertNotNull(guide.getStringExtra(TvGuideActivity.PROGRAM_LOC_ID));
    }
}
