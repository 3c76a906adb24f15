/*
 * Holds typed references to the three appearance radio buttons, their group and the root of the
 * activity_account_appearance layout. The inflate overloads build the tree and then call bind.
 * bind looks up the four children in turn and fails on the first one missing. After that it adds
 * the root under the public name rootView.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;

public final class ActivityAccountAppearanceBinding implements ViewBinding {
  /**
   * This private field is what getRoot returns. The public rootView field points at the same
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RadioButton radioButtonAppearanceDark;

  @NonNull
  public final RadioButton radioButtonAppearanceLight;

  @NonNull
  public final RadioButton radioButtonAppearanceSystemDefault;

  @NonNull
  public final RadioGroup radioGroupAppearance;

  /**
   * This is the layout root, stored under its id name. It is the same object as root, not a child
   * view.
   */
  @NonNull
  public final LinearLayout rootView;

  private ActivityAccountAppearanceBinding(@NonNull LinearLayout root,
      @NonNull RadioButton radioButtonAppearanceDark,
      @NonNull RadioButton radioButtonAppearanceLight,
      @NonNull RadioButton radioButtonAppearanceSystemDefault,
      @NonNull RadioGroup radioGroupAppearance, @NonNull LinearLayout rootView) {
    this.root = root;
    this.radioButtonAppearanceDark = radioButtonAppearanceDark;
    this.radioButtonAppearanceLight = radioButtonAppearanceLight;
    this.radioButtonAppearanceSystemDefault = radioButtonAppearanceSystemDefault;
    this.radioGroupAppearance = radioGroupAppearance;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAccountAppearanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent for layout params. The caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation. Adding the view happens afterward
    // through addView, and only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_account_appearance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountAppearanceBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left in "id".
    int id;
    // Lookups go Dark, Light, SystemDefault, then the RadioGroup. If the group and one button are
    // both absent, the button's id is reported because it is checked first.
    missingId: {
      id = R.id.radioButtonAppearanceDark;
      RadioButton radioButtonAppearanceDark = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAppearanceDark == null) {
        break missingId;
      }

      id = R.id.radioButtonAppearanceLight;
      RadioButton radioButtonAppearanceLight = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAppearanceLight == null) {
        break missingId;
      }

      id = R.id.radioButtonAppearanceSystemDefault;
      RadioButton radioButtonAppearanceSystemDefault = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAppearanceSystemDefault == null) {
        break missingId;
      }

      id = R.id.radioGroupAppearance;
      RadioGroup radioGroupAppearance = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAppearance == null) {
        break missingId;
      }

      // No lookup is needed for rootView, since it is the root itself. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout rootView1 = (LinearLayout) rootView;

      return new ActivityAccountAppearanceBinding((LinearLayout) rootView,
          radioButtonAppearanceDark, radioButtonAppearanceLight,
          radioButtonAppearanceSystemDefault, radioGroupAppearance, rootView1);
    }
    // Names the id held when the block was left, which is the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
