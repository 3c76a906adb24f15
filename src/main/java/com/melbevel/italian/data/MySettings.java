/*
 * Reads and writes display settings in the private SharedPreferences file "settings": the dark
 * theme choice is stored as its int value, and the font size in sp is read with a default of 16.
 */
package com.melbevel.italian.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import com.melbevel.italian.data.types.DarkThemeOption;

public class MySettings {
    private static final int DEFAULT_FONT_SIZE_SP = 16;
    private final SharedPreferences mPrefs;

    public MySettings(Context context) {
        mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public DarkThemeOption getDarkThemeOption() {
        // An absent key falls back to SYSTEM's value, and any unknown stored int also becomes
        // SYSTEM through fromInt.
        return DarkThemeOption.fromInt(mPrefs.getInt("darkThemeOption", DarkThemeOption.SYSTEM.value));
    }

    public void setDarkThemOption(DarkThemeOption option) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        mPrefs.edit().putInt("darkThemeOption", option.value).apply();
    }

    /** Applies the reader's text size. */
    public void setFontSize(TextView textView) {
        // The size is in scaled pixels, so the system font scale also applies; with no stored
        // value it is 16sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPrefs.getInt("fontSize", DEFAULT_FONT_SIZE_SP));
    }
}
