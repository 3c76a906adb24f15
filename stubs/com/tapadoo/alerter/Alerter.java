// Stand-in for the Alerter library (not served by the registry): a banner on top of the
// activity's content, shown until its duration runs out, a tap on it, or hide().
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Alerter {
    private static final long DEFAULT_DURATION = 3000;
    private static Alerter current;

    private final Activity activity;
    private final FrameLayout banner;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration = DEFAULT_DURATION;
    private OnHideAlertListener onHideListener;
    private boolean showing;

    private Alerter(Activity activity) {
        this.activity = activity;
        banner = new FrameLayout(activity);
        textView = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        banner.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Hides the banner that is showing, if any. */
    public static void hide() {
        if (current != null) {
            current.dismiss();
        }
    }

    public Alerter setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        banner.setBackgroundColor(color);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    /** The listener runs on a tap, and the banner then hides. */
    public Alerter setOnClickListener(View.OnClickListener listener) {
        banner.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public Alerter setContentGravity(int gravity) {
        textView.setGravity(gravity);
        return this;
    }

    public Alerter setTextAppearance(int styleRes) {
        textView.setTextAppearance(styleRes);
        return this;
    }

    public Alerter setTextTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        return this;
    }

    /** The banner has no icon to hide. */
    public Alerter hideIcon() {
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        onHideListener = listener;
        return this;
    }

    /** Replaces any banner that is showing. */
    public Alerter show() {
        hide();
        // The banner is added to the content view at once, with no animation, where Alerter
        // animates its alert into the window's decor view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        showing = true;
        current = this;
        handler.postDelayed(this::dismiss, duration);
        return this;
    }

    private void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacksAndMessages(null);
        if (current == this) {
            current = null;
        }
        ((ViewGroup) banner.getParent()).removeView(banner);
        if (onHideListener != null) {
            onHideListener.onHide();
        }
    }
}
