/*
 * Holds typed references to the cancel button and subject text of the account_child_top layout.
 * Both inflate overloads build the tree, optionally add it to a parent, and then hand the root to
 * bind. bind looks up each child by id and builds the holder only when all of them are found.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;

public final class AccountChildTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextView subjectTV;

  private AccountChildTopBinding(@NonNull LinearLayout rootView, @NonNull ImageButton cancelButton,
      @NonNull TextView subjectTV) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.subjectTV = subjectTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountChildTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountChildTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params and is never attached here. When
    // attachToParent is true, addView does the attaching, so the parent must not be null in that
    // case.
    View root = inflater.inflate(R.layout.account_child_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountChildTopBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left in "id".
    int id;
    missingId: {
      id = R.id.cancelButton;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.subjectTV;
      TextView subjectTV = ViewBindings.findChildViewById(rootView, id);
      if (subjectTV == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A root of any other type throws ClassCastException, and
      // it does so only after both children have been found.
      return new AccountChildTopBinding((LinearLayout) rootView, cancelButton, subjectTV);
    }
    // Turns the failing id into its resource name, so the message names the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
