/*
 * Wraps the cell_text_bold layout, whose root view is itself a single TextView, so rootView and
 * cellTextBoldTV end up as the same object. Callers either inflate a new view or bind one that
 * already exists, and both paths finish in bind.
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

public final class CellTextBoldBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the same TextView as rootView, because bind passes one view for both constructor
   * arguments.
   */
  @NonNull
  public final TextView cellTextBoldTV;

  private CellTextBoldBinding(@NonNull TextView rootView, @NonNull TextView cellTextBoldTV) {
    this.rootView = rootView;
    this.cellTextBoldTV = cellTextBoldTV;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTextBoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTextBoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_text_bold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTextBoldBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup here: the root is cast directly, so a root that is not a TextView
    // fails here with ClassCastException.
    TextView cellTextBoldTV = (TextView) rootView;

    return new CellTextBoldBinding((TextView) rootView, cellTextBoldTV);
  }
}
