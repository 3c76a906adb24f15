/*
 * Base for the app's fragments. onAttach takes the same settings, database, web API and theme
 * helper from MyApplication, so these fields are null until the fragment is attached.
 */
package com.melbevel.italian;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.WebAPI;

/** The app's fragments: the app's shared objects, set once the fragment is attached. */
public class BaseFragment extends Fragment {
    protected boolean blueStatusBar = true;
    protected ThemeUtil mThemeUtil;
    protected DB mDb;
    protected MySettings mSettings;
    protected WebAPI mWebAPI;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Going through getApplicationContext works for any attached context, as long as the
        // application class is MyApplication.
        MyApplication app = (MyApplication) context.getApplicationContext();
        mThemeUtil = app.mThemeUtil;
        mDb = app.mDb;
        mSettings = app.mSettings;
        mWebAPI = app.mWebAPI;
    }

    protected View mFindViewById(View root, int id) {
        return root.findViewById(id);
    }
}
