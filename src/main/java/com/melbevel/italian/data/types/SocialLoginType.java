/*
 * Pairs the two login providers with int codes. fromInt reads any code but 0 as FACEBOOK.
 */
package com.melbevel.italian.data.types;

public enum SocialLoginType {
    GOOGLE(0),
    FACEBOOK(1);

    public final int value;

    SocialLoginType(int val) {
        value = val;
    }

    public static SocialLoginType fromInt(int value) {
        if (value == GOOGLE.value) return GOOGLE;
        return FACEBOOK;
    }

    /**
     * Returns a display label. Any value other than GOOGLE, including null, gives "Facebook".
     */
    public static String getString(SocialLoginType source) {
        if (source == GOOGLE) return "Google";
        return "Facebook";
    }
}
