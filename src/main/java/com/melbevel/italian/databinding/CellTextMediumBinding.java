/*
 * Binds the cell_text_medium layout, whose whole tree is one TextView, so rootView and
 * cellTextMediumTV refer to the same view. inflate creates the view and passes it to bind, while
 * bind alone can wrap a view that already exists.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melbevel.italian.R;

public final class CellTextMediumBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView cellTextMediumTV;

  private CellTextMediumBinding(@NonNull TextView rootView, @NonNull TextView cellTextMediumTV) {
    this.rootView = rootView;
    this.cellTextMediumTV = cellTextMediumTV;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTextMediumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTextMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params without being attached, so the inflated root rather than the
    // parent comes back; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_text_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTextMediumBinding bind(@NonNull View rootView) {
    // A null root is rejected here with an exception naming the argument, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast without any search, so a root of any other type throws ClassCastException.
    TextView cellTextMediumTV = (TextView) rootView;

    return new CellTextMediumBinding((TextView) rootView, cellTextMediumTV);
  }
}
