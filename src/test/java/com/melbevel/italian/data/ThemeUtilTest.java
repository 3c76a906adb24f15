/*
 * Exercises the application's ThemeUtil through four behaviours. The first is changing the dark
 * theme option, whether the change survives a new instance, and what the change call returns. The
 * second is the SYSTEM option under a night configuration. The third is the prominent toast banner
 * added to an activity's content view, and the fourth is the colour a date label gets by age.
 */
package com.melbevel.italian.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.melbevel.italian.MyApplication;
import com.melbevel.italian.R;
import com.melbevel.italian.data.types.DarkThemeOption;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void changingTheOptionIsKeptAndTellsWhetherDarkModeFlipped() {
        // A fresh application starts on SYSTEM, and without the night qualifier that means light
        // mode.
        ThemeUtil themeUtil = app.mThemeUtil;
        assertEquals(DarkThemeOption.SYSTEM, themeUtil.mDarkThemeOption);
        assertFalse(themeUtil.isDarkMode);

        // changeDarkThemeOption returns true only when dark mode actually flips: DARK from light
        // flips it, and repeating DARK does not.
        assertTrue(themeUtil.changeDarkThemeOption(DarkThemeOption.DARK));
        assertFalse(themeUtil.changeDarkThemeOption(DarkThemeOption.DARK));
        // baseTextColor(true) returns a resolved colour, while baseTextColor(false) returns the
        // resource id.
        assertEquals(ContextCompat.getColor(app, R.color.baseTextColor_Dark), themeUtil.baseTextColor(true));
        assertEquals(R.color.baseTextColor_Dark, themeUtil.baseTextColor(false));

        // A new ThemeUtil on the same application reads the stored option back, so the choice
        // outlives the instance.
        ThemeUtil reloaded = new ThemeUtil(app);
        assertEquals(DarkThemeOption.DARK, reloaded.mDarkThemeOption);
        assertTrue(reloaded.isDarkMode);

        assertTrue(reloaded.changeDarkThemeOption(DarkThemeOption.LIGHT));
        assertEquals(ContextCompat.getColor(app, R.color.baseTextColor_Light), reloaded.baseTextColor(true));
    }

    @Test
    @Config(qualifiers = "night")
    public void systemOptionFollowsTheNightFlag() {
        // Under the night qualifier SYSTEM means dark, so LIGHT flips to light and SYSTEM flips
        // back to dark, and both calls return true.
        assertTrue(app.mThemeUtil.isDarkMode);
        assertTrue(app.mThemeUtil.changeDarkThemeOption(DarkThemeOption.LIGHT));
        assertTrue(app.mThemeUtil.changeDarkThemeOption(DarkThemeOption.SYSTEM));
        assertTrue(app.mThemeUtil.isDarkMode);
    }

    /**
     * Takes the first child of the content view that is a ViewGroup whose first child is a
     * TextView, or returns null; a plain Activity sets no layout, so only the banner can match.
     */
    private static TextView banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof TextView) {
                return (TextView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void prominentToastShowsABannerThatHidesOrReportsATap() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        app.mThemeUtil.showProminentToast("Saved", activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = banner(activity);
        assertNotNull(text);
        assertEquals("Saved", text.getText().toString().trim());
        // Without tap handling the banner removes itself after a delay, and four seconds of looper
        // time is enough for it to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(banner(activity));

        AtomicBoolean tapped = new AtomicBoolean();
        AtomicBoolean hidden = new AtomicBoolean();
        // With the tap flag set, a click on the banner's container passes true to the tap handler
        // and ok to the hide callback, and removes the banner without any idling.
        app.mThemeUtil.showProminentToast("Failed", activity, true, tapped::set, (ok, result) -> hidden.set(ok));
        shadowOf(Looper.getMainLooper()).idle();
        ((View) banner(activity).getParent()).performClick();
        assertTrue(tapped.get());
        assertTrue(hidden.get());
        assertNull(banner(activity));
    }

    @Test
    public void dateLabelIsYellowWithinADayAndGrayAfter() {
        TextView label = new TextView(app);
        // A date two hours old is shown in yellow with some text; three days old it turns light
        // gray.
        app.mThemeUtil.updateDateTV(DateTime.now().minusHours(2), label);
        assertEquals(ContextCompat.getColor(app, R.color.yellowColor), label.getCurrentTextColor());
        assertTrue(label.getText().length() > 0);

        app.mThemeUtil.updateDateTV(DateTime.now().minusDays(3), label);
        assertEquals(ContextCompat.getColor(app, R.color.colorLightGray), label.getCurrentTextColor());
    }
}
