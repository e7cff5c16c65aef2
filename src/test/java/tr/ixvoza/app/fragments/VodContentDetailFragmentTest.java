/*
 * Opens VOD detail screens by tapping titles on the landing page, then checks what each one offers
 * depending on the subscriber's packages. For a film in a package: details, favourite, trailers,
 * playing and recommendations. For a series: its episodes grouped by season. For a film outside
 * every package: the packages popup when Play is tapped, and renting, which is refused until the
 * "_test/paying" flag is set. Played streams are checked through the intents Robolectric records
 * instead of running the player.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;

/**
 * T24: the VOD detail screen, opened from the landing page. 905322222222 holds the basic and the
 * cinema package (Kayıp Şehir, Köprü); Son Durak is in no package and can only be rented.
 */
@RunWith(RobolectricTestRunner.class)
public class VodContentDetailFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    /**
     * The detail screen is ready once its watch label appears. The label differs by access: "Hemen
     * İzle" when the film can be watched, "Satın Al" when it must be bought.
     */
    private VodContentDetailFragment openFromLanding(MainScreen app, String title, String watchLabel) {
        tapItem(app.main.findViewById(R.id.frame_layout_main_content), title);
        VodContentDetailFragment detail = app.waitForContent(VodContentDetailFragment.class);
        waitForText(detail.getView(), watchLabel);
        settle();
        return detail;
    }

    @Test
    public void aFilmOfThePackageShowsItsDetailsTrailersAndPlays() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        VodContentDetailFragment detail = openFromLanding(app, "Kayıp Şehir", "Hemen İzle");
        View screen = detail.getView();
        waitForText(screen, "Macera, Dram");
        waitForText(screen, "Deniz Aksoy, \nKerem Tan");
        // String.format uses the default locale, so the expected price follows the locale the test
        // runs in; under English it reads "14.90 TL".
        waitForText(screen, String.format("%.2f TL", 14.9));

        screen.findViewById(R.id.relative_layout_vod_content_detail_favorite).performClick();
        // "Listeye Ekli" replacing the favourite label shows that the tap took effect.
        waitForText(screen, "Listeye Ekli");

        screen.findViewById(R.id.text_view_vod_content_detail_fragman).performClick();
        tapItem(screen.findViewById(R.id.recycler_view_vod_content_detail_film), "Kayıp Şehir - Fragman");
        // getNextStartedActivity removes the intent it returns, so each start is read exactly once
        // and a later check sees only newer starts.
        Intent trailer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VodVideoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        // The trailer and film URLs carry the same number, and the suffix check tells the trailer
        // apart from the film.
        assertTrue(trailer.getStringExtra("tr.ixvoza.appSTREAM_URL").endsWith("/trailer/101_1.m3u8"));

        screen.findViewById(R.id.relative_layout_vod_content_detail_play_now).performClick();
        Intent film = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(film);
        assertEquals(VodVideoPlayerActivity.class.getName(), film.getComponent().getClassName());
        assertTrue(film.getStringExtra("tr.ixvoza.appSTREAM_URL").endsWith("/vod/101.m3u8"));
        assertEquals("Kayıp Şehir", film.getStringExtra("tr.ixvoza.appORGINAL_TITLE"));
        // titles sharing a genre with this one; a tap shows one of them in place
        settle();
        screen.findViewById(R.id.text_view_vod_for_vod_content_detail_recommendation).performClick();
        tapItem(screen.findViewById(R.id.recycler_view_vod_for_vod_content_detail_recommendation), "Zaman Yolcusu");
        // The recommended title replaces the one shown on the same screen rather than opening a
        // new one.
        waitForText(screen.findViewById(R.id.text_view_vod_content_detail_title), "Zaman Yolcusu");
    }

    @Test
    public void aSeriesListsItsEpisodesBySeasonAndAnEpisodeOpensInPlace() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        VodContentDetailFragment detail = openFromLanding(app, "Köprü", "Hemen İzle");
        View episodes = detail.getView().findViewById(R.id.recycler_view_vod_content_detail_episodes);
        // Season headers and episode rows share one list; an episode of season 1 appears between
        // the two headers.
        waitForText(episodes, "Sezon 1");
        waitForText(episodes, "Köprü 1. Sezon 3. Bölüm");
        waitForText(episodes, "Sezon 2");

        tapItem(episodes, "Köprü 2. Sezon 1. Bölüm");
        waitForText(detail.getView().findViewById(R.id.text_view_vod_content_detail_title), "Köprü 2. Sezon 1. Bölüm");
        // Comparing the instance proves the episode was shown in the same fragment, not in a new
        // one pushed onto the content.
        assertTrue(app.content() == detail);
    }

    @Test
    public void withoutAStreamUrlPlayOffersThePackages() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        // "Satın Al" as the label shows the subscriber has no stream for this film.
        VodContentDetailFragment detail = openFromLanding(app, "Son Durak", "Satın Al");

        detail.getView().findViewById(R.id.relative_layout_vod_content_detail_play_now).performClick();
        Dialog popup = waitForPopup();
        assertTrue(popupMessage(), popupMessage().contains("Paketiniz bu içeriği kapsamamaktadır"));
        // A null result means Play started no activity.
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
        popup.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // Closing the popup with Done leads to the packages screen.
        app.waitForContent(SubscriptionPackagesFragment.class);
    }

    @Test
    public void rentingIsRefusedUnpaidAndOpensTheFilmOncePaid() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        VodContentDetailFragment detail = openFromLanding(app, "Son Durak", "Satın Al");
        View screen = detail.getView();
        // This label is the rental price line, shown only for a film that must be bought.
        waitForText(screen, "1 Günlük Kiralama Bedeli");

        screen.findViewById(R.id.button_vod_content_detail_purchase).performClick();
        Dialog refused = waitForPopup();
        assertEquals("Ödemeniz alınamadı. Lütfen ödeme yönteminizi kontrol edin.", popupMessage());
        refused.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // The screen settles after a refusal, so the label check below sees the detail state after
        // the popup, still "Satın Al".
        settle();
        waitForText(screen, "Satın Al");

        post("_test/paying", new JSONObject().put("Msisdn", "905322222222").put("Paying", true), null);
        screen.findViewById(R.id.button_vod_content_detail_purchase).performClick();
        Dialog rented = waitForPopup();
        assertEquals("Kiralama işleminiz tamamlandı. İçeriği 1 gün boyunca izleyebilirsiniz.", popupMessage());
        rented.findViewById(R.id.button_dialog_vodafone_tv_popup_done).performClick();
        // "Hemen İzle" replacing "Satın Al" shows that the rental unlocked the film in place,
        // without reopening it.
        waitForText(screen, "Hemen İzle");
        settle();
        screen.findViewById(R.id.relative_layout_vod_content_detail_play_now).performClick();
        Intent film = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(film.getStringExtra("tr.ixvoza.appSTREAM_URL").endsWith("/vod/102.m3u8"));
    }
}
