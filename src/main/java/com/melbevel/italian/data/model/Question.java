/*
 * Realm model of a question, keyed by qid. Each date is persisted as a java.util.Date, and a
 * non-persisted DateTime copy is filled from it on first read. Status and type are stored as ints
 * and converted through their enums. createFromJSON copies a server JSON object onto a new or
 * existing row. Along the way it resolves the poster and the locking user, stores the listed
 * categories and, at the top level only, stores the quoted question and links it by id. Helpers
 * turn the comma-separated category ids and image names into query results, lists and display
 * text.
 */
package com.melbevel.italian.data.model;

import android.text.TextUtils;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.main.ServerImageInfo;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Question extends RealmObject {
    @PrimaryKey
    public Integer qid;
    private int status;
    private int type;
    public Boolean is_private;
    public Boolean for_rabbis_wife;
    public String img_names;
    public Boolean saved;
    public User poster;
    public Boolean previously_answered;
    public Boolean answer_pending;
    public String public_id;
    public String answer_draft;
    public Boolean is_rtf;
    public String reference_number;
    public Boolean closed;
    public Boolean contains_anchor_tag;
    public User locked_by;
    public Boolean is_notification;
    public String title;
    public String detail;
    public Boolean read;
    public Integer total_saved;

    public Integer quoted_qid; //what other question did this question quote (if any)

    /**
     * Comma-separated Category ids such as "3, 7", parsed by getCategories.
     */
    public String category_ids;

    @Ignore
    private DateTime saved_at_dt;
    private Date saved_at;

    /**
     * The cached DateTime is built once from the stored Date. It is not refreshed if the stored
     * field saved_at is changed directly.
     */
    public DateTime getSavedAt() {
        if (saved_at_dt == null &&
            saved_at != null)
        {
            saved_at_dt = new DateTime(saved_at);
        }
        return saved_at_dt;
    }
    /**
     * Sets the cache and the stored Date together so they agree; null clears both.
     */
    public void setSavedAt(DateTime val) {
        saved_at_dt = val;
        if (val == null)
        {
            saved_at = null;
        }
        else
        {
            saved_at = val.toDate();
        }
    }


    @Ignore
    private DateTime created_at_dt;
    private Date created_at;

    public DateTime getCreatedAt() {
        if (created_at_dt == null &&
            created_at != null)
        {
            created_at_dt = new DateTime(created_at);
        }
        return created_at_dt;
    }
    public void setCreatedAt(DateTime val) {
        created_at_dt = val;
        if (val == null)
        {
            created_at = null;
        }
        else
        {
            created_at = val.toDate();
        }
    }


    @Ignore
    private DateTime updated_at_dt;
    private Date updated_at;

    public DateTime getUpdatedAt() {
        if (updated_at_dt == null &&
            updated_at != null)
        {
            updated_at_dt = new DateTime(updated_at);
        }
        return updated_at_dt;
    }
    public void setUpdatedAt(DateTime val) {
        updated_at_dt = val;
        if (val == null)
        {
            updated_at = null;
        }
        else
        {
            updated_at = val.toDate();
        }
    }


    @Ignore
    private DateTime refreshed_at_dt;
    private Date refreshed_at;
    public DateTime getRefreshedAt() {
        if (refreshed_at_dt == null &&
            refreshed_at != null)
        {
            refreshed_at_dt = new DateTime(refreshed_at);
        }
        return refreshed_at_dt;
    }
    public void setRefreshedAt(DateTime val) {
        refreshed_at_dt = val;
        if (val == null)
        {
            refreshed_at = null;
        }
        else
        {
            refreshed_at = val.toDate();
        }
    }


    //////////// status
    public void setStatus(QuestionStatus status) {
        // Stores the enum's int value; a null status throws NullPointerException.
        this.status = status.value;
    }
    public void setStatusInt(int status) {
        // The raw int is passed through QuestionStatus.fromInt, so what is stored is the value of
        // the enum that call returns.
        this.status = QuestionStatus.fromInt(status).value;
    }
    public QuestionStatus getStatus() {
        return QuestionStatus.fromInt(status);
    }

    //////////// type
    public void setType(QuestionType type) {
        this.type = type.value;
    }
    public void setTypeInt(int type) {
        this.type = QuestionType.fromInt(type).value;
    }
    public QuestionType getType() {
        return QuestionType.fromInt(type);
    }


    /**
     * Find by ID.
     * Returns the question with the given id.
     *
     * @param qid the post id to search for
     * @return the {@link Question} with the given id
     */
    public static Question findById(DB db, Integer qid) {
        // A null id skips the query and returns null.
        if (qid == null)
        {
            return null;
        }

        return db.mRealm.where(Question.class).equalTo("qid", qid).findFirst();
    }
    /**
     * Builds one query that ORs an equality test on cid for each id, sorted by name. Returns null,
     * not an empty result, when category_ids is null or empty.
     */
    public RealmResults<Category> getCategories(DB db) {
        if (category_ids == null ||
            category_ids.length() == 0)
        {
            return null;
        }

        RealmQuery<Category> query = db.mRealm.where(Category.class);

        // Each piece is trimmed and parsed, so "3, 7" gives cid 3 or cid 7. An empty piece, as in
        // "3,,7", or a non-numeric one makes Integer.valueOf throw NumberFormatException.
        String[] sArr = TextUtils.split(category_ids, ",");
        for (Integer i = 0; i < sArr.length; i++)
        {
            String cidStr = sArr[i].trim();
            Integer cid = Integer.valueOf(cidStr);

            // Without or() between conditions Realm would AND them, and two different ids would
            // then match nothing.
            if (i > 0)
            {
                query = query.or();
            }
            query = query.equalTo("cid", cid);
        }

        return query.sort("name").findAll();
    }

    /**
     * Find posts by ID.
     * Returns a list of posts with the given ids.
     * The posts are in order by the {@param ids} parameter
     *
     * @param ids a list of ids to search for
     * @return a list of {@link Question} in the order of the {@param ids} param, skipping ids that are not found
     */
    public static ArrayList<Question> findByIds(DB db, ArrayList<Integer> ids) {
        // A null list gives an empty result instead of null.
        ArrayList<Question> arr = new ArrayList<Question>();

        if (ids != null)
        {
            for (Integer id : ids) {
                Question q = findById(db, id);
                if (q != null)
                {
                    arr.add(q);
                }
            }
        }
        return arr;
    }


    ///
    /// creates or updates a question from a JSON object; useTransaction wraps the writes in a transaction
    ///
    public static QuestionResultCreate createFromJSON(DB db, JSONObject dict, JSONObject quotedQuestion, boolean isQuotedQuestion, boolean useTransaction) {
        // Without an id (-1 is the missing marker), no row is touched and null is returned.
        int qid = JSONUtil.getInt(dict, "id", -1);
        if (qid == -1)
        {
            return null;
        }
        QuestionResultCreate ret = new QuestionResultCreate();

        String title = JSONUtil.getString(dict, "title");
        String detail = JSONUtil.getString(dict, "detail");
        JSONObject posterDict = JSONUtil.getObject(dict, "poster");
        int type = JSONUtil.getInt(dict, "type", QuestionType.UNKNOWN.value);
        int status = JSONUtil.getInt(dict, "status", QuestionStatus.UNKNOWN.value);
        String reference_number = JSONUtil.getString(dict, "reference_number");
        // When absent, is_private and is_rtf default to true, while closed, for_rabbis_wife and
        // is_notification default to false.
        boolean is_private = JSONUtil.getBoolean(dict, "is_private", true);
        boolean for_rabbis_wife = JSONUtil.getBoolean(dict, "for_rabbis_wife", false);
        String img_names = JSONUtil.getString(dict, "img_names");
        String updated_at_dt_raw = JSONUtil.getString(dict, "updated_at");
        DateTime updated_at_dt = db.getDateTimeInServerFormat(updated_at_dt_raw);
        String created_at_dt_raw = JSONUtil.getString(dict, "created_at");
        DateTime created_at_dt = db.getDateTimeInServerFormat(created_at_dt_raw);
        String public_id = JSONUtil.getString(dict, "public_id", null);
        boolean is_rtf = JSONUtil.getBoolean(dict, "is_rtf", true);
        boolean closed = JSONUtil.getBoolean(dict, "closed", false);
        // Seconds since the epoch; read without a default, so it may be null and is checked before
        // use.
        Double refreshed_at_ts = JSONUtil.getDouble(dict, "refreshed_at_ts");
        boolean is_notification = JSONUtil.getBoolean(dict, "is_notification", false);


        //read_receipt can be missing; the question counts as read only if the receipt is not older than updated_at
        String read_receipt = JSONUtil.getString(dict, "read_receipt", null);
        boolean bReadReceipt = false;
        if (read_receipt != null)
        {
            // parseDateTime throws on text that doesn't match the server format. In Joda, a null
            // updated_at_dt in isEqual or isAfter means now. For example, a receipt at 10:05
            // against an update at 10:00 marks the question read.
            DateTime read_receipt_dt = db.serverDateFormatter.parseDateTime(read_receipt);
            if (read_receipt_dt.isEqual(updated_at_dt) ||
                 read_receipt_dt.isAfter(updated_at_dt))
            {
                bReadReceipt = true;
            }
        }

        // saved state comes from the locally stored saved question ids
        boolean saved = SavedQuestionId.savedForQuestionWithId(db, qid);


        // Both users are resolved before this method opens its transaction, and useTransaction is
        // passed on so they follow the same transaction choice.
        User poster = User.getOrCreateSimpleUserInfo(db, posterDict, useTransaction);

        JSONObject locked_by_dict = JSONUtil.getObject(dict, "lockedBy");
        User locked_by = User.getOrCreateSimpleUserInfo(db, locked_by_dict, useTransaction);

        // The lookup runs before the transaction, and the row is created inside it only if
        // missing.
        Question qst = db.mRealm.where(Question.class).equalTo("qid", qid).findFirst();

        //make sure it gets created first
        if (useTransaction)
        {
            db.beginTransaction();
        }

        if (qst == null)
        {
            // Created with qid as its primary key value, and flagged in the result so the caller
            // can tell new rows from updates.
            qst = db.mRealm.createObject(Question.class, qid);
            ret.isNew = true;
        }

        qst.setTypeInt(type);
        qst.is_private = is_private;
        qst.for_rabbis_wife = for_rabbis_wife;
        qst.is_rtf = is_rtf;
        qst.closed = closed;
        qst.setStatusInt(status);
        qst.reference_number = reference_number;
        qst.img_names = img_names;
        qst.saved = saved;
        qst.poster = poster;
        // Unlike the fields above, these two booleans are read with no default value.
        Boolean val = JSONUtil.getBoolean(dict, "previouslyAnswered");
        qst.previously_answered = val;
        val = JSONUtil.getBoolean(dict, "answer_pending");
        qst.answer_pending = val;
        // An absent public_id keeps the stored one, while other fields such as title and detail
        // are overwritten even when the JSON omits them.
        if (public_id != null)
        {
            qst.public_id = public_id;
        }
        qst.locked_by = locked_by;
        qst.is_notification = is_notification;
        qst.title = title;
        qst.detail = detail;
        // Recomputed on every import, so a missing read_receipt sets read back to false.
        qst.read = bReadReceipt;
        qst.setUpdatedAt(updated_at_dt);
        qst.setCreatedAt(created_at_dt);

        // Anchor tags are looked for in detail only for rich text; plain text is always stored as
        // having none.
        if (is_rtf)
        {
            qst.contains_anchor_tag = Util.stringContainsAnchorTag(detail);
        }
        else
        {
            qst.contains_anchor_tag = false;
        }

        //refreshed_at_ts is in seconds
        if (refreshed_at_ts != null)
        {
            // Converts seconds to milliseconds; 1500000000.5 becomes 1500000000500. A missing
            // timestamp leaves the stored refreshed_at unchanged.
            long refresh_at_millis = (long) (refreshed_at_ts * 1000.0);
            qst.setRefreshedAt(new DateTime(refresh_at_millis));
        }

        // A missing total_saved (-1 marker) keeps the old count, and so does a real value of -1.
        int total_saved_int = JSONUtil.getInt(dict, "total_saved", -1);
        if (total_saved_int != -1)
            qst.total_saved = total_saved_int;

        qst.category_ids = JSONUtil.getString(dict, "category_ids");
        // Each entry of the categories array goes to Category.createFromJSON with false as its
        // last argument while this transaction is still open.
        JSONArray formAr = JSONUtil.getArray(dict, "categories");
        if (formAr != null)
        {
            for (int i = 0; i < formAr.length(); i++)
            {
                JSONObject catJSON = JSONUtil.getObject(formAr, i);
                Category.createFromJSON(db, catJSON, false);
            }
        }

        ret.question = qst;

        // Only a top-level call touches quoted_qid. The nested call passes isQuotedQuestion true,
        // so it doesn't recurse again, and useTransaction false, so it writes inside the
        // transaction already open here. A quoted question's own quoted_qid is left as stored.
        if (!isQuotedQuestion)
        {
            if (quotedQuestion == null)
            {
                qst.quoted_qid = null;
            }
            else
            {
                QuestionResultCreate quotedResult = Question.createFromJSON(db, quotedQuestion, null, true, false);
                if (quotedResult == null)
                    qst.quoted_qid = null;
                else
                    qst.quoted_qid = quotedResult.question.qid;
            }
        }

        // The commit comes last, so the quoted question's writes are committed together with this
        // question's.
        if (useTransaction)
        {
            db.commitTransaction();
        }
        
        return ret;
    }
    
    /**
     * A null is_notification counts as false.
     */
    public boolean isItNotification() {
        if ((is_notification != null && is_notification))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Splits on commas, trims and drops blanks; " a.jpg, ,b.png" gives ["a.jpg", "b.png"]. A null
     * img_names gives an empty list.
     */
    public List<String> getImgNamesArray() {
        List<String> ret = new ArrayList<String>();

        if (img_names == null)
            return ret;

        //split and return list
        String[] result = img_names.split(",");
        for (String x : result)
        {
            String trimmedText = x.trim();
            if (trimmedText.length() > 0)
                ret.add(trimmedText);
        }

        return ret;
    }
    /**
     * Uses the same splitting as getImgNamesArray, but wraps each name in a ServerImageInfo.
     */
    public List<ServerImageInfo> getImgInfoArray() {
        List<ServerImageInfo> ret = new ArrayList<ServerImageInfo>();

        if (img_names == null)
            return ret;

        //split and return list
        String[] result = img_names.split(",");
        for (String x : result)
        {
            String trimmedText = x.trim();
            if (trimmedText.length() > 0)
            {
                ServerImageInfo img = new ServerImageInfo(trimmedText);
                ret.add(img);
            }
        }

        return ret;
    }

    /**
     * Joins category names in getCategories order, sorted by name, with ", ", e.g. "Food, Travel".
     * Returns an empty string when there are no ids or no matches.
     */
    public String getCategoriesString(DB db) {
        RealmResults<Category> categories = getCategories(db);
        String categoriesStr = "";
        if (categories != null && categories.size() > 0)
        {
            for (Integer i = 0; i < categories.size(); i++)
            {
                if (i > 0)
                {
                    categoriesStr += ", ";
                }
                Category category = categories.get(i);
                categoriesStr += category.name;
            }
        }

        return categoriesStr;
    }
}
