/*
 * Binds the noncurrent-account item layout: a RelativeLayout root with alert and key icons, a
 * coordinator, a name block, a profile image and three SingleLineTextView lines. inflate builds
 * the item and passes it to bind, which looks up eight views by id in a fixed order. bind throws
 * on the first missing view instead of returning a binding. bind never looks for the tick that the
 * current-account item requires, so a layout that also contains one still binds, because views
 * without a lookup are ignored.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.SingleLineTextView;
import com.quatador.mobile.switcher.R;

public final class PhoenixAccountListDialogItemNoncurrentAccountBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView accountAlert;

  @NonNull
  public final CoordinatorLayout accountCoordinator;

  @NonNull
  public final SingleLineTextView accountDisplayName;

  @NonNull
  public final SingleLineTextView accountInfo;

  @NonNull
  public final AppCompatImageView accountKey;

  @NonNull
  public final LinearLayout accountNames;

  @NonNull
  public final ImageView accountProfileImage;

  @NonNull
  public final SingleLineTextView accountUsername;

  public PhoenixAccountListDialogItemNoncurrentAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView accountAlert, @NonNull CoordinatorLayout accountCoordinator,
      @NonNull SingleLineTextView accountDisplayName, @NonNull SingleLineTextView accountInfo,
      @NonNull AppCompatImageView accountKey, @NonNull LinearLayout accountNames,
      @NonNull ImageView accountProfileImage, @NonNull SingleLineTextView accountUsername) {
    this.rootView = rootView;
    this.accountAlert = accountAlert;
    this.accountCoordinator = accountCoordinator;
    this.accountDisplayName = accountDisplayName;
    this.accountInfo = accountInfo;
    this.accountKey = accountKey;
    this.accountNames = accountNames;
    this.accountProfileImage = accountProfileImage;
    this.accountUsername = accountUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountListDialogItemNoncurrentAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountListDialogItemNoncurrentAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; when attachToParent is true it must be non-null,
    // since addView is called on it next.
    View root = inflater.inflate(R.layout.phoenix_account_list_dialog_item_noncurrent_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountListDialogItemNoncurrentAccountBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error names it.
    int id;
    missingId: {
      // Lookups go from accountAlert to accountUsername through findViewById over the root and its
      // descendants, and this order decides which id the error reports.
      id = R.id.account_alert;
      AppCompatImageView accountAlert = rootView.findViewById(id);
      if (accountAlert == null) {
        break missingId;
      }

      id = R.id.account_coordinator;
      CoordinatorLayout accountCoordinator = rootView.findViewById(id);
      if (accountCoordinator == null) {
        break missingId;
      }

      id = R.id.account_display_name;
      SingleLineTextView accountDisplayName = rootView.findViewById(id);
      if (accountDisplayName == null) {
        break missingId;
      }

      id = R.id.account_info;
      SingleLineTextView accountInfo = rootView.findViewById(id);
      if (accountInfo == null) {
        break missingId;
      }

      id = R.id.account_key;
      AppCompatImageView accountKey = rootView.findViewById(id);
      if (accountKey == null) {
        break missingId;
      }

      id = R.id.account_names;
      LinearLayout accountNames = rootView.findViewById(id);
      if (accountNames == null) {
        break missingId;
      }

      id = R.id.account_profile_image;
      ImageView accountProfileImage = rootView.findViewById(id);
      if (accountProfileImage == null) {
        break missingId;
      }

      // Last required lookup; passing it means all eight fields are non-null for the constructor.
      id = R.id.account_username;
      SingleLineTextView accountUsername = rootView.findViewById(id);
      if (accountUsername == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws ClassCastException for any other root
      // type.
      return new PhoenixAccountListDialogItemNoncurrentAccountBinding((RelativeLayout) rootView,
          accountAlert, accountCoordinator, accountDisplayName, accountInfo, accountKey,
          accountNames, accountProfileImage, accountUsername);
    }
    // id still holds the id of the lookup that broke out. For example, if accountInfo and
    // accountKey are both absent, the message names account_info, because the key is never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
