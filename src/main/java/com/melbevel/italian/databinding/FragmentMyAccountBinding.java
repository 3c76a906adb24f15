/*
 * Holds typed references to the account screen's views from fragment_my_account: twelve
 * LinearLayout rows, the TextViews inside or beside them, and one Button, all under a LinearLayout
 * root. inflate creates the tree and hands it to bind. bind looks up all thirty children in a
 * fixed order and stops at the first one absent. A binding is constructed only when every lookup
 * succeeds, so callers never see a partly filled instance. The class keeps no state beyond these
 * final references and sets no text or listeners.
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

public final class FragmentMyAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every field named with Row is a LinearLayout and has a TextView partner with the same prefix
   * and a TV suffix, for example aboutRow and aboutTV or shareRow and shareTV.
   */
  @NonNull
  public final LinearLayout aboutRow;

  @NonNull
  public final TextView aboutTV;

  @NonNull
  public final LinearLayout additionalInfoRow;

  @NonNull
  public final TextView additionalInfoTV;

  /**
   * appVersionTV, emailAddressTV, googleLinkedTV, passwordTitleTV and phoneTitleTV are TextViews
   * with no Row field of their own.
   */
  @NonNull
  public final TextView appVersionTV;

  @NonNull
  public final LinearLayout appearanceRow;

  @NonNull
  public final TextView appearanceTV;

  @NonNull
  public final LinearLayout deleteAccountRow;

  @NonNull
  public final TextView deleteAccountTV;

  @NonNull
  public final TextView emailAddressTV;

  @NonNull
  public final LinearLayout emailRow;

  @NonNull
  public final TextView emailTV;

  @NonNull
  public final LinearLayout feedbackRow;

  @NonNull
  public final TextView feedbackTV;

  @NonNull
  public final LinearLayout googleLinkRow;

  @NonNull
  public final TextView googleLinkTV;

  @NonNull
  public final TextView googleLinkedTV;

  /**
   * logoutView is the only field typed Button, so the view with this ID in the layout must be a
   * Button or a subclass of it.
   */
  @NonNull
  public final Button logoutView;

  @NonNull
  public final LinearLayout nameRow;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final LinearLayout passwordRow;

  @NonNull
  public final TextView passwordTV;

  @NonNull
  public final TextView passwordTitleTV;

  @NonNull
  public final LinearLayout phoneRow;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final TextView phoneTitleTV;

  @NonNull
  public final LinearLayout shareRow;

  @NonNull
  public final TextView shareTV;

  @NonNull
  public final LinearLayout textSizeRow;

  @NonNull
  public final TextView textSizeTV;

  /**
   * Parameters follow the ASCII order of the ID names, with uppercase before lowercase. That is
   * why appVersionTV precedes appearanceRow and googleLinkTV precedes googleLinkedTV. Arguments
   * are positional and many neighbours share the TextView type, so a swapped pair would compile
   * yet bind the wrong view.
   */
  private FragmentMyAccountBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutRow,
      @NonNull TextView aboutTV, @NonNull LinearLayout additionalInfoRow,
      @NonNull TextView additionalInfoTV, @NonNull TextView appVersionTV,
      @NonNull LinearLayout appearanceRow, @NonNull TextView appearanceTV,
      @NonNull LinearLayout deleteAccountRow, @NonNull TextView deleteAccountTV,
      @NonNull TextView emailAddressTV, @NonNull LinearLayout emailRow, @NonNull TextView emailTV,
      @NonNull LinearLayout feedbackRow, @NonNull TextView feedbackTV,
      @NonNull LinearLayout googleLinkRow, @NonNull TextView googleLinkTV,
      @NonNull TextView googleLinkedTV, @NonNull Button logoutView, @NonNull LinearLayout nameRow,
      @NonNull TextView nameTV, @NonNull LinearLayout passwordRow, @NonNull TextView passwordTV,
      @NonNull TextView passwordTitleTV, @NonNull LinearLayout phoneRow, @NonNull TextView phoneTV,
      @NonNull TextView phoneTitleTV, @NonNull LinearLayout shareRow, @NonNull TextView shareTV,
      @NonNull LinearLayout textSizeRow, @NonNull TextView textSizeTV) {
    this.rootView = rootView;
    this.aboutRow = aboutRow;
    this.aboutTV = aboutTV;
    this.additionalInfoRow = additionalInfoRow;
    this.additionalInfoTV = additionalInfoTV;
    this.appVersionTV = appVersionTV;
    this.appearanceRow = appearanceRow;
    this.appearanceTV = appearanceTV;
    this.deleteAccountRow = deleteAccountRow;
    this.deleteAccountTV = deleteAccountTV;
    this.emailAddressTV = emailAddressTV;
    this.emailRow = emailRow;
    this.emailTV = emailTV;
    this.feedbackRow = feedbackRow;
    this.feedbackTV = feedbackTV;
    this.googleLinkRow = googleLinkRow;
    this.googleLinkTV = googleLinkTV;
    this.googleLinkedTV = googleLinkedTV;
    this.logoutView = logoutView;
    this.nameRow = nameRow;
    this.nameTV = nameTV;
    this.passwordRow = passwordRow;
    this.passwordTV = passwordTV;
    this.passwordTitleTV = passwordTitleTV;
    this.phoneRow = phoneRow;
    this.phoneTV = phoneTV;
    this.phoneTitleTV = phoneTitleTV;
    this.shareRow = shareRow;
    this.shareTV = shareTV;
    this.textSizeRow = textSizeRow;
    this.textSizeTV = textSizeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides only layout params here, so the inflated root is returned rather than the
    // parent. Attaching is done next only on request, and that step requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in the same ASCII order as the fields. For example, if appVersionTV is missing,
    // the first four lookups succeed, the fifth returns null, and the break leaves id equal to
    // R.id.appVersionTV. Any later missing views go unreported until this one is present.
    missingId: {
      id = R.id.aboutRow;
      LinearLayout aboutRow = ViewBindings.findChildViewById(rootView, id);
      if (aboutRow == null) {
        break missingId;
      }

      id = R.id.aboutTV;
      TextView aboutTV = ViewBindings.findChildViewById(rootView, id);
      if (aboutTV == null) {
        break missingId;
      }

      id = R.id.additionalInfoRow;
      LinearLayout additionalInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfoRow == null) {
        break missingId;
      }

      id = R.id.additionalInfoTV;
      TextView additionalInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfoTV == null) {
        break missingId;
      }

      id = R.id.appVersionTV;
      // Like each lookup, this one searches under rootView for the ID and returns null when
      // nothing matches, which is the only way into the error path.
      TextView appVersionTV = ViewBindings.findChildViewById(rootView, id);
      if (appVersionTV == null) {
        break missingId;
      }

      id = R.id.appearanceRow;
      LinearLayout appearanceRow = ViewBindings.findChildViewById(rootView, id);
      if (appearanceRow == null) {
        break missingId;
      }

      id = R.id.appearanceTV;
      TextView appearanceTV = ViewBindings.findChildViewById(rootView, id);
      if (appearanceTV == null) {
        break missingId;
      }

      id = R.id.deleteAccountRow;
      LinearLayout deleteAccountRow = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountRow == null) {
        break missingId;
      }

      id = R.id.deleteAccountTV;
      TextView deleteAccountTV = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTV == null) {
        break missingId;
      }

      id = R.id.emailAddressTV;
      TextView emailAddressTV = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressTV == null) {
        break missingId;
      }

      id = R.id.emailRow;
      LinearLayout emailRow = ViewBindings.findChildViewById(rootView, id);
      if (emailRow == null) {
        break missingId;
      }

      id = R.id.emailTV;
      TextView emailTV = ViewBindings.findChildViewById(rootView, id);
      if (emailTV == null) {
        break missingId;
      }

      id = R.id.feedbackRow;
      LinearLayout feedbackRow = ViewBindings.findChildViewById(rootView, id);
      if (feedbackRow == null) {
        break missingId;
      }

      id = R.id.feedbackTV;
      TextView feedbackTV = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTV == null) {
        break missingId;
      }

      id = R.id.googleLinkRow;
      LinearLayout googleLinkRow = ViewBindings.findChildViewById(rootView, id);
      if (googleLinkRow == null) {
        break missingId;
      }

      id = R.id.googleLinkTV;
      TextView googleLinkTV = ViewBindings.findChildViewById(rootView, id);
      if (googleLinkTV == null) {
        break missingId;
      }

      id = R.id.googleLinkedTV;
      TextView googleLinkedTV = ViewBindings.findChildViewById(rootView, id);
      if (googleLinkedTV == null) {
        break missingId;
      }

      id = R.id.logoutView;
      // Assigning the lookup result to a Button casts it. If the ID belongs to a non-Button view,
      // ClassCastException is thrown here rather than the missing-view error.
      Button logoutView = ViewBindings.findChildViewById(rootView, id);
      if (logoutView == null) {
        break missingId;
      }

      id = R.id.nameRow;
      LinearLayout nameRow = ViewBindings.findChildViewById(rootView, id);
      if (nameRow == null) {
        break missingId;
      }

      id = R.id.nameTV;
      TextView nameTV = ViewBindings.findChildViewById(rootView, id);
      if (nameTV == null) {
        break missingId;
      }

      id = R.id.passwordRow;
      LinearLayout passwordRow = ViewBindings.findChildViewById(rootView, id);
      if (passwordRow == null) {
        break missingId;
      }

      id = R.id.passwordTV;
      TextView passwordTV = ViewBindings.findChildViewById(rootView, id);
      if (passwordTV == null) {
        break missingId;
      }

      // passwordTitleTV and passwordTV are separate IDs checked one after the other. Either one
      // missing stops the method with its own name in the message.
      id = R.id.passwordTitleTV;
      TextView passwordTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (passwordTitleTV == null) {
        break missingId;
      }

      id = R.id.phoneRow;
      LinearLayout phoneRow = ViewBindings.findChildViewById(rootView, id);
      if (phoneRow == null) {
        break missingId;
      }

      id = R.id.phoneTV;
      TextView phoneTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTV == null) {
        break missingId;
      }

      // Same pairing as for password: phoneTitleTV is looked up after phoneTV, following the ASCII
      // order.
      id = R.id.phoneTitleTV;
      TextView phoneTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitleTV == null) {
        break missingId;
      }

      id = R.id.shareRow;
      LinearLayout shareRow = ViewBindings.findChildViewById(rootView, id);
      if (shareRow == null) {
        break missingId;
      }

      id = R.id.shareTV;
      TextView shareTV = ViewBindings.findChildViewById(rootView, id);
      if (shareTV == null) {
        break missingId;
      }

      id = R.id.textSizeRow;
      LinearLayout textSizeRow = ViewBindings.findChildViewById(rootView, id);
      if (textSizeRow == null) {
        break missingId;
      }

      // This is the last of the thirty lookups, so reaching the return below means every child was
      // found.
      id = R.id.textSizeTV;
      TextView textSizeTV = ViewBindings.findChildViewById(rootView, id);
      if (textSizeTV == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all children exist, so a root of another
      // type fails at this point with ClassCastException.
      return new FragmentMyAccountBinding((LinearLayout) rootView, aboutRow, aboutTV,
          additionalInfoRow, additionalInfoTV, appVersionTV, appearanceRow, appearanceTV,
          deleteAccountRow, deleteAccountTV, emailAddressTV, emailRow, emailTV, feedbackRow,
          feedbackTV, googleLinkRow, googleLinkTV, googleLinkedTV, logoutView, nameRow, nameTV,
          passwordRow, passwordTV, passwordTitleTV, phoneRow, phoneTV, phoneTitleTV, shareRow,
          shareTV, textSizeRow, textSizeTV);
    }
    // getResourceName turns the int id into its full resource name, so the exception names the
    // failed view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
