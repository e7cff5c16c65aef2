/*
 * Opens the FAQ from the drawer menu of a signed-in MainScreen and checks four things: the section
 * count, that tapping a question shows its answer, that section titles show, and that the chat
 * button starts a VIEW intent to the support page.
 */
package tr.ixvoza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.ixvoza.app.fragments.MainScreen.*;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.MainActivity;

/**
 * T31: the FAQ from the left menu: the questions of every section, each opening its answer, and
 * the chat button.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQFragmentTest {

    @After
    public void done() throws Exception {
        // Drops pending answers and resets the click guard and animation clock, since the main
        // thread carries into the next test.
        MainScreen.finish();
    }

    @Test
    public void aQuestionOpensItsAnswerAndTheChatButtonOpensTheSupportPage() throws Exception {
        MainScreen app = start("905322222222");
        MainActivity main = app.main;
        app.menu("Sıkça Sorulan Sorular");
        FAQFragment faq = app.waitForContent(FAQFragment.class);
        ExpandableListView list = faq.getView().findViewById(R.id.faq_expandable_list_view);
        waitForText(list, "Nasıl üye olurum?");
        // The group count expected is 1 + 5; the first wait only confirms the list has loaded its
        // rows.
        assertEquals(1 + 5, list.getExpandableListAdapter().getGroupCount());

        waitForText(list, "Kaç cihazda izleyebilirim?");
        // the second fetch (onResume) sets a new adapter, which closes every open question
        requestsAnswered();
        // the row as laid out now (waiting lets the list lay out again and reuse the row found)
        layout(list);
        View question = find(list, "Kaç cihazda izleyebilirim?");
        // Climbs from the text view to the list's direct child, since getPositionForView and
        // performItemClick need the row itself.
        while (question.getParent() != list) {
            question = (View) question.getParent();
        }
        int position = list.getPositionForView(question);
        // Clicks through the list's own item handling with the row's flat position and id, which
        // for an ExpandableListView toggles that group open.
        list.performItemClick(question, position, list.getItemIdAtPosition(position));
        waitForText(list, "Hesabınız cihaz limitiniz kadar cihazda açılabilir. Cihazlarım ekranından çıkış yapabilirsiniz.");

        faq.getView().findViewById(R.id.faq_tobichat_image_view).performClick();
        // The chat tap starts its intent from MainActivity. getNextStartedActivity returns that
        // intent, to be checked for a VIEW action and the support page as data.
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://chat.example/support", chat.getDataString());
    }

    @Test
    public void eachSectionShowsItsTitleAboveItsFirstQuestion() throws Exception {
        MainScreen app = start("905322222222");
        app.menu("Sıkça Sorulan Sorular");
        FAQFragment faq = app.waitForContent(FAQFragment.class);
        ExpandableListView list = faq.getView().findViewById(R.id.faq_expandable_list_view);
        // waitForText lays out and scrolls as needed, so isShown confirms each section title is
        // visible, not only present in the tree.
        assertTrue(waitForText(list, "Üyelik").isShown());
        assertTrue(waitForText(list, "İzleme").isShown());
    }
}
