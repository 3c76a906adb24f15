package com.melbevel.italian.data.types;

public enum QuestionListFragmentType {
    LIVE(0);

    public final int value;

    QuestionListFragmentType(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to LIVE.
     */
    public static QuestionListFragmentType fromInt(int value) {
        // There is only one constant, so every int maps to it, 0 included.
        return LIVE;
    }
}
