package com.melbevel.italian;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.WebAPI;

/** The app's activities: the app's shared objects, a loading spinner, and back through myOnBackPressed. */
public class BaseActivity extends AppCompatActivity {
    public ThemeUtil mThemeUtil;
    protected MySettings mSettings;
    protected DB mDb;
    protected WebAPI mWebAPI;
    private View mLoadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyApplication app = (MyApplication) getApplication();
        mThemeUtil = app.mThemeUtil;
        mSettings = app.mSettings;
        mDb = app.mDb;
        mWebAPI = app.mWebAPI;
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                myOnBackPressed();
            }
        });
    }

    View mFindViewById(int id) {
        return findViewById(id);
    }

    public void myOnBackPressed() {
        finish();
    }

    /** A spinner over the screen that takes the taps until it is hidden. */
    public void showLoadingSpinner() {
        if (mLoadingSpinner != null) {
            return;
        }
        FrameLayout overlay = new FrameLayout(this);
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) findViewById(android.R.id.content)).addView(overlay);
        mLoadingSpinner = overlay;
    }

    public void hideLoadingSpinner() {
        if (mLoadingSpinner != null) {
            ((ViewGroup) mLoadingSpinner.getParent()).removeView(mLoadingSpinner);
            mLoadingSpinner = null;
        }
    }
}
