/*
 * Holds typed references to the delete button, the info text and the root of the
 * activity_account_delete layout. inflate creates the tree and passes its root to bind. bind finds
 * both children by id or throws, and then stores the root twice: once privately for getRoot and
 * once in the public rootView field.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;

public final class ActivityAccountDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final TextView deleteInfoTxt;

  /**
   * This is the same LinearLayout as the private root field, exposed under its layout id name.
   */
  @NonNull
  public final LinearLayout rootView;

  private ActivityAccountDeleteBinding(@NonNull LinearLayout root, @NonNull Button deleteButton,
      @NonNull TextView deleteInfoTxt, @NonNull LinearLayout rootView) {
    this.root = root;
    this.deleteButton = deleteButton;
    this.deleteInfoTxt = deleteInfoTxt;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the returned root for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. If attachToParent is true, addView is called on the parent,
    // so the parent must be non-null then.
    View root = inflater.inflate(R.layout.activity_account_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountDeleteBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left in "id".
    int id;
    // deleteButton is checked before deleteInfoTxt. When both are missing, the exception names
    // deleteButton.
    missingId: {
      id = R.id.deleteButton;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.deleteInfoTxt;
      TextView deleteInfoTxt = ViewBindings.findChildViewById(rootView, id);
      if (deleteInfoTxt == null) {
        break missingId;
      }

      // The root is reused as rootView1 rather than looked up by id. This cast and the one below
      // throw ClassCastException for a root that is not a LinearLayout.
      LinearLayout rootView1 = (LinearLayout) rootView;

      return new ActivityAccountDeleteBinding((LinearLayout) rootView, deleteButton, deleteInfoTxt,
          rootView1);
    }
    // Resolves the remembered id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
