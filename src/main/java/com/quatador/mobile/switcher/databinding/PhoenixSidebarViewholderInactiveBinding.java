/*
 * Binds the inactive-account sidebar row to typed fields for its alert image, the email and name
 * text views, the layout grouping the names, the profile image and a bottom divider. inflate
 * builds the layout and hands its root to bind. bind resolves each child by ID, in declaration
 * order, and throws naming the first one absent. One field, the account holder, is taken from the
 * root itself rather than looked up, so it never causes a missing-view error.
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

public final class PhoenixSidebarViewholderInactiveBinding implements ViewBinding {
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

  /**
   * Holds the same object as rootView, so changes made through either field affect the same view.
   */
  @NonNull
  public final RelativeLayout inactiveAccountHolder;

  @NonNull
  public final View viewholderBottomDivider;

  /**
   * Takes every reference as given without checking it; bind is what verifies the looked-up
   * children are present.
   */
  public PhoenixSidebarViewholderInactiveBinding(@NonNull RelativeLayout rootView,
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
  public static PhoenixSidebarViewholderInactiveBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root is inflated without container layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixSidebarViewholderInactiveBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from the parent; when attachToParent is true, the addView below
    // attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.phoenix_sidebar_viewholder_inactive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixSidebarViewholderInactiveBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id just before calling findViewById, so a break leaves id naming exactly
    // the view that was missing; for example, if accountName is absent, the message names
    // account_name and the later lookups never run.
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

      // The root layout itself is the inactive account holder.
      RelativeLayout inactiveAccountHolder = (RelativeLayout) rootView;

      // Because the holder needs no lookup, the divider is the final check; reaching the
      // constructor means all five looked-up children were found.
      id = R.id.viewholder_bottom_divider;
      View viewholderBottomDivider = rootView.findViewById(id);
      if (viewholderBottomDivider == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout a second time for the root field, so a root of another
      // type throws ClassCastException whether or not the children exist.
      return new PhoenixSidebarViewholderInactiveBinding((RelativeLayout) rootView, accountAlert,
          accountEmail, accountName, accountNames, accountProfileImage, inactiveAccountHolder,
          viewholderBottomDivider);
    }
    // Reached only through a break; getResourceName turns the numeric ID into a readable name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
