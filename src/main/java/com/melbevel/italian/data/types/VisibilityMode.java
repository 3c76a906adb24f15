/*
 * Maps post visibility to int codes and to two stored booleans, and answers those boolean
 * questions from a mode. fromInt reads any code but 1 or 2 as PUBLIC.
 */
package com.melbevel.italian.data.types;

public enum VisibilityMode {
    PUBLIC(0),
    PRIVATE(1),
    FOR_RABBIS_WIFE(2);

    public final int value;

    VisibilityMode(int val) {
        value = val;
    }

    public static VisibilityMode fromInt(int value) {
        if (value == PRIVATE.value) return PRIVATE;
        if (value == FOR_RABBIS_WIFE.value) return FOR_RABBIS_WIFE;
        return PUBLIC;
    }

    /**
     * isForRebetzin is checked first and wins, so fromDB(true, true) gives FOR_RABBIS_WIFE rather
     * than PRIVATE.
     */
    public static VisibilityMode fromDB(boolean isPrivate, boolean isForRebetzin) {
        if (isForRebetzin) {
            return  FOR_RABBIS_WIFE;
        }
        if (isPrivate) {
            return PRIVATE;
        }
        return PUBLIC;
    }

    /**
     * FOR_RABBIS_WIFE also counts as private, so isPrivate(fromDB(false, true)) is true.
     */
    public static boolean isPrivate(VisibilityMode visibilityMode) {
        return visibilityMode != PUBLIC;
    }

    public static boolean isForRabbisWife(VisibilityMode visibilityMode) {
        return visibilityMode == FOR_RABBIS_WIFE;
    }
}
