/*
 * Question kinds with their int codes; fromInt maps ints, such as a user's stored custom value,
 * back to a kind.
 */
package com.melbevel.italian.data.types;

public enum QuestionType {
    UNKNOWN(0),
    ASHKENAZI(1),
    SEPHARDIC(2),
    ITALIANO(3);

    public final int value;

    QuestionType(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to UNKNOWN.
     */
    public static QuestionType fromInt(int value) {
        // 0 and every unmatched int, e.g. 4, give UNKNOWN.
        if (value == ASHKENAZI.value) return ASHKENAZI;
        if (value == SEPHARDIC.value) return SEPHARDIC;
        if (value == ITALIANO.value) return ITALIANO;
        return UNKNOWN;
    }
}
