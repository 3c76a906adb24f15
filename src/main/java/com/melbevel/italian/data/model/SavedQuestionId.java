/*
 * A Realm object holding one saved question id per row, keyed by qid, with static helpers that
 * test for an id, replace the whole set from a server list, or add or drop one id. Each write
 * helper brackets its changes in the DB's begin and commit transaction calls.
 */
package com.melbevel.italian.data.model;

import com.melbevel.italian.data.DB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The id of a question the current user has saved. */
public class SavedQuestionId extends RealmObject {
    /**
     * A primary key, so creating a second row with the same qid throws; the helpers check before
     * each createObject.
     */
    @PrimaryKey
    private Integer qid;

    public static boolean savedForQuestionWithId(DB db, int qid) {
        return db.mRealm.where(SavedQuestionId.class).equalTo("qid", qid).findFirst() != null;
    }

    /**
     * Makes the stored ids the server's list, and the stored questions' saved flags follow it. A
     * null list changes nothing.
     */
    public static void updateOrCreate(DB db, JSONArray savedIds) {
        if (savedIds == null) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < savedIds.length(); i++) {
            // optInt gives 0 for an entry that is not a number, so such an entry becomes qid 0.
            ids.add(savedIds.optInt(i));
        }
        db.beginTransaction();
        // Deleting stale ids first and then adding new ones leaves exactly the server's set; a
        // duplicate in the list creates one row, because the second check sees the row added
        // earlier in the transaction.
        for (SavedQuestionId saved : db.mRealm.where(SavedQuestionId.class).findAll()) {
            if (!ids.contains(saved.qid)) {
                saved.deleteFromRealm();
            }
        }
        for (Integer id : ids) {
            if (!savedForQuestionWithId(db, id)) {
                db.mRealm.createObject(SavedQuestionId.class, id);
            }
        }
        // Every stored Question is visited, so each saved flag matches the new set, false
        // included.
        for (Question question : db.mRealm.where(Question.class).findAll()) {
            question.saved = ids.contains(question.qid);
        }
        db.commitTransaction();
    }

    /** Keeps or forgets one saved id. */
    public static void setSaved(DB db, int qid, boolean saved) {
        // Looked up before the transaction; a call that changes nothing still opens and commits
        // one.
        SavedQuestionId stored = db.mRealm.where(SavedQuestionId.class).equalTo("qid", qid).findFirst();
        db.beginTransaction();
        if (saved && stored == null) {
            db.mRealm.createObject(SavedQuestionId.class, qid);
        } else if (!saved && stored != null) {
            stored.deleteFromRealm();
        }
        db.commitTransaction();
    }
}
