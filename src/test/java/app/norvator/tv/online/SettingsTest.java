/*
 * Drives the phone settings screens after logging on: dashboard rows starting the about and
 * tutorial screens, and parental control behind a four-digit PIN dialog. It also covers the
 * parental-level list, the in-home check showing its error state when no router address is
 * available, the tutorial pager and the self-care web page. Helpers find dashboard rows through
 * their ViewHolder tags, wait for the PIN dialog fragment and type one digit into each of its four
 * boxes. Each test logs on before opening any screen.
 */
package app.norvator.tv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.norvator.tv.online.activities.smartphone.AboutActivity;
import app.norvator.tv.online.activities.smartphone.ParentalControlActivty;
import app.norvator.tv.online.activities.smartphone.ProximityDetectionActivity;
import app.norvator.tv.online.activities.smartphone.SelfCareActivity;
import app.norvator.tv.online.activities.smartphone.SettingsActivity;
import app.norvator.tv.online.activities.smartphone.TutorialActivity;
import app.norvator.tv.online.adapters.DashboardListAdapter;
import app.norvator.tv.online.ds.listeners.DashboardCallback.DashboardAction;

/**
 * Jobs O26 (settings dashboard: about, tutorial), O30 (about), O27 (parental control behind the server PIN), O29 (in-home
 * check), O31 (tutorial pages) and O32 (self-care page) on a phone, after logging on from LogonActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends OnlineTestBase {

    @Test
    public void dashboardOpensAboutAndParentalControlWithTheRightPin() throws Exception {
        logOn("anna", "anna2024");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());

        tap(settings, DashboardAction.About);
        assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        tap(settings, DashboardAction.Tutorial);
        assertEquals(TutorialActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // the phone dashboard lists no parental-control row; the screen's handler of that action asks the PIN
        settings.onAction(DashboardAction.ParentalControl);
        // The PIN dialog is created asynchronously, so its window is only reachable once pinDialog
        // has waited for the fragment and its Dialog.
        View pin = pinDialog(settings);
        type(pin, "1234");
        // The right PIN alone leads to the parental screen being started; the test then opens that
        // screen itself to inspect it.
        assertEquals(ParentalControlActivty.class.getName(), nextStarted(settings).getComponent().getClassName());

        // the screen: its own box in its row, and the levels, each row its age and its box; a tapped level is chosen
        ParentalControlActivty parental = open(ParentalControlActivty.class, new Intent());
        assertNotNull(parental.findViewById(R.id.rl_disablePG).findViewById(R.id.checkBoxDisablePG));
        ListView levels = parental.findViewById(R.id.PGlistview);
        // Robolectric does not lay out list rows by itself; populateItems creates the children so
        // getChildAt returns real rows.
        shadowOf(levels).populateItems();
        // Row index 11 is expected to carry the age label "12", so rows map to ages one higher
        // than their position.
        View row = levels.getChildAt(11);
        assertEquals("12", ((TextView) row.findViewById(R.id.level_tv)).getText().toString());
        // The row must not contain the level list itself, which shows it is an item view and not
        // the whole screen.
        assertNull(row.findViewById(R.id.PGlistview));
        row.performClick();
        // A fresh view from the adapter reflects the adapter's current choice; the old row view
        // could still show its previous state.
        waitFor(() -> ((CheckBox) levels.getAdapter().getView(11, null, levels).findViewById(R.id.checkBoxPG)).isChecked());
    }

    @Test
    public void aWrongPinKeepsParentalControlClosed() throws Exception {
        logOn("anna", "anna2024");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());

        settings.onAction(DashboardAction.ParentalControl);
        final View pin = pinDialog(settings);
        type(pin, "9999");
        // The warning view becoming visible is the only sign of rejection, so the test waits for
        // it before checking that nothing was started.
        waitFor(() -> pin.findViewById(R.id.ll_warning).getVisibility() == View.VISIBLE);
        // getNextStartedActivity returning null means no screen at all was started, parental
        // control included.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void inHomeCheckAndSettingTheHome() throws Exception {
        logOn("anna", "anna2024");
        ProximityDetectionActivity proximity = open(ProximityDetectionActivity.class, new Intent());
        // this device's router address can't be read here (no gateway): the check shows the error
        waitFor(() -> proximity.findViewById(R.id.errorHome).getVisibility() == View.VISIBLE);
        // only the state's own text is on screen
        waitFor(() -> onScreen(proximity.findViewById(R.id.location_error_description)));
        assertFalse(proximity.findViewById(R.id.location_set_description).isShown());
        assertFalse(proximity.findViewById(R.id.location_stored_description).isShown());
        // without the router's address no home is stored
        proximity.findViewById(R.id.button_in_home_error).performClick();
        // The click's effects run on the main looper, so they are settled before the visibility
        // checks.
        settle();
        assertEquals(View.VISIBLE, proximity.findViewById(R.id.errorHome).getVisibility());
        assertFalse(proximity.findViewById(R.id.storedHome).isShown());
    }

    @Test
    public void tutorialAndSelfCarePages() throws Exception {
        logOn("anna", "anna2024");
        TutorialActivity tutorial = open(TutorialActivity.class, new Intent());
        ViewPager pages = (ViewPager) ((ViewGroup) tutorial.findViewById(R.id.fragme_container)).getChildAt(0);
        // The tutorial has exactly five pages, so index 4 is the last one.
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4);
        // Setting the page posts work to the main looper; idling it lets the pager settle before
        // the current item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, pages.getCurrentItem());

        SelfCareActivity selfCare = open(SelfCareActivity.class, new Intent());
        final WebView page = find(selfCare.getWindow().getDecorView(), WebView.class);
        // The page URL is set after the screen starts, so the check waits for any load before
        // testing that it names selfcare.aspx.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("selfcare.aspx"));
    }

    /**
     * Depth-first search in pre-order from v; returns the first view of the given type, v itself
     * included, or null when none exists.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Finds the dashboard row whose ViewHolder action matches and clicks it as the list would.
     * Rows are compared by their tag, not by position, so the order of the dashboard does not
     * matter.
     */
    private static void tap(SettingsActivity settings, DashboardAction action) throws InterruptedException {
        final ListView list = settings.findViewById(R.id.listSettings);
        // The dashboard fills its adapter asynchronously; rows can only be searched once it has
        // items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((DashboardListAdapter.ViewHolder) list.getChildAt(i).getTag()).action == action) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing row fails the test at once, naming the action that was looked for.
        throw new AssertionError("no row " + action);
    }

    private static View pinDialog(SettingsActivity settings) throws InterruptedException {
        // A one-element array lets the lambda store the fragment it found, since the lambda can
        // only capture effectively final locals.
        final DialogFragment[] d = new DialogFragment[1];
        // The condition needs both the fragment under tag "confiramtion" and its Dialog, because
        // the fragment exists before its dialog is created.
        waitFor(() -> (d[0] = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("confiramtion")) != null
                && d[0].getDialog() != null);
        return d[0].getDialog().getWindow().getDecorView();
    }

    /**
     * Puts one character of code into each of the four boxes in order. Code must be at least four
     * characters long or substring throws.
     */
    private static void type(View pin, String code) {
        int[] ids = {R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }
}
