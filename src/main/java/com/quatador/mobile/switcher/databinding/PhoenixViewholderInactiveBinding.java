/*
 * Binds the views of the inactive account-row layout to final fields, using the same
 * inflate-then-bind pattern as the active row but with no arrow, check mark or info text. bind
 * looks up each child by ID in a fixed order and throws, naming the first one missing. The root
 * view itself serves as inactiveAccountHolder.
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

public final class PhoenixViewholderInactiveBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView accountAlert;

  @NonNull
  public final SingleLineTextView accountEmail;

  @NonNull
  public final SingleLineTextView accountName;

  @NonNull
  public final LinearLayout accountNames;

  @NonNull
  public final AppCompatImageView accountProfileImage;

  @NonNull
  public final RelativeLayout inactiveAccountHolder;

  @NonNull
  public final View viewholderBottomDivider;

  /**
   * Only stores the references. When built by bind, rootView and inactiveAccountHolder are the
   * same object.
   */
  public PhoenixViewholderInactiveBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView accountAlert, @NonNull SingleLineTextView accountEmail,
      @NonNull SingleLineTextView accountName, @NonNull LinearLayout accountNames,
      @NonNull AppCompatImageView accountProfileImage,
      @NonNull RelativeLayout inactiveAccountHolder, @NonNull View viewholderBottomDivider) {
    this.rootView = rootView;
    this.accountAlert = accountAlert;
    this.accountEmail = accountEmail;
    this.accountName = accountName;
    this.accountNames = accountNames;
    this.accountProfileImage = accountProfileImage;
    this.inactiveAccountHolder = inactiveAccountHolder;
    this.viewholderBottomDivider = viewholderBottomDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixViewholderInactiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixViewholderInactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for its layout params without attaching, then attaches manually
    // when asked. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.phoenix_viewholder_inactive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixViewholderInactiveBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so leaving this block early keeps it on the missing view's ID.
    missingId: {
      id = R.id.account_alert;
      AppCompatImageView accountAlert = rootView.findViewById(id);
      if (accountAlert == null) {
        break missingId;
      }

      id = R.id.account_email;
      SingleLineTextView accountEmail = rootView.findViewById(id);
      if (accountEmail == null) {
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

      // There is no lookup here because the root view is itself the holder. This field and
      // rootView therefore refer to the same RelativeLayout, and the cast throws
      // ClassCastException for any other root type.
      RelativeLayout inactiveAccountHolder = (RelativeLayout) rootView;

      id = R.id.viewholder_bottom_divider;
      View viewholderBottomDivider = rootView.findViewById(id);
      if (viewholderBottomDivider == null) {
        break missingId;
      }

      return new PhoenixViewholderInactiveBinding((RelativeLayout) rootView, accountAlert,
          accountEmail, accountName, accountNames, accountProfileImage, inactiveAccountHolder,
          viewholderBottomDivider);
    }
    // Turns the failing numeric ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
