/*
 * Maps each saved period choice to a fixed int code and back. fromInt turns any code other than 1
 * through 5 into NONE, for example 0, 9 or -1.
 */
package com.melbevel.italian.data.types;

public enum SavedPeriodType {
    NONE(0),
    TODAY(1),
    THIS_WEEK(2),
    LAST_30_DAYS(3),
    THIS_YEAR(4),
    ALL_TIME(5);

    public final int value;

    SavedPeriodType(int val) {
        value = val;
    }

    public static SavedPeriodType fromInt(int value) {
        if (value == TODAY.value) return TODAY;
        if (value == THIS_WEEK.value) return THIS_WEEK;
        if (value == LAST_30_DAYS.value) return LAST_30_DAYS;
        if (value == THIS_YEAR.value) return THIS_YEAR;
        if (value == ALL_TIME.value) return ALL_TIME;
        return NONE;
    }
}
