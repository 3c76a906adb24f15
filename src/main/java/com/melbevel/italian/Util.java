/*
 * Static helpers shared by the screens. They cover null-tolerant checks on strings, booleans and
 * lists, HTML and link detection, screen and dp sizes, relative time text, hiding the keyboard,
 * badge text, splitting search keywords, and alert dialogs. The private constructor keeps the
 * class from being instantiated.
 */
package com.melbevel.italian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public final class Util {
    /**
     * Matches an opening a tag with an href attribute, in any case, such as <A class="x" HREF=. A
     * bare <a> with no attributes does not match.
     */
    private static final Pattern ANCHOR_TAG = Pattern.compile("<a\\s[^>]*href", Pattern.CASE_INSENSITIVE);

    private Util() {}

    public static void log(String message) {
        Log.d("italian", message);
    }

    public static boolean isStringEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isTrue(Boolean value, boolean defaultIfNull) {
        return value == null ? defaultIfNull : value;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal; null and any string, even an empty one, don't.
        return a == null ? b == null : a.equals(b);
    }

    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static Spanned fromHtml(String html) {
        // Null becomes empty text. Legacy mode separates block elements with blank lines.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean stringContainsAnchorTag(String text) {
        return text != null && ANCHOR_TAG.matcher(text).find();
    }

    /** The whole screen, bars included, in dp. */
    public static Point getRealScreenSizeDp(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars. Pixels are divided by density and rounded, so
        // 1080 px at density 2.625 gives 411 dp.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new Point(Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density));
    }

    public static float convertDpToPixel(double dp, Context context) {
        // dp times density, unrounded: 16 dp at density 3 gives 48 px.
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLast24Hrs(DateTime dateTime) {
        // True for any time after exactly 24 hours before now, including future times.
        return dateTime.isAfter(DateTime.now().minusHours(24));
    }

    /** "5 min. ago", "2 days ago" and the like. */
    public static CharSequence shortTextDefaultTimelapseFormatDate(Context context, DateTime dateTime) {
        // Counts whole minutes, hours or days back from now, so anything under a minute reads as 0
        // minutes. FORMAT_ABBREV_RELATIVE shortens the unit names.
        return DateUtils.getRelativeTimeSpanString(dateTime.getMillis(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    public static void dismissKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static View findViewByID(View root, int id) {
        return root.findViewById(id);
    }

    public static String getBadgeString(int number) {
        // Caps the text at three characters: 100 and above show "99+", while negatives pass
        // through unchanged.
        return number > 99 ? "99+" : String.valueOf(number);
    }

    /** The words of a search, lower-cased; null when there are none. */
    public static String[] getCleanKeywords(String text) {
        if (text == null) {
            return null;
        }
        List<String> words = new ArrayList<>();
        // Trimming first stops leading spaces from giving an empty first word. "  Ciao  Mondo "
        // gives ["ciao", "mondo"], and a blank string gives null. toLowerCase uses the device's
        // default locale.
        for (String word : text.trim().toLowerCase().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words.isEmpty() ? null : words.toArray(new String[0]);
    }

    public static void presentConfirmAlert(Activity activity, int titleRes, String message, int positiveRes, int negativeRes,
                                           DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // A null listener leaves a button that only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(positiveRes, onPositive)
                .setNegativeButton(negativeRes, onNegative)
                .show();
    }

    public static void presentGeneralAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void presentErrorAlert(Activity activity, String message) {
        // No title: just the message and an OK button that closes the dialog.
        presentGeneralAlert(activity, null, message);
    }
}
