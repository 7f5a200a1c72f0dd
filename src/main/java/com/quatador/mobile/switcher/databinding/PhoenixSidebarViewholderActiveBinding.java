/*
 * Binds the active-account sidebar row to typed fields for its alert, arrow and check-mark images,
 * three single-line text views, the layout grouping the names, the profile image and a bottom
 * divider. inflate creates the layout and delegates to bind. bind resolves the nine children in a
 * fixed order and aborts at the first one missing. The binding it returns holds a reference to
 * each view together with the RelativeLayout root. Rows built from an existing view can call bind
 * directly and skip inflation.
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

public final class PhoenixSidebarViewholderActiveBinding implements ViewBinding {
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
   * Stores the ten references as given, with no lookups or null checks of its own; bind is the
   * path that confirms each view exists before calling this.
   */
  public PhoenixSidebarViewholderActiveBinding(@NonNull RelativeLayout rootView,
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
  public static PhoenixSidebarViewholderActiveBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root carries no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixSidebarViewholderActiveBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; attaching happens below through addView,
    // which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.phoenix_sidebar_viewholder_active, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixSidebarViewholderActiveBinding bind(@NonNull View rootView) {
    int id;
    // Nine lookups share one exit: each sets id first and breaks on null, so only the first
    // missing view is reported. If the check mark were absent, the alert and arrow lookups would
    // pass, the break would happen with id still holding the check mark's ID, and the later six
    // lookups would not run.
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
      // This child is a LinearLayout, unlike the other views here; a different view type under
      // this ID would fail the assignment with ClassCastException rather than yield null.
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

      // The root is cast to RelativeLayout only after all nine children are found, so a wrong root
      // type surfaces here as ClassCastException, not as a missing-view error.
      return new PhoenixSidebarViewholderActiveBinding((RelativeLayout) rootView, accountAlert,
          accountArrow, accountCheckMark, accountEmail, accountInfo, accountName, accountNames,
          accountProfileImage, viewholderBottomDivider);
    }
    // id is the ID whose lookup just returned null, turned into its resource name so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
