/*
 * Realm-stored answer keyed by aid, with JSON import that inserts a new row or overwrites an
 * existing one with the same id. Created and updated times are persisted as java.util.Date fields
 * and exposed as Joda DateTime through ignored cache fields that getters fill lazily and setters
 * keep in step. The comma-separated img_names string is split on demand into names or
 * ServerImageInfo objects. processAnswersJSON feeds each element of a JSON array through
 * createFromJSON for one question.
 */
package com.melbevel.italian.data.model;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.main.ServerImageInfo;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Answer extends RealmObject {
    @PrimaryKey
    public Integer aid; // answer id
    public Integer question_id;

    public User poster;
    public String detail; // can be plaintext or RTF
    public Boolean is_rtf;
    public String img_names;
    public Boolean contains_anchor_tag;

    private Date created_at;
    /**
     * Builds the DateTime on first read and reuses it; returns null when no date is stored. The
     * cache lives on this Java object only, so another instance of the same row builds its own.
     */
    public DateTime getCreatedAt() {
        if (created_at_dt == null && created_at != null) {
            created_at_dt = new DateTime(created_at);
        }
        return created_at_dt;
    }
    /**
     * Writes the cache and the stored Date together so the getter returns this value without
     * rebuilding; null clears both. On a managed object this must run inside a write transaction.
     */
    public void setCreatedAt(DateTime dateTime) {
        this.created_at_dt = dateTime;
        if (dateTime == null) {
            this.created_at = null;
        } else {
            this.created_at = dateTime.toDate();
        }
    }
    /**
     * Ignored fields are left out of the Realm schema, which stores the Date field instead.
     */
    @Ignore
    private DateTime created_at_dt;

    private Date updated_at;
    public DateTime getUpdatedAt() {
        if (updated_at_dt == null && updated_at != null) {
            updated_at_dt = new DateTime(updated_at);
        }
        return updated_at_dt;
    }
    public void setUpdatedAt(DateTime dateTime) {
        this.updated_at_dt = dateTime;
        if (dateTime == null) {
            this.updated_at = null;
        } else {
            this.updated_at = dateTime.toDate();
        }
    }
    @Ignore
    private DateTime updated_at_dt;

    public static Answer findById(DB db,Integer aid) {
        return db.mRealm.where(Answer.class).equalTo("aid", aid).findFirst();
    }

    /**
     * Reads every JSON field first, then, inside its own transaction, looks up the answer by id
     * and creates it with that primary key if absent; every field is then overwritten except
     * poster, which keeps its old value when the JSON has none. Returns the managed object.
     */
    public static Answer createFromJSON(DB db, Integer questionId, JSONObject answerInfo) {
        db.beginTransaction();
        Integer answerId = JSONUtil.getInt(answerInfo, "id");
        String detail = JSONUtil.getString(answerInfo,"detail");
        JSONObject poster = JSONUtil.getObject(answerInfo, "poster");
        DateTime createdAt = db. getDateTimeInServerFormat(JSONUtil.getString(answerInfo, "created_at"));
        DateTime updatedAt = db.getDateTimeInServerFormat(JSONUtil.getString(answerInfo,"updated_at"));
        String imgNames = JSONUtil.getString(answerInfo,"img_names");

        Answer answer = findById(db, answerId);
        if (answer == null) {
            answer = db.mRealm.createObject(Answer.class, answerId);
        }

        answer.question_id = questionId;

        // poster is optional
        if(poster != null) {
            answer.poster = User.getOrCreateSimpleUserInfo(db, poster, false);
        }

        boolean is_rtf = JSONUtil.getBoolean(answerInfo,"is_rtf", true);

        answer.detail = detail;
        answer.is_rtf = is_rtf;
        answer.question_id = questionId;
        answer.img_names = imgNames;
        answer.setCreatedAt(createdAt);
        answer.setUpdatedAt(updatedAt);

        // Only RTF detail is scanned for an anchor tag; plaintext detail always gets false.
        answer.contains_anchor_tag = is_rtf ? Util.stringContainsAnchorTag(detail) : false;

        db.commitTransaction();
        return answer;
    }

    /**
     * Splits on commas, trims and drops empty pieces: " a.jpg, ,b.png" gives ["a.jpg", "b.png"]; a
     * null img_names gives an empty list.
     */
    public List<String> getImgNamesArray() {
        List<String> imgs = new ArrayList<>();
        if(img_names != null) {
            String[] imgNames = img_names.split(",");
            for(String s:imgNames) {
                s = s.trim();
                if(s.length() > 0) {
                    imgs.add(s);
                }
            }
        }
        return imgs;
    }

    /**
     * Same splitting and filtering as getImgNamesArray, wrapping each name in a ServerImageInfo.
     */
    public List<ServerImageInfo> getImgInfoArray() {
        List<ServerImageInfo> imgs = new ArrayList<>();
        if(img_names != null) {
            String[] imgNames = img_names.split(",");
            for(String s:imgNames) {
                s = s.trim();
                if(s.length() > 0) {
                    imgs.add(new ServerImageInfo(s));
                }
            }
        }
        return imgs;
    }

    /**
     * Answers are imported in array order, so a later duplicate id overwrites the earlier one.
     * With needs_transaction true the whole loop is bracketed by an outer begin and commit around
     * the per-answer transactions that createFromJSON opens itself.
     */
    public static void processAnswersJSON(DB db, Integer questionId, JSONArray answers, boolean needs_transaction) {
        if(needs_transaction) {
            db.beginTransaction();
        }

        for (int i = 0; i < answers.length(); i++) {
            Answer.createFromJSON(db, questionId, JSONUtil.getObject(answers, i));
        }

        if(needs_transaction) {
            db.commitTransaction();
        }
    }
}
