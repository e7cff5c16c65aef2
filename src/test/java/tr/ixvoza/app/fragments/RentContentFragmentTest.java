/*
 * Opens the rented titles from the left menu, waits for the list's heading and year, then taps the
 * rented film and checks that its detail screen offers it ready to watch.
 */
package tr.ixvoza.app.fragments;

import static tr.ixvoza.app.fragments.MainScreen.*;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;

/**
 * T26: rented titles from the left menu ("Menüm"). 905321111111 rented Son Durak, which is in
 * none of her packages, so its detail offers it to watch only through the rental.
 */
@RunWith(RobolectricTestRunner.class)
public class RentContentFragmentTest {

    @After
    public void done() throws Exception {
        MainScreen.finish();
    }

    @Test
    public void aRentedFilmIsListedAndOpensReadyToWatch() throws Exception {
        MainScreen app = start("905321111111");
        MainActivity main = app.main;
        app.menu("Kiralanmış İçerikler");
        RentContentFragment rented = app.waitForContent(RentContentFragment.class);
        View list = rented.getView().findViewById(R.id.recycler_view_rent_content);
        // The rows arrive after the fragment opens, so both texts are waited for instead of being
        // asserted at once.
        waitForText(list, "Kiraladıklarım");
        waitForText(list, "2021");

        tapItem(list, "Son Durak");
        VodContentDetailFragment detail = app.waitForContent(VodContentDetailFragment.class);
        waitForText(detail.getView().findViewById(R.id.text_view_vod_content_detail_title), "Son Durak");
        // "Hemen İzle" is the watch label. For the same film without a rental,
        // VodContentDetailFragmentTest sees "Satın Al" instead, so this label shows that the
        // rental unlocked it.
        waitForText(detail.getView(), "Hemen İzle");
    }
}
