/*
 * Process-wide setup. onCreate builds the single settings, theme helper, database and web API that
 * BaseActivity and BaseFragment copy, and starts the universal image loader. It also listens to
 * every activity's lifecycle, keeping resumes minus pauses in a static count, so isActivityVisible
 * can tell whether any activity is in front.
 */
package com.melbevel.italian;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.WebAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static int resumedActivities;

    public MySettings mSettings;
    public ThemeUtil mThemeUtil;
    public DB mDb;
    public WebAPI mWebAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // The count is reset and the callbacks registered before any activity exists, so the count
        // starts at zero and sees every resume.
        resumedActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // ThemeUtil reads the dark theme option from the settings.
        mSettings = new MySettings(this);
        mThemeUtil = new ThemeUtil(this);
        mDb = new DB();
        // The web API is built on the database just created, so mDb must exist first.
        mWebAPI = new WebAPI(mDb);
        // The loader is a process-wide singleton, so init runs only when it isn't set up yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /** Whether one of the app's activities is in the foreground. */
    public static boolean isActivityVisible() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
