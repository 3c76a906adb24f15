// Stand-in for the TSnackbar library (not served by the registry): a bar on top of a parent view,
// holding its text in a TextView with id snackbar_text, shown for a while or until dismissed.
package com.androidadvance.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevel.italian.R;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        view.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static TSnackbar make(View parent, CharSequence text, int duration) {
        // The given view becomes the parent as it is, unlike TSnackbar, which searches up from
        // that view for a suitable parent.
        return new TSnackbar((ViewGroup) parent, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(this::dismiss, duration == LENGTH_LONG ? LONG_MILLIS : duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        parent.removeView(view);
    }
}
