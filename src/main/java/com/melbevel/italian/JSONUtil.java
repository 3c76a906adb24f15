/*
 * Each getter first calls has, which accepts only a non-null object holding the key with a
 * non-null value, and then uses the matching org.json opt method. The Integer, Boolean and Double
 * forms return null where the primitive forms return the given default.
 */
package com.melbevel.italian;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads of the server's JSON: a null object, an absent key or a JSON null gives the
 * default, or null where there is none.
 */
public final class JSONUtil {
    private JSONUtil() {}

    private static boolean has(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    public static Integer getInt(JSONObject object, String key) {
        // optInt coerces values: a numeric string "12" gives 12, and a non-number gives 0 because
        // the key is present and not null.
        return has(object, key) ? object.optInt(key) : null;
    }

    public static int getInt(JSONObject object, String key, int def) {
        return has(object, key) ? object.optInt(key, def) : def;
    }

    public static String getString(JSONObject object, String key) {
        return getString(object, key, null);
    }

    public static String getString(JSONObject object, String key, String def) {
        // A number value comes back as its text, so 5 gives "5".
        return has(object, key) ? object.optString(key, def) : def;
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return has(object, key) ? object.optJSONObject(key) : null;
    }

    public static JSONObject getObject(JSONArray array, int index) {
        // An index out of range or an element that isn't an object gives null.
        return array == null ? null : array.optJSONObject(index);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean def) {
        return has(object, key) ? object.optBoolean(key, def) : def;
    }

    public static Boolean getBoolean(JSONObject object, String key) {
        // The string "true" also reads as true; any other non-boolean gives false.
        return has(object, key) ? object.optBoolean(key) : null;
    }

    public static Double getDouble(JSONObject object, String key) {
        // A value that isn't numeric gives NaN, not null.
        return has(object, key) ? object.optDouble(key) : null;
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return has(object, key) ? object.optJSONArray(key) : null;
    }

    /** The value as a list of ints, given as a JSON array or as a string such as "4,7,9". */
    public static Integer[] getIntArray(JSONObject object, String key, String separator) {
        // The separator is a regular expression, as String.split takes it. With "4, 7,,9" and ",",
        // the parts "4", " 7", "" and "9" are trimmed and the empty one skipped, giving [4, 7, 9].
        // A part that isn't an integer throws NumberFormatException. In the JSON array form, a
        // non-number element gives 0.
        if (!has(object, key)) {
            return null;
        }
        List<Integer> ints = new ArrayList<>();
        JSONArray array = object.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ints.add(array.optInt(i));
            }
        } else {
            for (String part : object.optString(key).split(separator)) {
                if (!part.trim().isEmpty()) {
                    ints.add(Integer.valueOf(part.trim()));
                }
            }
        }
        return ints.toArray(new Integer[0]);
    }
}
