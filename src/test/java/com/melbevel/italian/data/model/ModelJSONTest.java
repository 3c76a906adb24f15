/*
 * Checks how the model classes turn server JSON into local Realm rows. The first test covers
 * Question.createFromJSON with a quoted question and categories, and then an update of the same
 * row. The second covers Answer.processAnswersJSON inside the caller's transaction, and the third
 * covers Category levels and the clearing of unknown parents. question() builds a common question
 * object that each test extends with the fields under test.
 */
package com.melbevel.italian.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevel.italian.MyApplication;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.types.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelJSONTest {
    private final DB db = ((MyApplication) RuntimeEnvironment.getApplication()).mDb;

    /**
     * Each question built here has an anchor tag in its detail, the SEPHARDIC type, and poster 5
     * named Dina.
     */
    private static JSONObject question(int id, String title, String updatedAt) throws Exception {
        return new JSONObject()
                .put("id", id).put("title", title).put("detail", "Is it <a href=\"x\">allowed</a>?")
                .put("type", QuestionType.SEPHARDIC.value).put("is_private", false)
                .put("updated_at", updatedAt).put("created_at", "2026-12-01T08:00:00.000Z")
                .put("poster", new JSONObject().put("id", 5).put("name", "Dina"));
    }

    @Test
    public void questionJSONCreatesThenUpdatesOneRowWithItsQuoteAndCategories() throws Exception {
        // The quote has a quote of its own nested inside; only the first level is stored, so
        // question 3 is never created.
        JSONObject quoted = question(2, "Quoted", "2026-12-01T09:00:00.000Z")
                .put("quotedQuestion", question(3, "Too deep", "2026-12-01T09:00:00.000Z"));
        JSONObject first = question(1, "Kashrut", "2026-12-02T10:00:00.000Z")
                .put("read_receipt", "2026-12-02T10:00:00.000Z")
                .put("refreshed_at_ts", 1765000000.5)
                .put("category_ids", "7, 8")
                .put("categories", new JSONArray()
                        .put(new JSONObject().put("id", 7).put("name", "Food").put("parent_id", JSONObject.NULL))
                        .put(new JSONObject().put("id", 8).put("name", "Dairy").put("parent_id", 7)));
        // Storing id 1 in SavedQuestionId beforehand makes the question come out with saved set.
        db.beginTransaction();
        db.mRealm.createObject(SavedQuestionId.class, 1);
        db.commitTransaction();

        QuestionResultCreate created = Question.createFromJSON(db, first, quoted, false, true);
        // isNew is true because no row with id 1 existed before this call.
        assertTrue(created.isNew);
        Question q = created.question;
        assertEquals(QuestionType.SEPHARDIC, q.getType());
        assertEquals(Integer.valueOf(2), q.quoted_qid);
        assertEquals("Quoted", db.getQuestionById(2).title);
        assertNull(db.getQuestionById(3));
        // The categories string names both categories, Dairy before Food.
        assertEquals("Dairy, Food", q.getCategoriesString(db));
        // read is true while read_receipt equals updated_at; in the update below, the receipt is
        // older than the new updated_at, so read turns false.
        assertTrue(q.read);
        assertTrue(q.saved);
        assertTrue(q.contains_anchor_tag);
        assertEquals(1765000000500L, q.getRefreshedAt().getMillis());
        assertEquals("Dina", q.poster.name);

        QuestionResultCreate updated = Question.createFromJSON(db,
                question(1, "Kashrut, edited", "2026-12-03T10:00:00.000Z").put("read_receipt", "2026-12-02T10:00:00.000Z"),
                null, false, true);
        assertFalse(updated.isNew);
        // The same id updates the existing row in place: the same instance comes back with the new
        // title, and with no quote given, quoted_qid is cleared.
        assertSame(q, updated.question);
        assertEquals("Kashrut, edited", q.title);
        assertFalse(q.read);
        assertNull(q.quoted_qid);
        // Two rows remain: question 1 and the quoted question 2.
        assertEquals(2, db.mRealm.where(Question.class).findAll().size());
    }

    @Test
    public void answersAreStoredInsideAnOuterTransaction() throws Exception {
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("id", 10).put("detail", "Yes.").put("is_rtf", false)
                        .put("created_at", "2026-12-02T10:00:00.000Z")
                        .put("poster", new JSONObject().put("id", 9).put("name", "Rav Levi").put("type", 3)))
                .put(new JSONObject().put("id", 11).put("detail", "See <a href=\"y\">here</a>").put("img_names", "a.jpg, b.jpg"));
        db.beginTransaction();
        // The answers are stored within the test's own transaction, and after its commit no
        // transaction is left open.
        Answer.processAnswersJSON(db, 1, answers, true);
        db.commitTransaction();
        assertFalse(db.mRealm.isInTransaction());

        Answer first = Answer.findById(db, 10);
        assertEquals(Integer.valueOf(1), first.question_id);
        // The poster's type 3 makes isRabbi true.
        assertTrue(first.poster.isRabbi());
        assertFalse(first.contains_anchor_tag);
        Answer second = Answer.findById(db, 11);
        assertTrue(second.contains_anchor_tag);
        // img_names "a.jpg, b.jpg" is split on the comma and trimmed to two names; this answer has
        // no created_at or poster and is still stored.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), second.getImgNamesArray());
    }

    @Test
    public void categoryLevelsGoFromTheRootsDownAndUnknownParentsAreCleared() throws Exception {
        // Categories 1, 2 and 3 form a chain from root to grandchild; 4 names parent 99, which
        // does not exist, and the second element of the result is true for it.
        Category.createFromJSON(db, new JSONObject().put("id", 1).put("name", "Shabbat").put("parent_id", JSONObject.NULL), true);
        Category.createFromJSON(db, new JSONObject().put("id", 2).put("name", "Cooking").put("parent_id", 1), true);
        Category.createFromJSON(db, new JSONObject().put("id", 3).put("name", "Ovens").put("parent_id", 2).put("totalArchivedQuestions", 4), true);
        Object[] orphan = Category.createFromJSON(db, new JSONObject().put("id", 4).put("name", "Lost").put("parent_id", 99), true);
        assertTrue((Boolean) orphan[1]);

        // Reorganizing with null sets levels by depth from the roots, 0, 1 and 2, and clears the
        // unknown parent of 4, making it a root at level 0.
        Category.reorganizeParentChildrenLevelsOfCategories(db, null);

        assertEquals(Integer.valueOf(0), Category.findById(db, 1).level);
        assertEquals(Integer.valueOf(1), Category.findById(db, 2).level);
        assertEquals(Integer.valueOf(2), Category.findById(db, 3).level);
        Category lost = Category.findById(db, 4);
        assertNull(lost.parent_id);
        assertEquals(Integer.valueOf(0), lost.level);
        // The JSON field totalArchivedQuestions is stored as total_archived_questions.
        assertEquals(Integer.valueOf(4), Category.findById(db, 3).total_archived_questions);
        // selfAndDescendantIds on the root lists the root first, then its child and grandchild.
        assertEquals(new ArrayList<>(Arrays.asList(1, 2, 3)), Category.findById(db, 1).selfAndDescendantIds(db));
    }
}
