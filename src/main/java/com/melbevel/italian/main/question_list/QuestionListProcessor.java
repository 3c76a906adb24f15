/*
 * Builds the rows of a question list screen from the local database and pages more questions in
 * from the web API. downloadQuestions asks the server for items newer or older than the stored
 * date bounds. It writes the reply to the database inside a transaction, updates the per-list
 * paging state in miscShared and reports back through DownloadListener. fetchQuestions re-reads
 * the stored questions, filters them and lays them out as QuestionListCellInfo rows in mRowsData,
 * adding spacing, separator, load-more and empty-state cells. The flags mIsDownloading and
 * mHasDownloaded are shared by the paging guard and the row layout, and startSearchQuestions
 * delays server searches through a main-looper Handler.
 */
package com.melbevel.italian.main.question_list;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.MyApplication;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MiscShared;
import com.melbevel.italian.data.WebAPI;
import com.melbevel.italian.data.model.Category;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.QuestionResultCreate;
import com.melbevel.italian.data.model.SavedQuestionId;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.data.types.UserType;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListProcessor {
    /**
     * Receives results. The download callback and the search start call these methods directly, so
     * mDownloadListener must be set before any download or search begins.
     */
    public interface DownloadListener {
        /**
         * Called once for each completed download that stopAfterDownload did not drop. succeed is
         * false when the web call failed, and message is passed as null on both paths.
         */
        void questionListProcessor_didFinishedDownload(QuestionListProcessor questionListProcessor, boolean succeed, String message);
        /**
         * Called after a successful download that also asked for updated questions, once the live
         * and archived totals are stored.
         */
        void questionListProcessor_didUpdatedTotalLiveAndArchivedQuestions(QuestionListProcessor questionListProcessor);
        /**
         * Called by startSearchQuestions right after the local rows are rebuilt, before any server
         * search runs.
         */
        void questionListProcessor_didChangedRowsFromSearching();
    }

    public DownloadListener mDownloadListener;

    ContextWrapper mContextWrapper;
    public DB mDb;
    public WebAPI mWebAPI;
    /**
     * mListType, mQuestionType, mCategory, mSortByType and mSearchedText key every paging value in
     * miscShared. They are also the task identity checked when a download returns.
     */
    public QuestionType mQuestionType;
    public QuestionListType mListType;
    public SortByType mSortByType;
    public Category mCategory;
    public String mSearchedText;

    /**
     * Questions shown, in display order; replaced by fetchQuestions.
     */
    public ArrayList<Question> mQuestions;
    /**
     * One entry per visible row, including non-question cells. Each layout pass builds this as a
     * new list.
     */
    ArrayList<QuestionListCellInfo> mRowsData;

    /**
     * Guards against overlapping downloads. It is set before the web call and cleared by
     * finishDownloadStatus, by a background stop or by a reset.
     */
    public boolean mIsDownloading = false;
    /**
     * Stays false until a matching download returns. While false, an empty list shows LoadStart or
     * holiday text instead of the no-questions text, and no LoadMore cell is added.
     */
    boolean mHasDownloaded = false;
    /**
     * Passed to the database query for the current list; the staff live path always queries with
     * false.
     */
    boolean mShowOnlyUnread = false;

    /**
     * Clearing hasReachedStart first makes the next layout flag the first row to load new data
     * until the reply sets the flag again. The extra update payload is requested only for the live
     * list.
     */
    protected void downloadNewQuestions() {
        Category category = mCategory;
        Integer cid = category == null ? null : category.cid;
        mDb.miscShared.setHasReachedStartFor(mListType, mQuestionType, cid, mSortByType, mSearchedText, false);
        downloadQuestions(mListType == QuestionListType.LIVE_QUESTIONS, true);
    }

    /**
     * Asks for questions newer than the newest stored one for this key, without the update
     * payload.
     */
    protected void downloadQuestionsToStart() {
        downloadQuestions(false, true);
    }

    /**
     * Asks for questions older than the oldest stored one for this key.
     */
    protected void downloadQuestionsToEnd() {
        downloadQuestions(false, false);
    }

    /**
     * Starts one paged download. toStart picks the direction: newer than the stored max date, or
     * older than the stored min date. downloadUpdatedQuestions adds totals, saved ids, updated ids
     * and notifications to the request and their processing to the reply.
     */
    protected void downloadQuestions(boolean downloadUpdatedQuestions, boolean toStart) {
        // Returns without any listener call while a download is running, so callers get no
        // finished event in that case.
        if (mIsDownloading)
            return;

        if (mDb.miscShared.justShownHolidayMessage()) {
            return;
        }

        mIsDownloading = true;

        // A missing sort defaults to the last choice saved for the archive, or to RECENT for every
        // other list. The choice is written back to mSortByType and kept for later calls.
        if (mSortByType == null) {
            if (mListType == QuestionListType.ARCHIVED_QUESTIONS) {
                mSortByType = mDb.miscShared.lastSortByTypeChosen();
            }
            else {
                mSortByType = SortByType.RECENT;
            }
        }

        // The parameters are copied to locals so the reply can be matched against the state that
        // started the request, even if the fields change meanwhile.
        String searchedText = mSearchedText;

        Category category = mCategory;
        Integer cid = category == null ? null : category.cid;

        DateTime startDate, endDate;
        Integer minTotalSaved = null, maxTotalSaved = null;
        // Only one bound is set per call. With no stored bound for this key, startDate stays null
        // and the request is for the first, newest page.
        if (toStart) {
            startDate = mDb.miscShared.maxUpdateDateFor(mListType, mQuestionType, cid, mSortByType, searchedText);
            endDate = null;
        } else {
            endDate = mDb.miscShared.minUpdateDateFor(mListType, mQuestionType, cid, mSortByType, searchedText);
            startDate = null;
        }

        String[] keywords = Util.getCleanKeywords(searchedText);
        Integer[] idsToTheStart = null;
        Integer[] idsToTheEnd = null;

        // Sorts other than RECENT page on the saved count as well as the date, so the stored count
        // bound travels with the date bound. RECENT leaves both counts null.
        if (startDate != null) {
            if (mSortByType != SortByType.RECENT) {
                maxTotalSaved = mDb.miscShared.maxTotalSavedFor(mListType, mQuestionType, cid, mSortByType, searchedText);
            }
            // The ids that getQuestionIds returns for the same bounds are sent to the server with
            // them.
            idsToTheStart = mDb.getQuestionIds(startDate, maxTotalSaved);
        }
        if (endDate != null) {
            if (mSortByType != SortByType.RECENT) {
                minTotalSaved = mDb.miscShared.minTotalSavedFor(mListType, mQuestionType, cid, mSortByType, searchedText);
            }
            idsToTheEnd = mDb.getQuestionIds(endDate, minTotalSaved);
        }

        // Task id built from the current list parameters
        QuestionListType questionListType = mListType;
        QuestionType questionType = mQuestionType;
        // -1 stands for no category in the request and in the paging keys written from the reply.
        Integer categoryId = category == null ? -1 : cid;
        SortByType sortByType = mSortByType;

        // Example: with value fields 1, 2 and 0, no category and search text pasta, the id is
        // 1#2#-1#0#pasta. Without search text the last part is left off.
        mCurrentTaskId = questionListType.value + "#" +
                questionType.value + "#" +
                categoryId + "#" +
                sortByType.value;

        if (!Util.isStringEmpty(searchedText)) {
            mCurrentTaskId = mCurrentTaskId + "#" + searchedText;
        }

        mWebAPI.downloadQuestions(
                mContextWrapper,
                mListType,
                mQuestionType,
                categoryId,
                mSortByType,
                keywords,
                endDate,
                idsToTheEnd,
                minTotalSaved,
                startDate,
                idsToTheStart,
                maxTotalSaved,
                downloadUpdatedQuestions,
                (succeed, responseObject, errorCode) -> {
                    // When the screen is hidden or there is no current user, only mIsDownloading
                    // is cleared and the reply is dropped: nothing is stored and no listener is
                    // called.
                    if(stopAfterDownload())
                        return;

                    // The list parameters may have changed while downloading
                    Category category2 = mCategory;
                    Integer cid2 = category2 == null ? -1 : category2.cid;
                    // A reply counts as current only if all five parameters still equal the ones
                    // captured at request time. The text is compared with Util.isEqual rather than
                    // by reference.
                    boolean isCurrentTask = Util.isEqual(searchedText, mSearchedText) &&
                            mListType == questionListType &&
                            categoryId.equals(cid2) &&
                            mSortByType == sortByType &&
                            mQuestionType == questionType;

                    // Only a current reply marks the list as downloaded and frees the download
                    // guard.
                    if (isCurrentTask) {
                        finishDownloadStatus();
                    }

                    if (succeed) {
                        JSONArray jsonArray = JSONUtil.getArray(responseObject, "questions");
                        // A reply without hasMore is read as true, so paging continues rather than
                        // stopping.
                        boolean hasMore = JSONUtil.getBoolean(responseObject, "hasMore", true);

                        // Question rows, paging state and the update payload are written within
                        // this transaction. It is committed below, before unread ids are synced.
                        mDb.beginTransaction();

                        // processResult stores the questions whether or not the reply is current;
                        // only the paging state below is skipped for a stale reply.
                        ResultProcess resultProcess = processResult(jsonArray, sortByType);

                        // Only save the paging state if the parameters are still the current ones
                        if (isCurrentTask) {
                            if (toStart) {
                                // No lower bound means the server sent the newest page: the start
                                // is reached, and the end depends on hasMore. Both saved-count
                                // bounds are stored because this is the first page for the key.
                                if (startDate == null) {
                                    // We are downloading the most recent data.
                                    mDb.miscShared.setHasReachedStartFor(mListType, mQuestionType, categoryId, sortByType, searchedText, true/*hasReachedStart*/);
                                    mDb.miscShared.setHasReachedEndFor(mListType, mQuestionType, categoryId, sortByType, searchedText, !hasMore);
                                    if (sortByType != SortByType.RECENT) {
                                        if (resultProcess.maxTotalSaved != null) {
                                            mDb.miscShared.setMaxTotalSavedFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.maxTotalSaved);
                                        }
                                        if (resultProcess.minTotalSaved != null) {
                                            mDb.miscShared.setMinTotalSavedFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.minTotalSaved);
                                        }
                                    }
                                }
                                else {
                                    // When paging toward newer items, no more data means the top
                                    // is reached; only the upper saved count moves.
                                    mDb.miscShared.setHasReachedStartFor(mListType, mQuestionType, categoryId, sortByType, searchedText, !hasMore);
                                    if (sortByType != SortByType.RECENT) {
                                        if (resultProcess.maxTotalSaved != null) {
                                            mDb.miscShared.setMaxTotalSavedFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.maxTotalSaved);
                                        }
                                    }
                                }
                            } else {
                                // Paging toward older items updates only the end flag and the
                                // lower saved count.
                                mDb.miscShared.setHasReachedEndFor(mListType, mQuestionType, categoryId, sortByType, searchedText, !hasMore);
                                if (sortByType != SortByType.RECENT) {
                                    if (resultProcess.minTotalSaved != null) {
                                        mDb.miscShared.setMinTotalSavedFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.minTotalSaved);
                                    }
                                }
                            }

                            // The page's own date extremes are written as the stored bounds in
                            // either direction. Example: update times 09:00, 11:30 and 10:15 store
                            // a max of 11:30 and a min of 09:00.
                            if (resultProcess.maxDate != null) {
                                mDb.miscShared.setMaxUpdateDateFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.maxDate);
                            }
                            if (resultProcess.minDate != null) {
                                mDb.miscShared.setMinUpdateDateFor(mListType, mQuestionType, categoryId, sortByType, searchedText, resultProcess.minDate);
                            }
                        }

                        // This payload is stored whether or not the reply is current, because none
                        // of its setters take the list keys.
                        if (downloadUpdatedQuestions) {
                            int totalArchivedQuestions = JSONUtil.getInt(responseObject, "total_archived_questions");
                            int totalLiveQuestions = JSONUtil.getInt(responseObject, "total_live_questions");
                            mDb.miscShared.setTotalLiveQuestions(totalLiveQuestions);
                            mDb.miscShared.setTotalArchivedQuestions(totalArchivedQuestions);

                            // Saved questions
                            JSONArray jsonArraySavedQuestions = JSONUtil.getArray(responseObject, "updatedSavedQuestionIds");
                            SavedQuestionId.updateOrCreate(mDb, jsonArraySavedQuestions);

                            // Updated questions
                            JSONObject jsonUpdatedQuestions = JSONUtil.getObject(responseObject, "updatedQuestionIds");
                            processUpdatedQuestionIds(jsonUpdatedQuestions);

                            // Notifications
                            JSONArray notificationsJson = JSONUtil.getArray(responseObject, "notifications");
                            // Of the three payload parts, only notifications is checked for
                            // absence before it is processed.
                            if (notificationsJson != null) {
                                processQuestionNotifications(notificationsJson);
                            }
                        }

                        mDb.commitTransaction();

                        // Unread ids are synced after the commit, outside the transaction.
                        Integer[] notif_qids = JSONUtil.getIntArray(responseObject, "notif_qids", ",");
                        if (notif_qids != null) {
                            processUnreadQuestionIds(notif_qids);
                        }

                        if (downloadUpdatedQuestions) {
                            mDownloadListener.questionListProcessor_didUpdatedTotalLiveAndArchivedQuestions(QuestionListProcessor.this);
                        }

                        mDownloadListener.questionListProcessor_didFinishedDownload(QuestionListProcessor.this, true, null);
                        return;
                    }

                    // Reached only when the web call reports failure; nothing is written to the
                    // database.
                    mDownloadListener.questionListProcessor_didFinishedDownload(QuestionListProcessor.this, false, null);

                });
    }

    /**
     * Hands the full unread id set from the reply to the database.
     */
    void processUnreadQuestionIds(Integer[] unreadIds) {
        mDb.syncUnreadQuestions(unreadIds);
    }

    /**
     * Staff users on the live list get the grouped layout, which queries with fixed parameters.
     * Everyone else gets the query for the current fields, then the text filter, then
     * linearizeData.
     */
    protected void fetchQuestions() {
        User currentUser = mDb.getCurrentUser();

        if (mListType == QuestionListType.LIVE_QUESTIONS &&
            currentUser != null &&
                UserType.isStaffType(currentUser.getType())) {
            sortAndLinearizeRabbiLiveQuestions();
        }
        else {
            RealmResults<Question> questions = mDb.getQuestions(mListType, mQuestionType, mCategory, mSortByType, mShowOnlyUnread);
            // The RealmResults are copied into an ArrayList so the filter can build a new list
            // from them.
            mQuestions = new ArrayList<>(questions);
            mQuestions = filterQuestions(mQuestions, mSearchedText);
            linearizeData();
        }
    }

    /**
     * Non-empty layout: EmptySpacing, the notifications, a TopSeparator if questions follow, the
     * questions, then an optional trailing cell. Example: after a download, two notifications and
     * three questions, with the end not reached and no holiday message, give eight rows: spacing,
     * 2 notifications, separator, 3 questions, LoadMore.
     */
    protected void linearizeData() {
        mRowsData = new ArrayList<>();

        MiscShared miscShared = mDb.miscShared;

        if (mQuestions != null && !mQuestions.isEmpty()){
            ArrayList<QuestionListCellInfo> questions = new ArrayList<>();
            ArrayList<QuestionListCellInfo> notifications = new ArrayList<>();

            for(Question question: mQuestions){
                // Null or no-longer-valid Realm objects get no row.
                if (question == null || !question.isValid()){
                    continue;
                }

                QuestionListCellInfo cell = new QuestionListCellInfo();
                cell.mQuestion = question;

                if (question.isItNotification()){
                    cell.mType = QuestionListCellInfo.Type.Notification;
                    notifications.add(cell);
                } else {
                    cell.mType = QuestionListCellInfo.Type.Question;
                    // The unread marker is enabled only for the three personal lists.
                    cell.mShowUnreadCircle = (
                            mListType == QuestionListType.MY_QUESTIONS ||
                            mListType == QuestionListType.MY_SAVED_QUESTIONS ||
                            mListType == QuestionListType.MY_AND_SAVED_QUESTIONS
                    );
                    questions.add(cell);
                }
            }

            boolean shouldCellItCheckToLoadNewData = true;

            if (!notifications.isEmpty()) {
                // Add an initial empty cell before the notifications.
                QuestionListCellInfo cell = new QuestionListCellInfo();
                cell.mType = QuestionListCellInfo.Type.EmptySpacing;
                mRowsData.add(cell);

                // Notifications
                mRowsData.addAll(notifications);

                if (!questions.isEmpty()) {
                    cell = new QuestionListCellInfo();
                    cell.mType = QuestionListCellInfo.Type.TopSeparator;
                    mRowsData.add(cell);
                }
            }

            if (!questions.isEmpty()) {
                // Questions data
                mRowsData.addAll(questions);
            }

            // After a download, the first row asks for new data only while the start is not
            // reached, and a LoadMore cell appears only while the end is not reached. If the
            // holiday message was just shown, a separator replaces LoadMore, so no further paging
            // is offered.
            if (mHasDownloaded) {
                shouldCellItCheckToLoadNewData = !hasReachedStart();

                if (!hasReachedEnd()) {
                    if (miscShared.justShownHolidayMessage()) {
                        QuestionListCellInfo cell2 = new QuestionListCellInfo();
                        cell2.mType = QuestionListCellInfo.Type.TopSeparator;
                        mRowsData.add(cell2);
                    }
                    else {
                        QuestionListCellInfo cell2 = new QuestionListCellInfo();
                        cell2.mType = QuestionListCellInfo.Type.LoadMore;
                        mRowsData.add(cell2);
                    }
                }
            }
            else {
                // Before any download, a just-shown holiday message adds a separator and turns off
                // the first row's load check. This matches canDownload, which is false in that
                // state.
                if (miscShared.justShownHolidayMessage()) {
                    QuestionListCellInfo cell2 = new QuestionListCellInfo();
                    cell2.mType = QuestionListCellInfo.Type.TopSeparator;
                    mRowsData.add(cell2);
                    shouldCellItCheckToLoadNewData = false;
                }
            }

            // The flag goes on the first row whatever its type: the spacing cell when
            // notifications exist, otherwise the first question.
            if (mRowsData.size() > 0) {
                mRowsData.get(0).mShouldCellLoadNew = shouldCellItCheckToLoadNewData;
            }

        }
        else {
            // Empty list gets a single cell. After a download it is a Text cell: the holiday
            // message when it is a holiday, otherwise the no-questions text with a hint to ask (my
            // questions) or to pull down. Before a download it is the holiday text or a LoadStart
            // cell.
            QuestionListCellInfo cell = new QuestionListCellInfo();
            if (mHasDownloaded) {
                cell.mType = QuestionListCellInfo.Type.Text;

                if (mDb.miscShared.isHoliday()) {
                    cell.mText0 = mContextWrapper.getString(R.string.notification);
                    cell.mText1 = mDb.miscShared.holidayMessage();
                }
                else {
                    cell.mText0 = mContextWrapper.getString(R.string.noQuestions);
                    if (mListType == QuestionListType.MY_QUESTIONS) {
                        cell.mText1 = mContextWrapper.getString(R.string.tapToAskQuestion);
                    } else {
                        cell.mText1 = mContextWrapper.getString(R.string.pullDownToRefresh);
                    }
                }

                cell.mUseDynamicFontType = true;
            }

            else {
                if (miscShared.justShownHolidayMessage()) {
                    cell.mType = QuestionListCellInfo.Type.Text;
                    cell.mText0 = mContextWrapper.getString(R.string.notification);
                    cell.mText1 = mDb.miscShared.holidayMessage();
                    cell.mUseDynamicFontType = true;
                }
                else {
                    cell.mType = QuestionListCellInfo.Type.LoadStart;
                }
            }
            mRowsData.add(cell);
        }

    }

    /**
     * Called only for a reply whose parameters still match the list.
     */
    protected void finishDownloadStatus() {
        mHasDownloaded = true;
        mIsDownloading = false;
    }

    /**
     * Forgets the download state and rebuilds rows from the database, so the list shows stored
     * rows or LoadStart until the next download.
     */
    protected void resetQuestions() {
        mHasDownloaded = false;
        mIsDownloading = false;
        fetchQuestions();
    }

    /**
     * Reads the paging flag for the current key, with null standing for no category.
     */
    private boolean hasReachedEnd() {
        Category category = mCategory;
        Integer categoryId = category == null ? null : category.cid;
        return mDb.miscShared.hasReachedEndFor(mListType, mQuestionType, categoryId, mSortByType, mSearchedText);
    }

    private boolean hasReachedStart() {
        Category category = mCategory;
        Integer categoryId = category == null ? null : category.cid;
        return mDb.miscShared.hasReachedStartFor(mListType, mQuestionType, categoryId, mSortByType, mSearchedText);
    }

    /**
     * Keeps valid questions. When a search text is set, it keeps only those whose title holds
     * every space-separated keyword or whose detail holds every keyword. Example: for roma pasta,
     * a question with roma only in the title and pasta only in the detail is dropped, because one
     * field must hold both words.
     */
    private ArrayList<Question> filterQuestions(ArrayList<Question> inputDataQuestions, String searchedText) {

        ArrayList<Question> preparedQuestions = new ArrayList<>();

        for(Question question: inputDataQuestions){
            if (question.isValid()) {
                preparedQuestions.add(question);
            }
        }

        if (Util.isStringEmpty(searchedText)) {
            return preparedQuestions;
        }

        ArrayList<Question> filteredQuestions = new ArrayList<>();

        // Both sides are lower-cased, so the match ignores case. contains lets a keyword match
        // inside a longer word, so pasta also matches pastasciutta.
        String[] keywords = searchedText.toLowerCase().split(" ");

        for(Question question: preparedQuestions){
            if (!question.isValid()) continue;

            String questionTitleLow = question.title.toLowerCase();
            String questionDetailLow = question.detail.toLowerCase();

            boolean match = true;

            for(String keyword: keywords){
                if (!questionTitleLow.contains(keyword)){
                    match = false;
                    break;
                }
            }

            // Not all keywords in the title: try the detail
            if (!match){
                match = true;
                for(String keyword: keywords){
                    if (!questionDetailLow.contains(keyword)){
                        match = false;
                        break;
                    }
                }
            }

            if (match) {
                filteredQuestions.add(question);
            }

        }

        return filteredQuestions;
    }

    /**
     * Extremes of one downloaded page, used to move the stored paging bounds. The saved-count pair
     * stays null for RECENT, and all four stay null when the page yields no question.
     */
    private static class ResultProcess {
        DateTime minDate;
        DateTime maxDate;

        Integer minTotalSaved;
        Integer maxTotalSaved;

        ArrayList<Question> resultQuestions;
    }

    /**
     * Staff live layout: sorts every live question into notifications, questions locked by the
     * current user, previously answered ones, expired unlocked ones and the rest, then lays them
     * out in that order with backgrounds and alarm marks. currentUser must be non-null, which
     * fetchQuestions checks before calling.
     */
    private void sortAndLinearizeRabbiLiveQuestions() {
        RealmResults<Question> questions = mDb.getQuestions(QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, null, SortByType.RECENT, false);
        User currentUser = mDb.getCurrentUser();

        ArrayList<Question> notifications = new ArrayList<>();
        ArrayList<Question> lockedQuestions = new ArrayList<>();
        ArrayList<Question> previousQuestions = new ArrayList<>();
        ArrayList<Question> expiredQuestions = new ArrayList<>();
        ArrayList<Question> otherQuestions = new ArrayList<>();

        // Questions updated more than 12 hours before now count as expired. Example: at 14:00 the
        // reference is 02:00, so a question updated at 01:00 is expired and one updated at 03:00
        // is not.
        DateTime expiredRef = DateTime.now().minusHours(12);

        for(int i = 0; i < questions.size(); ++i) {
            Question question = questions.get(i);

            // Null probably impossible
            if (question == null || !question.isValid()){
                continue;
            }

            DateTime updatedAt = question.getUpdatedAt();

            boolean isPreviouslyAnswered = question.previously_answered != null && question.previously_answered;

            boolean isExpired = false;
            boolean isGold = false;

            // Only unlocked, not previously answered questions can be expired. A lock held by
            // someone else leaves the question in the rest group.
            User lockedBy = question.locked_by;
            if (lockedBy == null){
                if (!isPreviouslyAnswered) {
                    isExpired = updatedAt.isBefore(expiredRef);
                }
            }
            else if (lockedBy.uid.equals(currentUser.uid)){
                isGold = true;
            }

            // Notifications should go first
            if (question.isItNotification()) {
                notifications.add(question);
            }

            // Then the questions locked by the current user
            else if (isGold){
                // Inserting at index 0 reverses the query order within this group; the expired
                // group does the same, while previous and other keep it. Example: locked A, B, C,
                // read in that order, end up as C, B, A.
                lockedQuestions.add(0, question);
            }

            else if (isPreviouslyAnswered) {
                previousQuestions.add(question);
            }

            // Then the expired
            else if (isExpired){
                expiredQuestions.add(0, question);
            }

            // Then the rest of the questions
            else {
                otherQuestions.add(question);
            }
        }


        ArrayList<Question> resultQuestions = new ArrayList<>();
        if (notifications.size() > 0) {
            resultQuestions.addAll(notifications);
        }
        if (lockedQuestions.size() > 0) {
            resultQuestions.addAll(lockedQuestions);
        }
        if (previousQuestions.size() > 0) {
            resultQuestions.addAll(previousQuestions);
        }
        if (expiredQuestions.size() > 0) {
            resultQuestions.addAll(expiredQuestions);
        }
        if (otherQuestions.size() > 0) {
            resultQuestions.addAll(otherQuestions);
        }
        mQuestions = resultQuestions;

        mRowsData = new ArrayList<>();

        MiscShared miscShared = mDb.miscShared;

        // Empty case: the same single-cell choice as in linearizeData, but without setting
        // mUseDynamicFontType; the method returns early.
        if (mQuestions == null || mQuestions.size() == 0){
            QuestionListCellInfo cell = new QuestionListCellInfo();
            if (mHasDownloaded) {
                cell.mType = QuestionListCellInfo.Type.Text;

                if (mDb.miscShared.isHoliday()) {
                    cell.mText0 = mContextWrapper.getString(R.string.notification);
                    cell.mText1 = mDb.miscShared.holidayMessage();
                }
                else {
                    cell.mText0 = mContextWrapper.getString(R.string.noQuestions);
                    if (mListType == QuestionListType.MY_QUESTIONS) {
                        cell.mText1 = mContextWrapper.getString(R.string.tapToAskQuestion);
                    } else {
                        cell.mText1 = mContextWrapper.getString(R.string.pullDownToRefresh);
                    }
                }
            }
            else {
                if (miscShared.justShownHolidayMessage()) {
                    cell.mType = QuestionListCellInfo.Type.Text;
                    cell.mText0 = mContextWrapper.getString(R.string.notification);
                    cell.mText1 = mDb.miscShared.holidayMessage();
                }
                else {
                    cell.mType = QuestionListCellInfo.Type.LoadStart;
                }
            }
            mRowsData.add(cell);
            return;
        }

        boolean shouldCellItCheckToLoadNewData = true;

        if (notifications.size() > 0) {
            // Add an initial empty cell before the notifications.
            QuestionListCellInfo cell = new QuestionListCellInfo();
            cell.mType = QuestionListCellInfo.Type.EmptySpacing;
            mRowsData.add(cell);

            // Notifications
            for (int i = 0; i < notifications.size(); ++i) {
                Question notification = notifications.get(i);
                QuestionListCellInfo question = new QuestionListCellInfo();
                question.mType = QuestionListCellInfo.Type.Notification;
                question.mQuestion = notification;
                mRowsData.add(question);
            }

            // A separator follows the notifications only if any other question exists.
            if (mQuestions.size() > notifications.size()) {
                cell = new QuestionListCellInfo();
                cell.mType = QuestionListCellInfo.Type.TopSeparator;
                mRowsData.add(cell);
            }
        }

        for (int i = 0; i < lockedQuestions.size(); ++i) {
            Question lockedQuestion = lockedQuestions.get(i);
            QuestionListCellInfo question = new QuestionListCellInfo();
            question.mType = QuestionListCellInfo.Type.Question;
            question.mQuestion = lockedQuestion;
            // Rows locked by the current user get a gold background and the lock mark. The alarm
            // shows once the update time is past the 12-hour reference.
            question.mBackgroundType = QuestionListCellInfo.BackgroundType.Gold;
            question.mShowAlarm = lockedQuestion.getUpdatedAt().isBefore(expiredRef);
            question.mLockedByMe = true;
            mRowsData.add(question);
        }

        for (int i = 0; i < previousQuestions.size(); ++i) {
            Question previousQuestion = previousQuestions.get(i);
            QuestionListCellInfo question = new QuestionListCellInfo();
            question.mType = QuestionListCellInfo.Type.Question;
            question.mQuestion = previousQuestion;
            // Previously answered rows are gold too, but without the lock mark.
            question.mBackgroundType = QuestionListCellInfo.BackgroundType.Gold;
            question.mShowAlarm = previousQuestion.getUpdatedAt().isBefore(expiredRef);
            mRowsData.add(question);
        }

        for (int i = 0; i < expiredQuestions.size(); ++i) {
            Question expiredQuestion = expiredQuestions.get(i);
            QuestionListCellInfo question = new QuestionListCellInfo();
            question.mType = QuestionListCellInfo.Type.Question;
            question.mQuestion = expiredQuestion;
            question.mBackgroundType = QuestionListCellInfo.BackgroundType.Red;
            // Expired rows are red and always show the alarm, since being in this group already
            // implies the reference check.
            question.mShowAlarm = true;
            mRowsData.add(question);
        }

        for (int i = 0; i < otherQuestions.size(); ++i) {
            Question otherQuestion = otherQuestions.get(i);
            QuestionListCellInfo question = new QuestionListCellInfo();
            question.mType = QuestionListCellInfo.Type.Question;
            question.mQuestion = otherQuestion;
            mRowsData.add(question);
        }

        // The trailing cell and the first-row flag follow the same rules as in linearizeData.
        if (mHasDownloaded) {
            shouldCellItCheckToLoadNewData = !hasReachedStart();

            if (!hasReachedEnd()) {
                if (miscShared.justShownHolidayMessage()) {
                    QuestionListCellInfo cell2 = new QuestionListCellInfo();
                    cell2.mType = QuestionListCellInfo.Type.TopSeparator;
                    mRowsData.add(cell2);
                }
                else {
                    QuestionListCellInfo cell2 = new QuestionListCellInfo();
                    cell2.mType = QuestionListCellInfo.Type.LoadMore;
                    mRowsData.add(cell2);
                }
            }
        }
        else {
            if (miscShared.justShownHolidayMessage()) {
                QuestionListCellInfo cell2 = new QuestionListCellInfo();
                cell2.mType = QuestionListCellInfo.Type.TopSeparator;
                mRowsData.add(cell2);
                shouldCellItCheckToLoadNewData = false;
            }
        }

        if (mRowsData.size() > 0) {
            mRowsData.get(0).mShouldCellLoadNew = shouldCellItCheckToLoadNewData;
        }

    }

    /**
     * Applies the server's change list: unexposed ids are removed locally, archived ids are marked
     * recently archived, and the server's request date is saved in miscShared.
     */
    private void processUpdatedQuestionIds(JSONObject responseObject) {
        Integer[] unexposedIds = JSONUtil.getIntArray(responseObject, "unexposedIds", ",");
        if (unexposedIds != null) {
            mDb.removeQuestionWithIds(unexposedIds, false);
        }

        Integer[] archivedIds = JSONUtil.getIntArray(responseObject, "archivedIds", ",");
        if (archivedIds != null) {
            mDb.setRecentlyArchivedQuestionWithIds(archivedIds, false);
        }

        // Store the request date reported by the server
        String strRequestDate = JSONUtil.getString(responseObject, "lastRequestDate");
        DateTime lastRequestDate = mDb.getDateTimeInServerFormat(strRequestDate);

        mDb.miscShared.setUpdatedQuestionIdsLastRequestDate(lastRequestDate);
    }

    /**
     * Creates or updates a question for each notification object inside its own transaction. The
     * loop stops at the first entry that is not an object, so later entries are skipped.
     */
    private void processQuestionNotifications(JSONArray notificationsJson) {
        mDb.beginTransaction();

        for (int i = 0; i < notificationsJson.length(); ++i) {
            JSONObject questionJson = JSONUtil.getObject(notificationsJson, i);
            if (questionJson == null) {
                break;
            }

            Question.createFromJSON(mDb, questionJson, null, true, false);
        }

        mDb.commitTransaction();
    }

    /**
     * Stores each question object of the page and records its date and saved-count extremes.
     * RECENT uses the update time; other sorts use the refresh time and also track total_saved.
     * Example: saved counts 5, 12 and 3 give a min of 3 and a max of 12.
     */
    private ResultProcess processResult(JSONArray jsonQuestions, SortByType sortBy) {
        ArrayList<Question> resultQuestions = new ArrayList<>();

        DateTime minDate = null, maxDate = null;
        Integer minTotalSaved = null, maxTotalSaved = null;

        mDb.beginTransaction();

        for (int i = 0; i < jsonQuestions.length(); ++i) {
            JSONObject questionJson = JSONUtil.getObject(jsonQuestions, i);
            // Non-object entries and questions that fail to create are skipped without ending the
            // loop, so they add no bounds.
            if (questionJson == null) {
                continue;
            }

            QuestionResultCreate questionResult = Question.createFromJSON(mDb, questionJson, null, true, false);

            if (questionResult == null || questionResult.question == null) continue;

            Question question = questionResult.question;

            DateTime updatedAt;
            if (sortBy == SortByType.RECENT) {
                updatedAt = question.getUpdatedAt();
            }
            else {
                updatedAt = question.getRefreshedAt();

                if (minTotalSaved == null || minTotalSaved > question.total_saved) {
                    minTotalSaved = question.total_saved;
                }
                if (maxTotalSaved == null || maxTotalSaved < question.total_saved) {
                    maxTotalSaved = question.total_saved;
                }
            }

            if (minDate == null || minDate.isAfter(updatedAt)) {
                minDate = updatedAt;
            }
            if (maxDate == null || maxDate.isBefore(updatedAt)) {
                maxDate = updatedAt;
            }

            resultQuestions.add(question);
        }

        mDb.commitTransaction();

        ResultProcess resultProcess = new ResultProcess();

        resultProcess.minDate = minDate;
        resultProcess.maxDate = maxDate;

        resultProcess.minTotalSaved = minTotalSaved;
        resultProcess.maxTotalSaved = maxTotalSaved;

        resultProcess.resultQuestions = resultQuestions;

        return resultProcess;
    }

    /**
     * Key of the last requested list: the list, type, category and sort values joined by #, plus
     * the search text when it is set.
     */
    String mCurrentTaskId;

    /**
     * Pending delayed search; null when nothing is scheduled.
     */
    private Handler mSearchDelayHandler;

    /**
     * Rebuilds rows at once from local data with the new text, tells the listener, then starts the
     * server search now or after delayInSeconds. Example: three calls 0.4 s apart with a delay of
     * 1 cancel the first two posts, so one download starts 1 s after the last call.
     */
    void startSearchQuestions(int delayInSeconds) {
        mHasDownloaded = false;
        mIsDownloading = false;
        fetchQuestions();
        mDownloadListener.questionListProcessor_didChangedRowsFromSearching();

        if (delayInSeconds > 0) {
            if (mSearchDelayHandler == null) {
                // The handler uses the main looper, so the delayed download starts on the UI
                // thread.
                mSearchDelayHandler = new Handler(Looper.getMainLooper());
            } else {
                mSearchDelayHandler.removeCallbacksAndMessages(null);
            }

            mSearchDelayHandler.postDelayed(() -> {
                startSearchRun();
                // Clearing the field after the run marks that no search is pending.
                mSearchDelayHandler = null;
            }, delayInSeconds * 1000L);
        }
        else {
            // An immediate search cancels any delayed one first, so the two cannot both start.
            if (mSearchDelayHandler != null) {
                mSearchDelayHandler.removeCallbacksAndMessages(null);
                mSearchDelayHandler = null;
            }

            startSearchRun();
        }
    }

    private void startSearchRun() {
        downloadNewQuestions();
    }

    private void receivedDownloadOnBackground() {
        mIsDownloading = false;
    }

    /**
     * Returns true when a reply should be dropped: the activity is hidden, or there is no database
     * or no current user. In that case the download guard is cleared so a later call can start
     * again.
     */
    public boolean stopAfterDownload(){
        boolean active = MyApplication.isActivityVisible() && mDb != null && mDb.getCurrentUser() != null;
        if (!active)
            receivedDownloadOnBackground();
        return !active;
    }

    /**
     * Checks the same two conditions that make downloadQuestions return early, so callers can test
     * before asking for a page.
     */
    boolean canDownload() {
        return !mIsDownloading && !mDb.miscShared.justShownHolidayMessage();
    }
}
