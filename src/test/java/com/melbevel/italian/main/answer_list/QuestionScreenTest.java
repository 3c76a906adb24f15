/*
 * Drives the answers screen from start to finish against the test server held by the ServerTest
 * base. Each test signs in as a user id, starts the main tab activity, waits until the list's
 * questions reach the local database, then builds AnswersActivity from the intent that tapping a
 * row started. The open helper waits until no Loading cell remains, so assertions run only after
 * the answers have arrived or failed. Other helpers force a RecyclerView layout so its rows exist
 * as children, then read visible texts from those rows by view id.
 */
package com.melbevel.italian.main.answer_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.R;
import com.melbevel.italian.ServerTest;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.SavedQuestionId;
import com.melbevel.italian.main.MainTabBarActivity;
import com.melbevel.italian.main.ask_edit_question.AskEditQuestionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest extends ServerTest {
    /**
     * Measures with EXACTLY 1080 by 20000 pixels and lays out at that size, so the RecyclerView
     * creates and attaches rows. The helpers only search attached children, so content below 20000
     * pixels would not be found.
     */
    private static RecyclerView laidOut(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * The screen counts as loaded once no adapter position reports the Loading cell type. An empty
     * adapter also counts as loaded, because the loop never runs.
     */
    private static boolean loaded(AnswersActivity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == AnswerCellInfo.Type.Loading.value) return false;
        }
        return true;
    }

    /** Starts the app as the user and taps the question in the live list. */
    private AnswersActivity openFromList(int userId, String title) {
        // The page size is set before the main activity starts, so its first list download already
        // uses 20 per page.
        server.signInAs(userId);
        server.pageSize = 20;
        MainTabBarActivity main = Robolectric.buildActivity(MainTabBarActivity.class).setup().get();
        // Waits for question 8 to be stored locally, which the helper takes to mean the list
        // download has been saved and the rows can be bound.
        await(() -> app.mDb.getQuestionById(8) != null);
        RecyclerView list = laidOut(main.getWindow().getDecorView());
        // Clicks every attached row whose title equals the text exactly. If no row matches,
        // nothing is started and getNextStartedActivity returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.theTitleTV);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        // Under Robolectric the click only records the start intent, so the answers activity has
        // to be built here from that intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private AnswersActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before the wait for the
        // answers to load.
        AnswersActivity screen = Robolectric.buildActivity(AnswersActivity.class, intent).setup().get();
        await(() -> loaded(screen));
        return screen;
    }

    /**
     * Each row adds at most one entry: the first view with the id in its subtree, and only if that
     * view is a VISIBLE TextView. Hidden or gone fields produce no entry.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void tappingAQuestionOpensItWithTheServersAnswers() {
        AnswersActivity screen = openFromList(1, "Washing before bread");
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        assertEquals(List.of("Washing before bread"), texts(list, R.id.theTitleTV));
        assertEquals(List.of("What if there is no cup?", "Use any vessel that holds a revi'it."), texts(list, R.id.theDetailTV));
        assertEquals(List.of("David Levi", "Rav Yosef Amar"), texts(list, R.id.posterNameTV));
        // For this user and question, the edit button is hidden and no visible button row has
        // text.
        assertEquals(View.GONE, screen.findViewById(R.id.editButton).getVisibility());
        assertEquals(List.of(), texts(list, R.id.button));
    }

    @Test
    public void saveTogglesOnTheServerAndOnTheCell() {
        AnswersActivity screen = openFromList(1, "Warming food on a hot plate");
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        // The question starts with one save, and the saved count shows as the text "1".
        assertEquals(List.of("1"), texts(list, R.id.totalSavedTV));

        // The first tap removes the save. The wait ends once the local saved record for question 2
        // is gone, and then the count view is no longer visible, so no text is read.
        list.findViewById(R.id.saveButton).performClick();
        await(() -> !SavedQuestionId.savedForQuestionWithId(app.mDb, 2));
        assertEquals(List.of(), texts(list, R.id.totalSavedTV));
        assertEquals(app.mThemeUtil.baseTextColorGray(true), ((TextView) list.findViewById(R.id.followTV)).getCurrentTextColor());

        // A second tap restores the save. The count, the follow label's yellow color and the
        // stored total_saved of 1 must all come back.
        list.findViewById(R.id.saveButton).performClick();
        await(() -> SavedQuestionId.savedForQuestionWithId(app.mDb, 2));
        assertEquals(List.of("1"), texts(list, R.id.totalSavedTV));
        assertEquals(ContextCompat.getColor(app, R.color.yellowColor), ((TextView) list.findViewById(R.id.followTV)).getCurrentTextColor());
        assertEquals(Integer.valueOf(1), app.mDb.getQuestionById(2).total_saved);
    }

    @Test
    public void theQuoteTheAskAndQuoteAndTheRespondButtonsOpenTheirScreens() {
        AnswersActivity screen = openFromList(1, "Immersing new dishes");
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editButton).getVisibility());
        assertEquals(List.of("Dairy after meat"), texts(list, R.id.qqTheTitleTV));

        // Tapping the ask row starts the ask screen with this screen's question, id 7, as the
        // quoted question.
        list.findViewById(R.id.askTV).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(AskEditQuestionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(7, ask.getIntExtra("quoted_question_id", -1));

        // Tapping the quoted content opens a second answers screen. It is built and awaited the
        // same way, and must show the quoted question's title.
        list.findViewById(R.id.qqContentView).performClick();
        AnswersActivity quoted = open(shadowOf(screen).getNextStartedActivity());
        assertEquals("Dairy after meat", ((TextView) laidOut(quoted.getWindow().getDecorView()).findViewById(R.id.theTitleTV)).getText().toString());

        list = laidOut(screen.getWindow().getDecorView());
        // The Respond row is started for a result, so it is read with
        // getNextStartedActivityForResult and must carry question id 7 under
        // RespondActivity.QUESTION_ID.
        assertEquals(List.of("Respond"), texts(list, R.id.button));
        list.findViewById(R.id.button).performClick();
        Intent respond = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RespondActivity.class.getName(), respond.getComponent().getClassName());
        assertEquals(7, respond.getIntExtra(RespondActivity.QUESTION_ID, -1));
    }

    @Test
    public void aFailedLoadShowsTheTextRowAndTappingItLoadsAgain() {
        // The original server root is kept so that it can be restored before the retry.
        String root = Config.serverRoot;
        server.signInAs(1);
        MainTabBarActivity main = Robolectric.buildActivity(MainTabBarActivity.class).setup().get();
        await(() -> app.mDb.getQuestionById(1) != null);
        // The server root is changed only after the list has loaded, so only the answers request
        // goes to the offline/ path and fails.
        Config.serverRoot = root + "offline/";
        main.openQuestion(1);
        AnswersActivity screen = open(shadowOf(main).getNextStartedActivity());
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        assertEquals(List.of("Couldn't load the answers"), texts(list, R.id.textView0));

        // The root is restored before the tap, so the reload goes to the working server. The tap
        // lands on the error text's parent row.
        Config.serverRoot = root;
        ((View) list.findViewById(R.id.textView0).getParent()).performClick();
        // Both conditions are needed: no Loading cell and no error row. Until then a retry could
        // still be in progress.
        await(() -> loaded(screen) && texts(laidOut(screen.getWindow().getDecorView()), R.id.textView0).isEmpty());
        assertEquals(List.of("Lighting candles late"), texts(laidOut(screen.getWindow().getDecorView()), R.id.theTitleTV));
    }

    @Test
    public void staffSetTheCategoryFromTheChoiceAndTheLabelShowsIt() {
        AnswersActivity screen = openFromList(3, "Lighting candles late");
        RecyclerView list = laidOut(screen.getWindow().getDecorView());
        // For this staff user the category label is visible but empty before any category is
        // chosen.
        assertEquals(List.of(""), texts(list, R.id.categoryNamesTV));

        list.findViewById(R.id.categoryNamesTV).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Holidays", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        // The dialog shows the item at position 3 indented by four spaces, so its text is compared
        // with those spaces included.
        assertEquals("    Cooking on Shabbat", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(3).toString());
        // Choosing position 1 must store category id "3" on question 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Question question = app.mDb.getQuestionById(1);
        // The same question object is polled, so the wait only ends if that object reflects the
        // stored change.
        await(() -> "3".equals(question.category_ids));
        assertEquals(List.of("Kashrut"), texts(laidOut(screen.getWindow().getDecorView()), R.id.categoryNamesTV));
    }
}
