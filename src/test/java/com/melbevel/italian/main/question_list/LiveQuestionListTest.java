/*
 * Drives the main tab activity under Robolectric, against a server set up by ServerTest, and
 * checks the live question list its first fragment shows. The checks cover row order and kinds,
 * paging with load-more and pull-to-refresh, staff highlighting, the empty-search text row, a
 * question that arrives while the activity is paused, and word matching in search. Each test
 * begins with start(), which builds the activity, waits for the fragment and its first download,
 * and keeps the controller in a field so a test can pause the activity later. rows() turns the
 * processor's row data into strings so whole lists can be compared in one assert.
 */
package com.melbevel.italian.main.question_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melbevel.italian.R;
import com.melbevel.italian.ServerTest;
import com.melbevel.italian.data.types.DarkThemeOption;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.main.MainTabBarActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveQuestionListTest extends ServerTest {
    /**
     * Kept so a test can drive the lifecycle after start(), as the pause in
     * noMatchesGiveTheTextRowAndAnAnswerWhileHiddenIsDropped does.
     */
    private ActivityController<MainTabBarActivity> controller;

    /** Starts the app as the launcher does and waits for its first download. */
    private LiveQuestionListFragment start() {
        controller = Robolectric.buildActivity(MainTabBarActivity.class).setup();
        MainTabBarActivity activity = controller.get();
        // Polls until the container holds a fragment, since the cast on the next line needs it to
        // exist.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        LiveQuestionListFragment fragment = (LiveQuestionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Waits for at least one finished download and none in progress, so the tests never read
        // the rows in the middle of an update.
        await(() -> fragment.mListProcessor.mHasDownloaded && !fragment.mListProcessor.mIsDownloading);
        return fragment;
    }

    private static List<String> rows(LiveQuestionListFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (QuestionListCellInfo row : fragment.mListProcessor.mRowsData) {
            // Question rows appear as their title and every other row as its type name, such as
            // EmptySpacing, TopSeparator, LoadMore or Text.
            rows.add(row.mQuestion != null ? row.mQuestion.title : row.mType.name());
        }
        return rows;
    }

    private static void layOut(View view) {
        // Measures and lays out at a fixed 1080 by 20000 px, so the RecyclerView binds enough rows
        // for the getChildAt calls in the tests to reach them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    @Test
    public void theLauncherSignsInAndShowsTheLiveQuestionsNotificationsFirst() {
        // Set before start() so the rows are first bound with the dark theme; the gray poster name
        // below is checked against baseTextColorGray(true).
        app.mThemeUtil.changeDarkThemeOption(DarkThemeOption.DARK);
        LiveQuestionListFragment fragment = start();
        // Holiday schedule comes before TopSeparator, ahead of the five live questions, and
        // LoadMore ends the list because more questions remain to be fetched.
        assertEquals(List.of("EmptySpacing", "Holiday schedule", "TopSeparator", "Lighting candles late",
                "Warming food on a hot plate", "Dairy after meat", "Chanukah candles at work", "Separating challah",
                "LoadMore"), rows(fragment));
        assertEquals("Sara Cohen", app.mDb.getCurrentUser().name);
        // The total is 7 while only five question rows are listed, so it is not counted from the
        // rows.
        assertEquals("7", fragment.oTitleTotalTV.getText().toString());

        // Child 3 is the first question row, after EmptySpacing, Holiday schedule and
        // TopSeparator; this holds only while the list is at its top.
        View firstQuestion = fragment.oRecyclerView.getChildAt(3);
        assertEquals("Lighting candles late", ((TextView) firstQuestion.findViewById(R.id.theTitleTV)).getText().toString());
        assertEquals(app.mThemeUtil.baseTextColorGray(true), ((TextView) firstQuestion.findViewById(R.id.posterNameTV)).getCurrentTextColor());
        assertEquals("Holiday schedule", ((TextView) fragment.oRecyclerView.getChildAt(1).findViewById(R.id.theTitleTV)).getText().toString());
    }

    @Test
    public void loadMoreBringsTheNextPageAndPullToRefreshTheNewerOnes() throws Exception {
        LiveQuestionListFragment fragment = start();
        // Scrolling to position 8, the LoadMore row, and laying out binds that row, which is what
        // brings in the next page here.
        fragment.oRecyclerView.scrollToPosition(8);
        layOut(fragment.oRecyclerView);
        await(() -> !fragment.mListProcessor.mIsDownloading);
        // Called before reading so that rows() sees the rows rebuilt with the appended page.
        fragment.reloadRows();
        List<String> rows = rows(fragment);
        // The next page's two questions now end the list with no LoadMore row after them, and the
        // database records that the end of this list has been reached.
        assertEquals(List.of("Immersing new dishes", "Washing before bread"), rows.subList(rows.size() - 2, rows.size()));
        assertTrue(app.mDb.miscShared.hasReachedEndFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, null));

        Reply asked = new Reply();
        // Posts a new question so that pull-to-refresh has something newer than the listed
        // questions to fetch.
        app.mWebAPI.submitQuestion(app, 3, false, false, "Candles in a hotel", "May I use electric ones?", null, null, asked);
        assertTrue(asked.await().success);
        // SwipeRefreshLayout offers no public way to fire its refresh listener, so the private
        // mListener field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.oSwipeRefreshLayout)).onRefresh();
        await(() -> !fragment.mListProcessor.mIsDownloading);
        // Index 3 is the first question row, so the new question lands at the top of the
        // questions, and the spinner is off once the refresh has finished.
        assertEquals("Candles in a hotel", rows(fragment).get(3));
        assertFalse(fragment.oSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void staffSeeLockedPreviouslyAnsweredExpiredThenOtherQuestions() {
        // Signs in as user 3 and raises the page size to 20, so the whole list arrives at once and
        // no LoadMore row follows.
        server.signInAs(3);
        server.pageSize = 20;
        LiveQuestionListFragment fragment = start();
        // The question rows follow the order in the test name, which the background types checked
        // below bear out.
        assertEquals(List.of("EmptySpacing", "Holiday schedule", "TopSeparator", "Chanukah candles at work",
                "Washing before bread", "Immersing new dishes", "Lighting candles late", "Warming food on a hot plate",
                "A personal matter", "Dairy after meat", "Separating challah"), rows(fragment));
        List<QuestionListCellInfo> data = fragment.mListProcessor.mRowsData;
        assertEquals(QuestionListCellInfo.BackgroundType.Gold, data.get(3).mBackgroundType);
        assertTrue(data.get(3).mLockedByMe);
        assertFalse(data.get(3).mShowAlarm);
        assertEquals(QuestionListCellInfo.BackgroundType.Gold, data.get(4).mBackgroundType);
        assertTrue(data.get(4).mShowAlarm);
        assertEquals(QuestionListCellInfo.BackgroundType.Red, data.get(5).mBackgroundType);
        assertTrue(data.get(5).mShowAlarm);
        // Row 6, the first ordinary question, has no background type.
        assertNull(data.get(6).mBackgroundType);

        layOut(fragment.oRecyclerView);
        // Child 5 is row 5, the Red one, since the list is not scrolled; its background is the
        // alarm red colour and its alarm icon is visible.
        assertEquals(app.mThemeUtil.alarmRedBgColor(), ((ColorDrawable) fragment.oRecyclerView.getChildAt(5).getBackground()).getColor());
        assertEquals(View.VISIBLE, fragment.oRecyclerView.getChildAt(5).findViewById(R.id.alarmIV).getVisibility());
    }

    @Test
    public void noMatchesGiveTheTextRowAndAnAnswerWhileHiddenIsDropped() {
        LiveQuestionListFragment fragment = start();
        // Sets the search text on the processor and starts a search that no question matches.
        fragment.mListProcessor.mSearchedText = "zzz";
        fragment.mListProcessor.startSearchQuestions(0);
        await(() -> !fragment.mListProcessor.mIsDownloading);
        QuestionListCellInfo text = fragment.mListProcessor.mRowsData.get(0);
        // With no match, row 0 is a Text row whose two lines tell the user there are no questions
        // and to pull down to refresh.
        assertEquals(QuestionListCellInfo.Type.Text, text.mType);
        assertEquals("No questions", text.mText0);
        assertEquals("Pull down to refresh", text.mText1);

        // Cleared so the next download is a plain live-list one; left set, the search alone would
        // keep Late answer out and the asserts would pass for the wrong reason.
        fragment.mListProcessor.mSearchedText = null;
        Reply asked = new Reply();
        app.mWebAPI.submitQuestion(app, 3, false, false, "Late answer", "d", null, null, asked);
        assertTrue(asked.await().success);
        // The download runs while the activity is paused, and the asserts expect the new question
        // in neither the rows nor the stored live questions.
        controller.pause();
        fragment.mListProcessor.downloadNewQuestions();
        await(() -> !fragment.mListProcessor.mIsDownloading);
        assertFalse(rows(fragment).contains("Late answer"));
        assertTrue(app.mDb.getQuestions(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false)
                .stream().noneMatch(q -> q.title.equals("Late answer")));
    }

    @Test
    public void searchMatchesEveryWordInTheTitleOrEveryWordInTheDetail() {
        LiveQuestionListFragment fragment = start();
        QuestionListProcessor processor = fragment.mListProcessor;
        processor.mSearchedText = "candles LIGHTING";
        // No await follows, so the rows are read as soon as fetchQuestions returns.
        processor.fetchQuestions();
        // Both words occur in the title in another order and case, so matching is per word and
        // ignores case.
        assertEquals(List.of("Lighting candles late", "LoadMore"), rows(fragment));
        processor.mSearchedText = "sunset friday";
        processor.fetchQuestions();
        // Lighting candles late holds neither sunset nor friday, so this match must come from the
        // question's detail.
        assertEquals(List.of("Lighting candles late", "LoadMore"), rows(fragment));
        processor.mSearchedText = "late sunset";
        processor.fetchQuestions();
        // Late is in the title and sunset only in the detail, so words split between the two match
        // nothing and only the Text row is left.
        assertEquals(List.of("Text"), rows(fragment));
    }
}
