/*
 * Maps each sort order to an int code and back. fromInt falls back to RECENT both for 0 and for
 * any unknown code, such as 7 or -1.
 */
package com.melbevel.italian.data.types;

public enum SortByType {
    RECENT(0),
    SAVED_LAST_7_DAYS(1),
    SAVED_LAST_30_DAYS(2),
    SAVED_ALL_TIME(3);

    public final int value;

    SortByType(int val) {
        value = val;
    }

    public static SortByType fromInt(int value) {
        if (value == SAVED_LAST_7_DAYS.value) return SAVED_LAST_7_DAYS;
        if (value == SAVED_LAST_30_DAYS.value) return SAVED_LAST_30_DAYS;
        if (value == SAVED_ALL_TIME.value) return SAVED_ALL_TIME;
        return RECENT;
    }
}
