/*
 * Checks the local question store of the application's DB inside Robolectric. Before each test,
 * user 1 is made current, category Food (5) and its child Meat (6) are stored, and four questions
 * are added: 1 and 2 live, 3 and 4 archived, with 4 the newest update, then 2, 3 and 1. Question 3
 * is marked saved. The tests read lists by type, filter, sort and unread flag, apply lists of ids,
 * round-trip Misc values and check the keys of paging state.
 */
package com.melbevel.italian.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevel.italian.MyApplication;
import com.melbevel.italian.data.model.Category;
import com.melbevel.italian.data.model.Misc;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.data.types.VisibilityMode;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
    private final DB db = ((MyApplication) RuntimeEnvironment.getApplication()).mDb;

    /**
     * Stores one question through Question.createFromJSON with the title "Q" plus its id and a
     * poster named "P" plus the poster id; the status goes in as its value, and a null categoryIds
     * gives the question no category.
     */
    private void store(int id, int posterId, QuestionStatus status, String updatedAt, int totalSaved, String categoryIds) throws Exception {
        Question.createFromJSON(db, new JSONObject().put("id", id).put("title", "Q" + id).put("detail", "d")
                .put("status", status.value).put("updated_at", updatedAt).put("total_saved", totalSaved)
                .put("category_ids", categoryIds)
                .put("poster", new JSONObject().put("id", posterId).put("name", "P" + posterId)), null, false, true);
    }

    private static List<Integer> ids(List<Question> questions) {
        List<Integer> ids = new ArrayList<>();
        for (Question q : questions) ids.add(q.qid);
        return ids;
    }

    @Before
    public void storeQuestions() throws Exception {
        // With user 1 current, questions 1 and 4, whose poster is user 1, count as the user's own.
        db.setCurrentUser(User.getOrCreateSimpleUserInfo(db, new JSONObject().put("id", 1).put("name", "Me"), true));
        Category.createFromJSON(db, new JSONObject().put("id", 5).put("name", "Food").put("parent_id", JSONObject.NULL), true);
        Category.createFromJSON(db, new JSONObject().put("id", 6).put("name", "Meat").put("parent_id", 5), true);
        store(1, 1, QuestionStatus.LIVE, "2026-12-01T10:00:00.000Z", 3, null);
        store(2, 2, QuestionStatus.LIVE, "2026-12-03T10:00:00.000Z", 9, null);
        // Question 3 is in Meat, a child of Food, so a Food filter reaches it; question 4 points
        // at category 7, which is never stored.
        store(3, 2, QuestionStatus.ARCHIVED, "2026-12-02T10:00:00.000Z", 1, "6");
        store(4, 1, QuestionStatus.ARCHIVED, "2026-12-04T10:00:00.000Z", 0, "7");
        // The saved flag is written inside a transaction, the pattern every direct field write in
        // these tests follows.
        db.beginTransaction();
        db.getQuestionById(3).saved = true;
        db.commitTransaction();
    }

    @Test
    public void eachListTypeHoldsItsQuestionsInItsOrder() {
        Category food = Category.findById(db, 5);
        // RECENT order is newest update first: among the live questions 2 is newer than 1, and
        // among the archived ones 4 is newer than 3.
        assertEquals(List.of(2, 1), ids(db.getQuestions(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false)));
        assertEquals(List.of(4, 3), ids(db.getQuestions(QuestionListType.ARCHIVED_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false)));
        // The Food filter keeps only question 3, which sits in the child category Meat; question
        // 4's unknown category 7 does not match.
        assertEquals(List.of(3), ids(db.getQuestions(QuestionListType.ARCHIVED_QUESTIONS, QuestionType.UNKNOWN, food, SortByType.RECENT, false)));
        // My questions are 4 and 1, posted by user 1, newest first; the saved list holds only 3.
        assertEquals(List.of(4, 1), ids(db.getQuestions(QuestionListType.MY_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false)));
        assertEquals(List.of(3), ids(db.getQuestions(QuestionListType.MY_SAVED_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false)));
        // SAVED_ALL_TIME orders by total_saved, highest first: question 1 has 3, question 3 has 1
        // and question 4 has 0.
        assertEquals(List.of(1, 3, 4), ids(db.getQuestions(QuestionListType.MY_AND_SAVED_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.SAVED_ALL_TIME, false)));
        // store sets no type, and the ASHKENAZI filter matches none of the four questions.
        assertEquals(List.of(), ids(db.getQuestions(QuestionListType.LIVE_QUESTIONS, QuestionType.ASHKENAZI, null, SortByType.RECENT, false)));
    }

    @Test
    public void removedArchivedAndUnreadIdsAreApplied() {
        // Only id 2 comes back for question 2's own update time; neither the older live question 1
        // nor the newer archived question 4 is included.
        assertArrayEquals(new Integer[]{2}, db.getQuestionIds(new DateTime("2026-12-03T10:00:00.000Z"), null));

        db.beginTransaction();
        // Removing 1 and moving 2 to archived leaves no live question.
        db.removeQuestionWithIds(new Integer[]{1}, false);
        db.setRecentlyArchivedQuestionWithIds(new Integer[]{2}, false);
        db.commitTransaction();
        assertNull(db.getQuestionById(1));
        assertEquals(QuestionStatus.ARCHIVED, db.getQuestionById(2).getStatus());
        assertTrue(db.getQuestions(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false).isEmpty());

        db.beginTransaction();
        db.getQuestionById(3).read = true;
        db.getQuestionById(4).read = true;
        db.commitTransaction();
        // After syncing with {3}, question 3 is back among the unread while 4 stays read; 2 was
        // never read, and it comes before 3 because its update is newer.
        db.syncUnreadQuestions(new Integer[]{3});
        assertEquals(List.of(2, 3), ids(db.getQuestions(QuestionListType.ARCHIVED_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, true)));
    }

    @Test
    public void miscValuesRoundTripAndANullDateRemovesItsKey() {
        DateTime date = new DateTime("2026-12-05T01:02:03.456Z");
        // Each Misc value is stored under a string key; the date keeps its milliseconds through
        // the round trip.
        Misc.setDateForKey(date, "d", db);
        Misc.setStringForKey("text", "s", db);
        Misc.setNumberIntegerForKey(42, "i", db);
        Misc.setNumberDoubleForKey(2.5, "f", db);
        Misc.setBooleanForKey(true, "b", db);
        assertEquals(date.getMillis(), Misc.dateForKey("d", db).getMillis());
        assertEquals("text", Misc.stringForKey("s", db));
        assertEquals(Integer.valueOf(42), Misc.numberIntegerForKey("i", db));
        assertEquals(Double.valueOf(2.5), Misc.numberDoubleForKey("f", 0.0, db));
        assertTrue(Misc.booleanForKey("b", db));
        // For a key never set, the three-argument booleanForKey returns the given default.
        assertFalse(Misc.booleanForKey("absent", false, db));

        // A null date deletes the Misc row for that key instead of storing a null value.
        Misc.setDateForKey(null, "d", db);
        assertNull(Misc.getMisc("d", db));
    }

    @Test
    public void pagingStateWrittenWithMinusOneIsReadWithNoCategory() {
        DateTime date = new DateTime("2026-12-05T01:02:03.456Z");
        db.beginTransaction();
        // Paging state written with category -1 is read back with a null category, so both address
        // the same entry; category 5 is a separate entry that was never set, so it reads false.
        db.miscShared.setHasReachedEndFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, -1, SortByType.RECENT, null, true);
        db.miscShared.setMinUpdateDateFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, -1, SortByType.RECENT, null, date);
        db.commitTransaction();
        assertTrue(db.miscShared.hasReachedEndFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, null));
        assertFalse(db.miscShared.hasReachedEndFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, 5, SortByType.RECENT, null));
        assertEquals(date.getMillis(), db.miscShared.minUpdateDateFor(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, null).getMillis());

        db.miscShared.setDraftTitle("Title");
        db.miscShared.setDraftVisibilityMode(VisibilityMode.FOR_RABBIS_WIFE);
        assertEquals("Title", db.miscShared.draftTitle());
        // The PUBLIC default applies only to an unset draft; here the stored value FOR_RABBIS_WIFE
        // is returned.
        assertEquals(VisibilityMode.FOR_RABBIS_WIFE, db.miscShared.draftVisibilityMode(VisibilityMode.PUBLIC));
        // totalLiveQuestions reads 0 when nothing has set it, even though two live questions are
        // stored locally.
        assertEquals(Integer.valueOf(0), db.miscShared.totalLiveQuestions());
    }
}
