/*
 * Holds typed references to the email and password inputs, the reveal and update buttons, the info
 * text and the root of the activity_account_email layout. The inflate overloads create the tree
 * and then call bind. bind resolves the children one by one and throws NullPointerException on the
 * first one missing. The root is exposed both through getRoot and through the public rootView
 * field, and both are the same object.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;

public final class ActivityAccountEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final EditText emailET;

  @NonNull
  public final TextView infoTV;

  @NonNull
  public final EditText passwordET;

  @NonNull
  public final Button revealPasswordButton;

  /**
   * This refers to the same LinearLayout that getRoot returns; it is not a child view.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button updateButton;

  private ActivityAccountEmailBinding(@NonNull LinearLayout root, @NonNull EditText emailET,
      @NonNull TextView infoTV, @NonNull EditText passwordET,
      @NonNull Button revealPasswordButton, @NonNull LinearLayout rootView,
      @NonNull Button updateButton) {
    this.root = root;
    this.emailET = emailET;
    this.infoTV = infoTV;
    this.passwordET = passwordET;
    this.revealPasswordButton = revealPasswordButton;
    this.rootView = rootView;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAccountEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the binding's root is detached until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. The parent is added to only through addView and only when
    // attachToParent is true, so a null parent is allowed only when that flag is false.
    View root = inflater.inflate(R.layout.activity_account_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountEmailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left in "id".
    int id;
    // Lookups run emailET, infoTV, passwordET, revealPasswordButton and then updateButton. The
    // first child in this order that is absent is the one the error names.
    missingId: {
      id = R.id.emailET;
      EditText emailET = ViewBindings.findChildViewById(rootView, id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.infoTV;
      TextView infoTV = ViewBindings.findChildViewById(rootView, id);
      if (infoTV == null) {
        break missingId;
      }

      id = R.id.passwordET;
      EditText passwordET = ViewBindings.findChildViewById(rootView, id);
      if (passwordET == null) {
        break missingId;
      }

      id = R.id.revealPasswordButton;
      Button revealPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (revealPasswordButton == null) {
        break missingId;
      }

      // The root cast comes before the updateButton lookup. A root that is not a LinearLayout
      // therefore throws ClassCastException even if updateButton would have been missing.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // This runs only after all five child lookups have succeeded.
      return new ActivityAccountEmailBinding((LinearLayout) rootView, emailET, infoTV, passwordET,
          revealPasswordButton, rootView1, updateButton);
    }
    // id still holds the failing child's id. getResourceName turns it into the name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
