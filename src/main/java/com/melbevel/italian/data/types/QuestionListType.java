/*
 * Kinds of question list, each with the int that WebAPI.downloadQuestions sends as listType.
 */
package com.melbevel.italian.data.types;

public enum QuestionListType {
    LIVE_QUESTIONS(0),
    ARCHIVED_QUESTIONS(1),
    MY_QUESTIONS(2),
    MY_SAVED_QUESTIONS(3),
    MY_AND_SAVED_QUESTIONS(4);

    /**
     * Requests carry this value, not the ordinal, so constants can be reordered but values must
     * stay fixed.
     */
    public final int value;

    QuestionListType(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to LIVE_QUESTIONS.
     */
    public static QuestionListType fromInt(int value) {
        // The checks run in order; e.g. 4 reaches the last check and gives MY_AND_SAVED_QUESTIONS,
        // while 0, 7 or -1 fall through to LIVE_QUESTIONS.
        if (value == ARCHIVED_QUESTIONS.value) return ARCHIVED_QUESTIONS;
        if (value == MY_QUESTIONS.value) return MY_QUESTIONS;
        if (value == MY_SAVED_QUESTIONS.value) return MY_SAVED_QUESTIONS;
        if (value == MY_AND_SAVED_QUESTIONS.value) return MY_AND_SAVED_QUESTIONS;
        return LIVE_QUESTIONS;
    }
}
