package com.melbevel.italian.data.types;

public enum QuestionStatus {
    UNKNOWN(0),
    LIVE(1),
    ARCHIVED(2);

    /**
     * Keep the values distinct. fromInt returns the first constant that matches.
     */
    public final int value;

    QuestionStatus(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to UNKNOWN.
     */
    public static QuestionStatus fromInt(int value) {
        if (value == LIVE.value) return LIVE;
        if (value == ARCHIVED.value) return ARCHIVED;
        return UNKNOWN;
    }
}
