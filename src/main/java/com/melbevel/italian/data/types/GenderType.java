package com.melbevel.italian.data.types;

public enum GenderType {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    /**
     * These numbers come from the server's gender field, so keep them unchanged.
     */
    public final int value;

    GenderType(int val) {
        value = val;
    }

    /**
     * Any int that matches no constant maps to UNKNOWN.
     */
    public static GenderType fromInt(int value) {
        if (value == MALE.value) return MALE;
        if (value == FEMALE.value) return FEMALE;
        return UNKNOWN;
    }
}
