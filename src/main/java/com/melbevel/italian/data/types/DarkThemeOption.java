/*
 * Dark theme choices with the ints they are stored as; fromInt turns a stored int back into a
 * choice.
 */
package com.melbevel.italian.data.types;

public enum DarkThemeOption {
    SYSTEM(0),
    LIGHT(1),
    DARK(2);

    /**
     * MySettings persists these numbers, so changing one would misread values already saved.
     */
    public final int value;

    DarkThemeOption(int val) {
        value = val;
    }

    /**
     * Any int other than 1 or 2 maps to SYSTEM.
     */
    public static DarkThemeOption fromInt(int value) {
        if (value == LIGHT.value) return LIGHT;
        if (value == DARK.value) return DARK;
        return SYSTEM;
    }
}
