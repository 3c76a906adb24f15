/*
 * Decides whether the app shows dark or light colors, from a stored option that forces either mode
 * or follows the system night setting, and hands out color and drawable resources that switch on
 * the resulting isDarkMode flag. The constructor reads the saved option and calls reloadMode, and
 * changeDarkThemeOption saves a new option and recomputes the flag, so the themed accessors
 * reflect a change only after one of those runs. The class also shows top-of-screen alerts on the
 * UI thread, computes process-wide pixel sizes for image attachment grids once, colors date labels
 * by recency, and tightens the blank lines between paragraphs.
 */
package com.melbevel.italian.data;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.melbevel.italian.MyApplication;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.types.DarkThemeOption;
import com.tapadoo.alerter.Alerter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class ThemeUtil {

    public MyApplication application;

    /**
     * Effective mode read by every themed accessor below; within this class only reloadMode writes
     * it.
     */
    public boolean isDarkMode;

    public DarkThemeOption mDarkThemeOption;

    // Returns true if the effective dark mode changed
    public boolean changeDarkThemeOption(DarkThemeOption darkThemeOption) {
        // The old flag is captured before the recompute, so the result compares effective modes
        // rather than options: switching from DARK to a system-following option while the system
        // is in night mode on API 29+ returns false.
        boolean prevDarkMode = isDarkMode;
        application.mSettings.setDarkThemOption(darkThemeOption);
        // The field must be set before reloadMode, which reads mDarkThemeOption rather than the
        // saved setting.
        mDarkThemeOption = darkThemeOption;
        reloadMode();
        return prevDarkMode != isDarkMode;
    }

    public ThemeUtil(MyApplication app) {
        this.application = app;
        this.mDarkThemeOption = app.mSettings.getDarkThemeOption();
        reloadMode();
    }

    /**
     * -1 marks a color not yet fetched; the getters below resolve it from resources on first use
     * and reuse it afterwards.
     */
    private int yellowColor = -1;
    private int lightGrayColor = -1;

    int getYellowColor() {
        if (yellowColor == -1) {
            yellowColor = ContextCompat.getColor(application, R.color.yellowColor);
        }
        return yellowColor;
    }

    int getLightGrayColor() {
        if (lightGrayColor == -1) {
            lightGrayColor = ContextCompat.getColor(application, R.color.colorLightGray);
        }
        return lightGrayColor;
    }

    /**
     * LIGHT and DARK force the mode; any other option follows the system night setting on API 29
     * (Q) and later, and stays light on older versions.
     */
    public void reloadMode() {
        if (mDarkThemeOption == DarkThemeOption.LIGHT) {
            isDarkMode = false;
        } else if (mDarkThemeOption == DarkThemeOption.DARK) {
            isDarkMode = true;
        } else { // follow the system setting
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Masking keeps only the night bits of uiMode, so only UI_MODE_NIGHT_YES selects
                // dark; NIGHT_NO and NIGHT_UNDEFINED both give light.
                int nightModeFlags = application.getResources()
                        .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                isDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
            } else {
                isDarkMode = false;
            }
        }

    }

    /**
     * Resolves a theme attribute with reference resolution on and returns the raw data word, which
     * for a color attribute is the ARGB value.
     */
    public static int getColorFromAttr(final ContextWrapper ctx, final int attr) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(attr , typedValue, true);
        return typedValue.data;
    }

    /**
     * With resolve false the resource ID is returned untouched, for callers that pass an R.color
     * ID on; with resolve true it becomes an ARGB int through ContextCompat.
     */
    private int _getColor(final int color51, boolean resolve) {
        return (resolve) ? ContextCompat.getColor(application, color51) : color51;
    }

    /**
     * Each accessor of this shape picks the _Dark or _Light variant of one color resource from
     * isDarkMode, then resolves it or not as asked.
     */
    public int highlightBaseBackgroundColor(boolean resolve) {
        return _getColor((isDarkMode ? R.color.highlightBaseBackgroundColor_Dark:R.color.highlightBaseBackgroundColor_Light),
                resolve);
    }

    public int baseBackgroundColor(boolean resolve) {
        return _getColor((isDarkMode ? R.color.baseBackgroundColor_Dark:R.color.baseBackgroundColor_Light),
                resolve);
    }

    /**
     * Dark mode uses the platform black rather than an app dark variant.
     */
    public int colorPrimaryDark(boolean resolve) {
        return _getColor((isDarkMode ? android.R.color.black:R.color.colorPrimaryDark),
                resolve);
    }

    public int baseTextColor(boolean resolve) {
        return _getColor((isDarkMode ? R.color.baseTextColor_Dark:R.color.baseTextColor_Light),
                resolve);
    }

    public int baseTextColorGray(boolean resolve) {
        return _getColor((isDarkMode ? R.color.baseTextColorGray_Dark:R.color.baseTextColorGray_Light),
                resolve);
    }

    public int questionReadColor(boolean resolve) {
        return _getColor((isDarkMode ? R.color.questionReadColor_Dark:R.color.questionReadColor_Light),
                resolve);
    }

    public int questionUnreadColor(boolean resolve) {
        return _getColor((isDarkMode ? R.color.questionUnreadColor_Dark:R.color.questionUnreadColor_Light),
                resolve);
    }

    /**
     * Hides the current Alerter alert, the kind shown by showProminentToast; a TSnackbar from
     * showProminentToastOld is not affected by this call.
     */
    public void dismissSnackbar() {
        Alerter.hide();
    }

    /**
     * Snackbar variant: without a completion it uses LENGTH_LONG and times out; with one it stays
     * until tapped, and the tap dismisses it and then calls completion.handle(true).
     */
    public void showProminentToastOld(String text, Activity activity, boolean error, BooleanCompletionHandler completion) {

        // Space out paragraphs
        text = text.replaceAll("\n", "\n\n");

        SpannableString spanText = new SpannableString(text);

        // Create a pattern to match empty lines.
        Pattern pattern = Pattern.compile("\n\n");

        Matcher matcher = pattern.matcher(text);
        // Matches do not overlap, so a source "\n\n" becomes four breaks and yields two matches;
        // in "A\n\nB" the match is 1..3 and the span covers only index 2.
        while (matcher.find()) {
            // Apply the custom line height to each empty line.
            spanText.setSpan(new AbsoluteSizeSpan(8, true), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The span is built on the calling thread; only the view work is posted to the UI thread.
        activity.runOnUiThread(() -> {
            final TSnackbar snackbar = TSnackbar.make(
                    activity.findViewById(android.R.id.content),
                    spanText,
                    (completion == null) ? TSnackbar.LENGTH_LONG : TSnackbar.LENGTH_INDEFINITE);

            View snackbarView = snackbar.getView();

            if(error) {
                snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.errorColor));
            } else {
                snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.successColor));
            }
            // The message view is found by the id R.id.snackbar_text; it is forced to white on the
            // colored background, allowed up to 10 lines and given 3 px extra line spacing.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(10);
            textView.setLineSpacing(3, 1);

            if (completion != null) {
                snackbarView.setOnClickListener(view -> {
                    snackbar.dismiss();
                    completion.handle(true);
                });
            }
            snackbar.show();
        });
    }

    public void showProminentToast(String text, Activity activity, boolean error, BooleanCompletionHandler completion) {
        showProminentToast(text, activity, error, completion, null);
    }

    /**
     * Alerter variant: the text is first wrapped in a leading and trailing break, so "Hi" becomes
     * "\n\nHi\n\n" after doubling and gets a shrunk blank line above and below as padding.
     */
    public void showProminentToast(String text, Activity activity, boolean error, BooleanCompletionHandler completion, CompletionHandler dismissHandler) {

        // Space out paragraphs
        text = "\n" + text + "\n";
        text = text.replaceAll("\n", "\n\n");

        SpannableString spanText = new SpannableString(text);

        // Create a pattern to match empty lines.
        Pattern pattern = Pattern.compile("\n\n");

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Apply the custom line height to each empty line.
            spanText.setSpan(new AbsoluteSizeSpan(8, true), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        activity.runOnUiThread(() -> {
            Alerter alertView = Alerter.create(activity);
            alertView.setText(spanText);

            if(error) {
                alertView.setBackgroundColorInt(ContextCompat.getColor(activity, R.color.errorColor));
            } else {
                alertView.setBackgroundColorInt(ContextCompat.getColor(activity, R.color.successColor));
            }
            // With a completion the 3000 ms timeout is not set; the tap listener calls
            // completion.handle(true).
            if (completion == null) {
                // Without a completion handler the alert expires on its own
                alertView.setDuration(3000);
            } else {
                alertView.setOnClickListener(view -> completion.handle(true));
            }
            alertView.setContentGravity(Gravity.CENTER);

            alertView.setTextAppearance(R.style.alertTextAppearance);

            // The font is read from the app's assets on each call; createFromAsset throws at
            // runtime if the file is not packaged.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Rubik-Bold.ttf");
            alertView.setTextTypeface(typeface);

            alertView.hideIcon();

            // The hide listener reports handle(true, null) for any hide, including the timeout and
            // dismissSnackbar.
            if (dismissHandler != null) {
                alertView.setOnHideListener(() -> dismissHandler.handle(true, null));
            }

            alertView.show();

        });
    }

    /**
     * No completion is passed, so this alert hides itself after 3 seconds.
     */
    public void showProminentToast(String text, Activity activity, boolean error) {
        showProminentToast(text, activity, error, null);
    }

    /**
     * In dark mode the name gets a "_dark" suffix, so "ic_star" looks up "ic_star_dark";
     * getIdentifier gives 0 when no drawable has that name, and any exception also maps to 0, so
     * callers must treat 0 as not found.
     */
    public int getDrawableResourceId(Activity activity, String name) {
        String resName = (isDarkMode) ? name + "_dark" : name;
        try {
            return activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same naming rule as getDrawableResourceId without the lookup, e.g. "bg" becomes "bg_dark" in
     * dark mode.
     */
    public String themedDrawableName(String name) {
        return (isDarkMode) ? name + "_dark" : name;
    }

    /**
     * Unlike the accessors above, these three always return resolved ARGB ints.
     */
    public int alarmRedBgColor() {
        return _getColor((isDarkMode ? R.color.alarmRedBgColor_Dark:R.color.alarmRedBgColor_Light),
                true);
    }

    public int alarmGoldBgColor() {
        return _getColor((isDarkMode ? R.color.alarmGoldBgColor_Dark:R.color.alarmGoldBgColor_Light),
                true);
    }

    public int colorControlHighlight() {
        return _getColor((isDarkMode ? R.color.colorControlHighlight_Dark:R.color.colorControlHighlight_Light),
                true);
    }

    /**
     * These return drawable resource IDs, not drawables.
     */
    public int editTextBackgroundErrorDrawable() {
        return (isDarkMode ? R.drawable.bg_gray_round_error_dark:R.drawable.bg_gray_round_error_light);
    }

    public int editTextBackgroundDrawable() {
        return (isDarkMode ? R.drawable.bg_gray_round_dark:R.drawable.bg_gray_round_light);
    }

    /**
     * Process-wide sizes shared by every caller; 0 means not yet computed.
     */
    public static int kImageAttachmentOneRowHeightPx = 0;
    public static int kImageAttachmentCellSpacingPx = 0;
    public static int kImageAttachmentCellDimensionPx = 0;
    /**
     * Runs once per process: after the first call the nonzero row height returns early. The
     * shorter screen side in dp is used, so orientation does not change the result. Row height is
     * 35% of it and spacing is 4 dp per 400 dp, each rounded to whole dp before conversion to
     * pixels; a 360 dp short side gives 126 dp rows and round(3.6) = 4 dp spacing.
     */
    public static void calculateImageAttachmentOneRowHeight(Activity activity) {
        if (kImageAttachmentOneRowHeightPx != 0) return;

        Point screenDimenDp = Util.getRealScreenSizeDp(activity);

        final int smallestLengthPx = Math.min(screenDimenDp.x, screenDimenDp.y);

        final int imgAttachementOneRowHeightPx = (int) Math.round(smallestLengthPx * 0.35);

        final int cellSpacingPx = (int) Math.round(smallestLengthPx / 400.0 * 4d);

        kImageAttachmentOneRowHeightPx = (int) Util.convertDpToPixel(imgAttachementOneRowHeightPx, activity);
        kImageAttachmentCellSpacingPx = (int) Util.convertDpToPixel((double) cellSpacingPx, activity);

        // Cells are square
        kImageAttachmentCellDimensionPx = kImageAttachmentOneRowHeightPx;
    }

    /**
     * The time is moved to the device's default zone before both the recency check and the
     * formatting, so both use local time; dates within the last 24 hours are yellow, older ones
     * light gray.
     */
    public void updateDateTV(DateTime dateTime, TextView tV) {
        DateTime normalized = dateTime.withZone(DateTimeZone.getDefault());

        tV.setTextColor(Util.isLast24Hrs(normalized) ? getYellowColor() :
                getLightGrayColor());

        tV.setText(Util.shortTextDefaultTimelapseFormatDate(tV.getContext(), normalized));
    }

    // Shrinks the blank line between paragraphs.
    public static SpannableString addParagraphSpacing(String textStr) {
        // Each "\n\n" pair is found without overlap and only its second break is shrunk to 70%;
        // start += 2 resumes after the pair, so "a\n\n\nb" matches once at 1 and the next search
        // from 3 finds none. Text without such a pair is returned unstyled.
        final SpannableString ss = new SpannableString(textStr);

        int start = 0;
        while (start != -1) {
            start = textStr.indexOf("\n\n", start);
            if (start != -1) {
                ss.setSpan(new RelativeSizeSpan(0.7f),
                        start + 1,
                        start + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += 2;
            }
        }

        return ss;
    }
}
