/*
 * Gives typed access to the MyRecyclerView and SwipeRefreshLayout in fragment_live_questions,
 * under a LinearLayout root. Callers either inflate the layout, which then binds it, or call bind
 * on a view they already have. bind checks recyclerView first and swipeContainer second, and it
 * throws with the first missing ID's name before any binding is built.
 */
package com.melbevel.italian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbevel.italian.R;
import com.melbevel.italian.data.MyRecyclerView;

public final class FragmentLiveQuestionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentLiveQuestionsBinding(@NonNull LinearLayout rootView,
      @NonNull MyRecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and returns the new root. Attaching is done
    // separately on request, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_live_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveQuestionsBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // A null lookup breaks out of this block past the return. For example, a missing recyclerView
    // stops the method with id equal to R.id.recyclerView, and swipeContainer is never checked.
    missingId: {
      id = R.id.recyclerView;
      MyRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The LinearLayout cast happens only once both children exist, so a differently typed root
      // throws ClassCastException at this point.
      return new FragmentLiveQuestionsBinding((LinearLayout) rootView, recyclerView,
          swipeContainer);
    }
    // The message carries the resource name of the failed ID rather than its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
