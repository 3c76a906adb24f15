/*
 * Holds typed references to the cancel button and the two title texts of the
 * account_nav_title_regular_first layout. The inflate overloads build the tree and then pass its
 * root to bind. bind finds each child by id in turn, and a single missing one aborts with
 * NullPointerException instead of returning a partial binding.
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

public final class AccountNavTitleRegularFirstBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextView navTitle1TV;

  @NonNull
  public final TextView navTitle2TV;

  private AccountNavTitleRegularFirstBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cancelButton, @NonNull TextView navTitle1TV,
      @NonNull TextView navTitle2TV) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.navTitle1TV = navTitle1TV;
    this.navTitle2TV = navTitle2TV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountNavTitleRegularFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent container, so the root's layout params are not
    // resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountNavTitleRegularFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. It is added through addView only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.account_nav_title_regular_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountNavTitleRegularFirstBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left in "id".
    int id;
    // Children are checked in the order cancelButton, navTitle1TV, navTitle2TV. The first one that
    // is absent decides which id the error reports.
    missingId: {
      id = R.id.cancelButton;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.navTitle1TV;
      TextView navTitle1TV = ViewBindings.findChildViewById(rootView, id);
      if (navTitle1TV == null) {
        break missingId;
      }

      id = R.id.navTitle2TV;
      TextView navTitle2TV = ViewBindings.findChildViewById(rootView, id);
      if (navTitle2TV == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if bind is handed a root view
      // of another type.
      return new AccountNavTitleRegularFirstBinding((LinearLayout) rootView, cancelButton,
          navTitle1TV, navTitle2TV);
    }
    // getResourceName converts the stored int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
