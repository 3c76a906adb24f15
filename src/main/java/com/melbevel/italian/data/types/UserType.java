/*
 * Maps user roles to int codes and sorts them into groups. fromInt tests each known code and
 * returns UNKNOWN for 0 or any code outside 1 to 6, so 7 reads as UNKNOWN.
 */
package com.melbevel.italian.data.types;

public enum UserType {
    UNKNOWN(0),
    NORMAL(1),
    ASHKENAZI(2),
    SEPHARDIC(3),
    ADMIN(4),
    SUPERADMIN(5),
    ITALIANO(6);

    public final int value;

    UserType(int val) {
        value = val;
    }

    public static UserType fromInt(int value) {
        if (value == NORMAL.value) return NORMAL;
        if (value == ASHKENAZI.value) return ASHKENAZI;
        if (value == SEPHARDIC.value) return SEPHARDIC;
        if (value == ITALIANO.value) return ITALIANO;
        if (value == ADMIN.value) return ADMIN;
        if (value == SUPERADMIN.value) return SUPERADMIN;

        return UNKNOWN;
    }

    /**
     * True for every role except UNKNOWN and NORMAL. A null type matches no comparison and yields
     * false.
     */
    public static boolean isStaffType(UserType type) {
        return (type == ASHKENAZI ||
                type == SEPHARDIC ||
                type == ITALIANO ||
                type == ADMIN ||
                type == SUPERADMIN
        );
    }
}
