/*
 * Signs a subscriber in and opens the favourite list from the menu. It then opens a favourite's
 * detail and checks it is marked as on the list, goes back, removes it with a long press confirmed
 * in a popup, and checks that the empty state shows and its add button leads to the landing page.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;

/**
 * T22: the favourite VOD list from the left menu. 905321111111 has Kırmızı Balon on her list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteVODFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    @Test
    public void aFavouriteOpensItsDetailAndALongPressRemovesIt() throws Exception {
        MainScreen app = start("905321111111");
        MainActivity main = app.main;
        app.menu("Favori İçerikler");
        FavoriteVODFragment favorites = app.waitForContent(FavoriteVODFragment.class);
        View list = favorites.getView().findViewById(R.id.recycler_view_favorite_vod);

        tapItem(list, "Kırmızı Balon");
        VodContentDetailFragment detail = app.waitForContent(VodContentDetailFragment.class);
        // The title is waited for on the title view itself, so the match cannot come from another
        // view showing the same text.
        waitForText(detail.getView().findViewById(R.id.text_view_vod_content_detail_title), "Kırmızı Balon");
        waitForText(detail.getView(), "Listeye Ekli");

        main.onBackPressed();
        // After going back, the fragment and its view are fetched again rather than reusing those
        // from before the detail opened.
        favorites = app.waitForContent(FavoriteVODFragment.class);
        View screen = favorites.getView();
        View cell = waitForText(screen, "Kırmızı Balon");
        // Climbs to the RecyclerView's direct child, the cell whose long press opens the removal
        // popup.
        while (!(cell.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performLongClick();
        Dialog confirm = waitForPopup();
        assertEquals(main.getString(R.string.favorite_vod_removal_alert), popupMessage());
        confirm.findViewById(R.id.button_dialog_vodafone_tv_popup_yes).performClick();
        // The empty holder showing means the removal answered and the list has no favourites left.
        waitFor(() -> screen.findViewById(R.id.relative_layout_favorite_vod_empty_holder).isShown());

        screen.findViewById(R.id.button_favorite_vod_add_vod).performClick();
        app.waitForContent(LandingPageFragment.class);
    }
}
