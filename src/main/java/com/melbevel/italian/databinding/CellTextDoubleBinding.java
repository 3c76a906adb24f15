/*
 * Holds typed references to the two TextViews of the cell_text_double layout, under a LinearLayout
 * root. inflate builds the view tree and hands it to bind. bind finds each child by ID in a fixed
 * order and fails with the name of the first ID it cannot find.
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

public final class CellTextDoubleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView0;

  @NonNull
  public final TextView textView1;

  private CellTextDoubleBinding(@NonNull LinearLayout rootView, @NonNull TextView textView0,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.textView0 = textView0;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTextDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTextDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout params while the
    // inflater still returns the new root rather than the parent. Attaching happens afterwards
    // only on request, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.cell_text_double, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTextDoubleBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Any break skips the return and falls through to the throw. For example, if textView0 is
    // found but textView1 is not, id still holds R.id.textView1 and that name goes into the
    // message.
    missingId: {
      id = R.id.textView0;
      TextView textView0 = ViewBindings.findChildViewById(rootView, id);
      if (textView0 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found, so a root of another
      // type throws ClassCastException here.
      return new CellTextDoubleBinding((LinearLayout) rootView, textView0, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
