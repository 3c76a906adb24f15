/*
 * Holds typed references to the about-us text and its containing root in the activity_about_us
 * layout. inflate builds the tree and calls bind. bind needs only one child lookup, because the
 * second field is the root itself.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;

public final class ActivityAboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutUsTV;

  @NonNull
  public final LinearLayout rootContainer;

  private ActivityAboutUsBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutUsTV,
      @NonNull LinearLayout rootContainer) {
    this.rootView = rootView;
    this.aboutUsTV = aboutUsTV;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. If attachToParent is true, the root is then added with addView,
    // so the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // aboutUsTV is the only child searched for, so a direct null check stands in for the
    // labeled-block pattern.
    TextView aboutUsTV = ViewBindings.findChildViewById(rootView, R.id.aboutUsTV);
    if (aboutUsTV == null) {
      String missingId = rootView.getResources().getResourceName(R.id.aboutUsTV);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // rootContainer is the root view cast again, so rootContainer and getRoot() both refer to the
    // same LinearLayout.
    LinearLayout rootContainer = (LinearLayout) rootView;

    return new ActivityAboutUsBinding((LinearLayout) rootView, aboutUsTV, rootContainer);
  }
}
