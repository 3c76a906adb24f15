/*
 * Wraps Misc's typed getters and setters with fixed key names, all through the one DB. Paging
 * state is kept for each combination of list type, question type, category, sort and search text,
 * through listKey, so each filtered view pages on its own. That state is the newest and oldest
 * update date, the highest and lowest saved count, and whether the start or end was reached. A
 * getter and its setter meet the same entry only when given the same arguments.
 */
package com.melbevel.italian.data;

import com.melbevel.italian.data.model.Misc;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.data.types.VisibilityMode;

import org.joda.time.DateTime;

/** App state kept in Misc keys: drafts, totals, and each list's paging state. */
public class MiscShared {
    /**
     * The DB that created this object, handed to every Misc call.
     */
    private final DB mDb;

    public MiscShared(DB db) {
        mDb = db;
    }

    /**
     * The key of one list's paging state. No category is -1, whether it is given as null or as -1.
     */
    private static String listKey(String name, QuestionListType listType, QuestionType questionType, Integer categoryId,
                                  SortByType sortBy, String searchedText) {
        // With name N, a null category and sort, and no search, the key is N#<list value>#<type
        // value>#-1##. listType and questionType must be non-null, since their value is read.
        // Search text goes in as is, so a change in case or spacing makes a separate entry.
        return name + "#" + listType.value + "#" + questionType.value + "#"
                + (categoryId == null ? -1 : categoryId) + "#"
                + (sortBy == null ? "" : sortBy.value) + "#"
                + (searchedText == null ? "" : searchedText);
    }

    public String draftTitle() {
        return Misc.stringForKey("draftTitle", mDb);
    }

    public void setDraftTitle(String title) {
        Misc.setStringForKey(title, "draftTitle", mDb);
    }

    public String draftDetail() {
        return Misc.stringForKey("draftDetail", mDb);
    }

    public void setDraftDetail(String detail) {
        Misc.setStringForKey(detail, "draftDetail", mDb);
    }

    public VisibilityMode draftVisibilityMode(VisibilityMode def) {
        // def's value is passed as the fallback, and the stored int is mapped back through
        // VisibilityMode.fromInt.
        return VisibilityMode.fromInt(Misc.numberIntegerForKey("draftVisibilityMode", def.value, mDb));
    }

    public void setDraftVisibilityMode(VisibilityMode mode) {
        // mode must be non-null; only its int value is stored.
        Misc.setNumberIntegerForKey(mode.value, "draftVisibilityMode", mDb);
    }

    public Integer totalLiveQuestions() {
        // Passes 0 as the fallback value.
        return Misc.numberIntegerForKey("totalLiveQuestions", 0, mDb);
    }

    public void setTotalLiveQuestions(int total) {
        Misc.setNumberIntegerForKey(total, "totalLiveQuestions", mDb);
    }

    /**
     * Only written here; this class has no getter for it.
     */
    public void setTotalArchivedQuestions(int total) {
        Misc.setNumberIntegerForKey(total, "totalArchivedQuestions", mDb);
    }

    public boolean justShownHolidayMessage() {
        // Both holiday flags fall back to false.
        return Misc.booleanForKey("justShownHolidayMessage", false, mDb);
    }

    public boolean isHoliday() {
        return Misc.booleanForKey("isHoliday", false, mDb);
    }

    public String holidayMessage() {
        return Misc.stringForKey("holidayMessage", mDb);
    }

    public SortByType lastSortByTypeChosen() {
        // Passes RECENT's value as the fallback, then maps the stored int through
        // SortByType.fromInt.
        return SortByType.fromInt(Misc.numberIntegerForKey("lastSortByTypeChosen", SortByType.RECENT.value, mDb));
    }

    public DateTime maxUpdateDateFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        // A null category and -1 build the same key, so either form reads what the other wrote.
        return Misc.dateForKey(listKey("maxUpdateDate", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public void setMaxUpdateDateFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, DateTime date) {
        Misc.setDateForKey(date, listKey("maxUpdateDate", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public DateTime minUpdateDateFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        return Misc.dateForKey(listKey("minUpdateDate", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public void setMinUpdateDateFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, DateTime date) {
        Misc.setDateForKey(date, listKey("minUpdateDate", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public Integer maxTotalSavedFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        // The saved-count bounds have their own keys, for the saved sorts, which DB.getQuestionIds
        // matches by date together with count.
        return Misc.numberIntegerForKey(listKey("maxTotalSaved", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public void setMaxTotalSavedFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, Integer total) {
        Misc.setNumberIntegerForKey(total, listKey("maxTotalSaved", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public Integer minTotalSavedFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        return Misc.numberIntegerForKey(listKey("minTotalSaved", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public void setMinTotalSavedFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, Integer total) {
        Misc.setNumberIntegerForKey(total, listKey("minTotalSaved", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public boolean hasReachedStartFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        // Both reached flags fall back to false, so a list that has never paged counts as open at
        // both ends.
        return Misc.booleanForKey(listKey("hasReachedStart", listType, questionType, categoryId, sortBy, searchedText), false, mDb);
    }

    public void setHasReachedStartFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, boolean reached) {
        Misc.setBooleanForKey(reached, listKey("hasReachedStart", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public boolean hasReachedEndFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText) {
        return Misc.booleanForKey(listKey("hasReachedEnd", listType, questionType, categoryId, sortBy, searchedText), false, mDb);
    }

    public void setHasReachedEndFor(QuestionListType listType, QuestionType questionType, Integer categoryId, SortByType sortBy, String searchedText, boolean reached) {
        Misc.setBooleanForKey(reached, listKey("hasReachedEnd", listType, questionType, categoryId, sortBy, searchedText), mDb);
    }

    public void setUpdatedQuestionIdsLastRequestDate(DateTime date) {
        // One key for the whole app, not one per list.
        Misc.setDateForKey(date, "updatedQuestionIdsLastRequestDate", mDb);
    }

    public DateTime updatedQuestionIdsLastRequestDate() {
        return Misc.dateForKey("updatedQuestionIdsLastRequestDate", mDb);
    }
}
