/*
 * Checks UserGuideActivity's pager: seven pages, the first page showing the Turkish first drawable
 * by default and the English one once the language pref holds en, and the close button finishing
 * the activity. A page is compared by the solid colour of its GradientDrawable, read from the
 * image view on screen and from the drawable resource. This makes the match depend on colour, not
 * on object identity.
 */
package tr.ixvoza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tr.ixvoza.app.R;

/** T33: seven guide pages, Turkish or English art by the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    /**
     * Works only while the image view holds a GradientDrawable; any other drawable throws
     * ClassCastException and fails the test.
     */
    private static int colorOf(ImageView v) {
        return ((GradientDrawable) v.getDrawable()).getColor().getDefaultColor();
    }

    /**
     * Loads the drawable resource afresh and reads the same default colour, to compare against
     * what a page shows.
     */
    private static int colorOf(int drawable) {
        return ((GradientDrawable) ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), drawable)).getColor().getDefaultColor();
    }

    /**
     * Treats the pager's first child as the page on screen. The tests call this only right after
     * setup, while the pager is at its first page.
     */
    private ImageView shownPage(UserGuideActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_user_guide);
        return (ImageView) pager.getChildAt(0).findViewById(R.id.image_view_pager_user_guide);
    }

    @Test
    public void guideShowsSevenTurkishPages() {
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager_user_guide);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(colorOf(R.drawable.user_guide_1), colorOf(shownPage(activity)));

        activity.findViewById(R.id.image_view_user_guide_close).performClick();
        // Idles the main looper so anything the click posted runs before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void englishChosenShowsEnglishPages() {
        // what the settings' language switch stores
        RuntimeEnvironment.getApplication().getSharedPreferences("tr.ixvoza.app", Context.MODE_PRIVATE)
                .edit().putString("language", "en").commit();

        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();

        assertEquals(colorOf(R.drawable.user_guide_1_en), colorOf(shownPage(activity)));
    }
}
