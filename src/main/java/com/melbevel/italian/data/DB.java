/*
 * MyApplication builds one instance. It holds the default Realm of the thread that created it and
 * hands itself to MiscShared, which keeps keyed state through Misc. Writes go through
 * beginTransaction and commitTransaction, which count nesting so a method that opens its own
 * transaction can run inside a caller's; every begin must be paired with a commit. getQuestions
 * decides its filters in Java for each question and then queries again by id, so the caller still
 * gets sorted RealmResults.
 */
package com.melbevel.italian.data;

import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Category;
import com.melbevel.italian.data.model.Misc;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/** The app's local store: the Realm, its transactions, and the queries the screens read. */
public class DB {
    public Realm mRealm;
    public MiscShared miscShared;
    /**
     * The full ISO form with milliseconds and an offset; withZoneUTC makes parsed values come out
     * in UTC.
     */
    public DateTimeFormatter serverDateFormatter = ISODateTimeFormat.dateTime().withZoneUTC();

    /**
     * The number of begins still open; zero means no Realm transaction is open.
     */
    private int mTransactionDepth = 0;

    public DB() {
        mRealm = Realm.getDefaultInstance();
        miscShared = new MiscShared(this);
    }

    public DateTime getDateTimeInServerFormat(String value) {
        return value == null ? null : serverDateFormatter.parseDateTime(value);
    }

    /** Transactions nest: only the outermost begin and commit reach Realm. */
    public void beginTransaction() {
        // For begin, begin, commit, commit, the depth goes 1, 2, 1, 0. Realm begins only at the
        // first call and commits only at the last, so an inner commit writes nothing yet.
        if (mTransactionDepth == 0) {
            mRealm.beginTransaction();
        }
        mTransactionDepth++;
    }

    public void commitTransaction() {
        mTransactionDepth--;
        if (mTransactionDepth == 0) {
            mRealm.commitTransaction();
        }
    }

    public User getCurrentUser() {
        // The current user is remembered by uid under the Misc key currentUserId. With no key, or
        // no stored User with that uid, the result is null.
        Integer uid = Misc.numberIntegerForKey("currentUserId", this);
        return uid == null ? null : mRealm.where(User.class).equalTo("uid", uid).findFirst();
    }

    public void setCurrentUser(User user) {
        // user must be non-null; only its uid is stored.
        Misc.setNumberIntegerForKey(user.uid, "currentUserId", this);
    }

    public Question getQuestionById(Integer qid) {
        return Question.findById(this, qid);
    }

    /** A question's answers, oldest first. */
    public RealmResults<Answer> getAnswers(Integer qid) {
        // Realm sorts ascending when no order is given.
        return mRealm.where(Answer.class).equalTo("question_id", qid).sort("created_at").findAll();
    }

    /**
     * Live holds the questions not archived, archived the archived ones (of the category and its
     * descendants when one is given), my the current user's, saved the saved ones, and the last
     * type either. RECENT puts the newest update first; the saved sorts put the most saved first.
     */
    public RealmResults<Question> getQuestions(QuestionListType listType, QuestionType questionType, Category category,
                                               SortByType sortBy, boolean showOnlyUnread) {
        User me = getCurrentUser();
        // With no current user, no question counts as mine.
        Integer myUid = me == null ? null : me.uid;
        // With no category, archived questions aren't filtered by category.
        List<Integer> categoryIds = category == null ? null : category.selfAndDescendantIds(this);

        List<Integer> ids = new ArrayList<>();
        for (Question question : mRealm.where(Question.class).findAll()) {
            boolean archived = question.getStatus() == QuestionStatus.ARCHIVED;
            boolean mine = myUid != null && question.poster != null && myUid.equals(question.poster.uid);
            boolean saved = Boolean.TRUE.equals(question.saved);
            boolean listed;
            switch (listType) {
                case LIVE_QUESTIONS: listed = !archived; break;
                case ARCHIVED_QUESTIONS: listed = archived && inCategories(question, categoryIds); break;
                case MY_QUESTIONS: listed = mine; break;
                case MY_SAVED_QUESTIONS: listed = saved; break;
                default: listed = mine || saved; break;
            }
            // A null or UNKNOWN question type lets every type through.
            if (questionType != null && questionType != QuestionType.UNKNOWN && question.getType() != questionType) {
                listed = false;
            }
            // Only questions whose read is exactly TRUE are dropped, so a null read counts as
            // unread.
            if (showOnlyUnread && Boolean.TRUE.equals(question.read)) {
                listed = false;
            }
            if (listed) {
                ids.add(question.qid);
            }
        }
        // The second query keeps only the chosen ids and sorts in Realm. A null sort counts as
        // RECENT; any other sort orders by total_saved, highest first.
        boolean byRecent = sortBy == null || sortBy == SortByType.RECENT;
        return mRealm.where(Question.class)
                .in("qid", ids.toArray(new Integer[0]))
                .sort(byRecent ? "updated_at" : "total_saved", Sort.DESCENDING)
                .findAll();
    }

    /**
     * category_ids is comma-separated text, so "3, 8" matches a list holding 8. Blank parts are
     * skipped, and a part that isn't an integer throws NumberFormatException.
     */
    private static boolean inCategories(Question question, List<Integer> categoryIds) {
        if (categoryIds == null) {
            return true;
        }
        String stored = question.category_ids;
        if (stored == null) {
            return false;
        }
        for (String cid : stored.split(",")) {
            if (!cid.trim().isEmpty() && categoryIds.contains(Integer.valueOf(cid.trim()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ids of the stored questions at a paging boundary: updated at that date, or, when a saved
     * count is given (the saved sorts), refreshed at that date with that count.
     */
    public Integer[] getQuestionIds(DateTime date, Integer totalSaved) {
        // date must be non-null. Matching is exact on the stored Date, so only questions sitting
        // on that boundary value come back.
        RealmResults<Question> questions = totalSaved == null
                ? mRealm.where(Question.class).equalTo("updated_at", date.toDate()).findAll()
                : mRealm.where(Question.class).equalTo("refreshed_at", date.toDate()).equalTo("total_saved", totalSaved).findAll();
        Integer[] ids = new Integer[questions.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = questions.get(i).qid;
        }
        return ids;
    }

    /** The stored questions the server reports unread (new answers since they were read) become unread. */
    public void syncUnreadQuestions(Integer[] unreadIds) {
        // Only ids that are also stored locally are changed; other ids are ignored.
        beginTransaction();
        for (Question question : mRealm.where(Question.class).in("qid", unreadIds).findAll()) {
            question.read = false;
        }
        commitTransaction();
    }

    public void removeQuestionWithIds(Integer[] ids, boolean startTransaction) {
        // Pass false when the caller already holds a transaction. Passing true inside one only
        // nests, because of the depth count.
        if (startTransaction) {
            beginTransaction();
        }
        for (Question question : mRealm.where(Question.class).in("qid", ids).findAll()) {
            question.deleteFromRealm();
        }
        if (startTransaction) {
            commitTransaction();
        }
    }

    public void setRecentlyArchivedQuestionWithIds(Integer[] ids, boolean startTransaction) {
        if (startTransaction) {
            beginTransaction();
        }
        for (Question question : mRealm.where(Question.class).in("qid", ids).findAll()) {
            // Only the status changes; the question stays stored.
            question.setStatus(QuestionStatus.ARCHIVED);
        }
        if (startTransaction) {
            commitTransaction();
        }
    }
}
