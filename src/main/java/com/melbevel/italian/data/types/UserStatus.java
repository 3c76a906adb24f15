/*
 * Maps account verification states to int codes. fromInt returns UNKNOWN for 0 and for any code
 * outside 1 to 3, such as 4 or -2.
 */
package com.melbevel.italian.data.types;

public enum UserStatus {
    UNKNOWN(0),
    UNVERIFIED(1),
    VERIFIED_OK(2),
    VERIFIED_BLOCKED(3);

    public final int value;

    UserStatus(int val) {
        value = val;
    }

    public static UserStatus fromInt(int value) {
        if (value == UNVERIFIED.value) return UNVERIFIED;
        if (value == VERIFIED_OK.value) return VERIFIED_OK;
        if (value == VERIFIED_BLOCKED.value) return VERIFIED_BLOCKED;

        return UNKNOWN;
    }
}
