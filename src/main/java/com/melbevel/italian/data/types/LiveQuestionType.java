package com.melbevel.italian.data.types;

public enum LiveQuestionType {
    QUESTIONS(0);

    public final int value;

    LiveQuestionType(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to QUESTIONS.
     */
    public static LiveQuestionType fromInt(int value) {
        // There is only one constant, so every int maps to it, 0 included.
        return QUESTIONS;
    }
}
