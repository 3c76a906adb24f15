/*
 * Pairs each share kind with an int code. fromInt reads 0 as QUESTION and every other code,
 * including negatives, as APP.
 */
package com.melbevel.italian.data.types;

public enum ShareContentType {
    QUESTION(0),
    APP(1);

    public final int value;

    ShareContentType(int val) {
        value = val;
    }

    public static ShareContentType fromInt(int value) {
        if (value == QUESTION.value) return QUESTION;
        return APP;
    }
}
