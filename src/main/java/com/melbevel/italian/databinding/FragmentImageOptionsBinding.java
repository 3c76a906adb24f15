/*
 * Collects three TextViews and two LinearLayouts from the fragment_image_options layout under a
 * LinearLayout root. inflate builds the tree and passes it to bind. bind finds all five children
 * by ID in the order the fields are declared, then constructs the binding. The constructor is
 * private, so every instance comes through bind, and each field is therefore non-null once an
 * instance exists.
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

public final class FragmentImageOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addImageTV;

  @NonNull
  public final LinearLayout cameraButtonLL;

  @NonNull
  public final TextView fromCameraTV;

  @NonNull
  public final TextView fromPhotoLibraryTV;

  @NonNull
  public final LinearLayout photoLibraryLL;

  private FragmentImageOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView addImageTV,
      @NonNull LinearLayout cameraButtonLL, @NonNull TextView fromCameraTV,
      @NonNull TextView fromPhotoLibraryTV, @NonNull LinearLayout photoLibraryLL) {
    this.rootView = rootView;
    this.addImageTV = addImageTV;
    this.cameraButtonLL = cameraButtonLL;
    this.fromCameraTV = fromCameraTV;
    this.fromPhotoLibraryTV = fromPhotoLibraryTV;
    this.photoLibraryLL = photoLibraryLL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only, keeping the returned view as the inflated root. It is
    // attached on the next line only when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_image_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageOptionsBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Example: if only photoLibraryLL is missing, the first four lookups succeed, the fifth
    // returns null, and the break leaves id at R.id.photoLibraryLL for the error message.
    missingId: {
      id = R.id.addImageTV;
      TextView addImageTV = ViewBindings.findChildViewById(rootView, id);
      if (addImageTV == null) {
        break missingId;
      }

      id = R.id.cameraButtonLL;
      // The result of findChildViewById is cast to the declared type on assignment. If the layout
      // gives this ID a view that is not a LinearLayout, ClassCastException is thrown here instead
      // of the missing-view error.
      LinearLayout cameraButtonLL = ViewBindings.findChildViewById(rootView, id);
      if (cameraButtonLL == null) {
        break missingId;
      }

      id = R.id.fromCameraTV;
      TextView fromCameraTV = ViewBindings.findChildViewById(rootView, id);
      if (fromCameraTV == null) {
        break missingId;
      }

      id = R.id.fromPhotoLibraryTV;
      TextView fromPhotoLibraryTV = ViewBindings.findChildViewById(rootView, id);
      if (fromPhotoLibraryTV == null) {
        break missingId;
      }

      id = R.id.photoLibraryLL;
      LinearLayout photoLibraryLL = ViewBindings.findChildViewById(rootView, id);
      if (photoLibraryLL == null) {
        break missingId;
      }

      // The order of constructor arguments must match the parameter order. Three of them are
      // TextViews, so swapping two of those would still compile but wire the wrong views.
      return new FragmentImageOptionsBinding((LinearLayout) rootView, addImageTV, cameraButtonLL,
          fromCameraTV, fromPhotoLibraryTV, photoLibraryLL);
    }
    // The name reported is always the last ID assigned before the break, which is the first one
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
