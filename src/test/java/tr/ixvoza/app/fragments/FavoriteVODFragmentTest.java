package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static tr.ixvoza.app.fragments.ScreenTestSupport.*;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void server() throws Exception {
        startServer();
    }

    @After
    public void done() throws Exception {
        openClickGuard();
    }

    @Test
    public void aFavouriteOpensItsDetailAndALongPressRemovesIt() {
        MainActivity main = signIn("905321111111");
        tapMenu(main, "Favori İçerikler");
        FavoriteVODFragment favorites = waitForFragment(main, FavoriteVODFragment.class);
        View list = favorites.getView().findViewById(R.id.recycler_view_favorite_vod);

        tapItem(list, "Kırmızı Balon");
        VodContentDetailFragment detail = waitForFragment(main, VodContentDetailFragment.class);
        waitForText(detail.getView().findViewById(R.id.text_view_vod_content_detail_title), "Kırmızı Balon");
        waitForText(detail.getView(), "Listeye Ekli");

        main.onBackPressed();
        favorites = waitForFragment(main, FavoriteVODFragment.class);
        View screen = favorites.getView();
        View cell = waitForText(screen, "Kırmızı Balon");
        while (!(cell.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performLongClick();
        Dialog confirm = waitForPopup();
        assertEquals(main.getString(R.string.favorite_vod_removal_alert), popupMessage(confirm));
        confirm.findViewById(R.id.button_dialog_vodafone_tv_popup_yes).performClick();
        waitUntil("the empty list", () -> screen.findViewById(R.id.relative_layout_favorite_vod_empty_holder).isShown());

        screen.findViewById(R.id.button_favorite_vod_add_vod).performClick();
        waitForFragment(main, LandingPageFragment.class);
    }
}
