/*
 * Holds typed references to the views of the account-row layout that has an arrow and a check
 * mark, so callers avoid repeated findViewById calls. inflate creates the view tree and hands it
 * to bind. bind locates each required child by ID, then either builds the binding or throws,
 * naming the first missing ID. Once construction succeeds, every reference is final and non-null.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.SingleLineTextView;
import com.quatador.mobile.switcher.R;

public final class PhoenixViewholderActiveBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView accountAlert;

  @NonNull
  public final AppCompatImageView accountArrow;

  @NonNull
  public final AppCompatImageView accountCheckMark;

  @NonNull
  public final SingleLineTextView accountEmail;

  @NonNull
  public final SingleLineTextView accountInfo;

  @NonNull
  public final SingleLineTextView accountName;

  @NonNull
  public final LinearLayout accountNames;

  @NonNull
  public final AppCompatImageView accountProfileImage;

  @NonNull
  public final View viewholderBottomDivider;

  /**
   * Only stores the references; the null checks happen in bind.
   */
  public PhoenixViewholderActiveBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView accountAlert, @NonNull AppCompatImageView accountArrow,
      @NonNull AppCompatImageView accountCheckMark, @NonNull SingleLineTextView accountEmail,
      @NonNull SingleLineTextView accountInfo, @NonNull SingleLineTextView accountName,
      @NonNull LinearLayout accountNames, @NonNull AppCompatImageView accountProfileImage,
      @NonNull View viewholderBottomDivider) {
    this.rootView = rootView;
    this.accountAlert = accountAlert;
    this.accountArrow = accountArrow;
    this.accountCheckMark = accountCheckMark;
    this.accountEmail = accountEmail;
    this.accountInfo = accountInfo;
    this.accountName = accountName;
    this.accountNames = accountNames;
    this.accountProfileImage = accountProfileImage;
    this.viewholderBottomDivider = viewholderBottomDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixViewholderActiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixViewholderActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent's layout params apply without attaching,
    // then attaches by hand when asked. Passing true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.phoenix_viewholder_active, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixViewholderActiveBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so when a view is missing the labeled block is exited with id
    // still naming that view. The lookups run in a fixed order, so only the first missing ID is
    // reported.
    missingId: {
      id = R.id.account_alert;
      AppCompatImageView accountAlert = rootView.findViewById(id);
      if (accountAlert == null) {
        break missingId;
      }

      id = R.id.account_arrow;
      AppCompatImageView accountArrow = rootView.findViewById(id);
      if (accountArrow == null) {
        break missingId;
      }

      id = R.id.account_check_mark;
      AppCompatImageView accountCheckMark = rootView.findViewById(id);
      if (accountCheckMark == null) {
        break missingId;
      }

      id = R.id.account_email;
      SingleLineTextView accountEmail = rootView.findViewById(id);
      if (accountEmail == null) {
        break missingId;
      }

      id = R.id.account_info;
      SingleLineTextView accountInfo = rootView.findViewById(id);
      if (accountInfo == null) {
        break missingId;
      }

      id = R.id.account_name;
      SingleLineTextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.account_names;
      LinearLayout accountNames = rootView.findViewById(id);
      if (accountNames == null) {
        break missingId;
      }

      id = R.id.account_profile_image;
      AppCompatImageView accountProfileImage = rootView.findViewById(id);
      if (accountProfileImage == null) {
        break missingId;
      }

      id = R.id.viewholder_bottom_divider;
      View viewholderBottomDivider = rootView.findViewById(id);
      if (viewholderBottomDivider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new PhoenixViewholderActiveBinding((RelativeLayout) rootView, accountAlert,
          accountArrow, accountCheckMark, accountEmail, accountInfo, accountName, accountNames,
          accountProfileImage, viewholderBottomDivider);
    }
    // Reached only after a failed lookup; turns the numeric ID into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
