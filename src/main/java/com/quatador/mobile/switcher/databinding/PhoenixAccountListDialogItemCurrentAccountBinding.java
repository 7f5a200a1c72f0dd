/*
 * Binds the current-account item layout: a RelativeLayout root with alert and key icons, a
 * coordinator, a name block, a profile image, three SingleLineTextView lines and an active-account
 * tick. inflate builds the item and hands it to bind, which looks up nine views by id in a fixed
 * order. bind throws on the first missing view instead of returning a binding. It requires the
 * same views as the noncurrent item binding plus the tick.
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

public final class PhoenixAccountListDialogItemCurrentAccountBinding implements ViewBinding {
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

  /**
   * The one view this binding requires that the noncurrent item binding never looks up.
   */
  @NonNull
  public final AppCompatImageView activeAccountTick;

  public PhoenixAccountListDialogItemCurrentAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView accountAlert,
      @NonNull CoordinatorLayout accountCoordinator,
      @NonNull SingleLineTextView accountDisplayName, @NonNull SingleLineTextView accountInfo,
      @NonNull AppCompatImageView accountKey, @NonNull LinearLayout accountNames,
      @NonNull ImageView accountProfileImage, @NonNull SingleLineTextView accountUsername,
      @NonNull AppCompatImageView activeAccountTick) {
    this.rootView = rootView;
    this.accountAlert = accountAlert;
    this.accountCoordinator = accountCoordinator;
    this.accountDisplayName = accountDisplayName;
    this.accountInfo = accountInfo;
    this.accountKey = accountKey;
    this.accountNames = accountNames;
    this.accountProfileImage = accountProfileImage;
    this.accountUsername = accountUsername;
    this.activeAccountTick = activeAccountTick;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountListDialogItemCurrentAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountListDialogItemCurrentAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params; attachToParent true with
    // a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.phoenix_account_list_dialog_item_current_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountListDialogItemCurrentAccountBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error names it.
    int id;
    missingId: {
      // Each lookup uses findViewById over the root and its descendants, in order from
      // accountAlert to activeAccountTick, and that order decides which id the error names.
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

      id = R.id.account_username;
      SingleLineTextView accountUsername = rootView.findViewById(id);
      if (accountUsername == null) {
        break missingId;
      }

      // Checked last, so a layout missing only the tick passes all eight earlier lookups and then
      // fails here, naming the tick's id.
      id = R.id.active_account_tick;
      AppCompatImageView activeAccountTick = rootView.findViewById(id);
      if (activeAccountTick == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws ClassCastException for any other root
      // type.
      return new PhoenixAccountListDialogItemCurrentAccountBinding((RelativeLayout) rootView,
          accountAlert, accountCoordinator, accountDisplayName, accountInfo, accountKey,
          accountNames, accountProfileImage, accountUsername, activeAccountTick);
    }
    // id holds the last id assigned before the break, which is the first view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
