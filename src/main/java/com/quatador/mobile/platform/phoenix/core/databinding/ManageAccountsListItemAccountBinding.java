/*
 * Wraps one account row of the manage-accounts list: a RelativeLayout root with eleven child
 * views. These are the alert icon, coordinator, name and info texts, profile image, remove action,
 * state switch, current-account tick and divider. Inflating always goes through bind, which
 * resolves each child once by id so callers hold the references instead of searching the row
 * again. A missing child aborts the bind with the resource name of the first id not found.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;
import com.quatador.mobile.platform.phoenix.core.SingleLineTextView;

public final class ManageAccountsListItemAccountBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView accountAlert;

  /**
   * Declared as a CoordinatorLayout, so the view under account_coordinator must be of that type.
   * Any other type fails with ClassCastException in bind, not with the missing-view error.
   */
  @NonNull
  public final CoordinatorLayout accountCoordinator;

  @NonNull
  public final SingleLineTextView accountDisplayName;

  @NonNull
  public final SingleLineTextView accountInfo;

  @NonNull
  public final LinearLayout accountNames;

  @NonNull
  public final ImageView accountProfileImage;

  @NonNull
  public final TextView accountRemove;

  @NonNull
  public final SwitchCompat accountStateToggle;

  @NonNull
  public final SingleLineTextView accountUsername;

  @NonNull
  public final AppCompatImageView currentAccountTick;

  /**
   * Typed as plain View, so a view of any type with this id is accepted.
   */
  @NonNull
  public final View itemDivider;

  /**
   * Takes all twelve views in field order and stores them unchecked. Argument order matters
   * because several parameters share a type: swapping the two ImageViews, or any of the three
   * SingleLineTextViews, would still compile.
   */
  public ManageAccountsListItemAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView accountAlert, @NonNull CoordinatorLayout accountCoordinator,
      @NonNull SingleLineTextView accountDisplayName, @NonNull SingleLineTextView accountInfo,
      @NonNull LinearLayout accountNames, @NonNull ImageView accountProfileImage,
      @NonNull TextView accountRemove, @NonNull SwitchCompat accountStateToggle,
      @NonNull SingleLineTextView accountUsername, @NonNull AppCompatImageView currentAccountTick,
      @NonNull View itemDivider) {
    this.rootView = rootView;
    this.accountAlert = accountAlert;
    this.accountCoordinator = accountCoordinator;
    this.accountDisplayName = accountDisplayName;
    this.accountInfo = accountInfo;
    this.accountNames = accountNames;
    this.accountProfileImage = accountProfileImage;
    this.accountRemove = accountRemove;
    this.accountStateToggle = accountStateToggle;
    this.accountUsername = accountUsername;
    this.currentAccountTick = currentAccountTick;
    this.itemDivider = itemDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageAccountsListItemAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageAccountsListItemAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can build layout parameters. Attaching is
    // left to the step below, so only attachToParent decides it.
    View root = inflater.inflate(R.layout.manage_accounts_list_item_account, parent, false);
    if (attachToParent) {
      // If attachToParent is true with a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageAccountsListItemAccountBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Children are looked up in alphabetical field order, from account_alert to item_divider. The
    // first id that findViewById cannot resolve is the one reported.
    missingId: {
      id = R.id.account_alert;
      // findViewById searches the root and all its descendants, so a view nested at any depth is
      // found. If an id is duplicated, the first match in traversal order wins.
      ImageView accountAlert = rootView.findViewById(id);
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

      id = R.id.account_remove;
      TextView accountRemove = rootView.findViewById(id);
      if (accountRemove == null) {
        break missingId;
      }

      id = R.id.account_state_toggle;
      SwitchCompat accountStateToggle = rootView.findViewById(id);
      if (accountStateToggle == null) {
        break missingId;
      }

      id = R.id.account_username;
      SingleLineTextView accountUsername = rootView.findViewById(id);
      if (accountUsername == null) {
        break missingId;
      }

      id = R.id.current_account_tick;
      // Must be an AppCompatImageView or a subclass; a plain ImageView with this id fails the
      // implicit cast.
      AppCompatImageView currentAccountTick = rootView.findViewById(id);
      if (currentAccountTick == null) {
        break missingId;
      }

      id = R.id.item_divider;
      View itemDivider = rootView.findViewById(id);
      if (itemDivider == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException even after all
      // eleven lookups succeed.
      return new ManageAccountsListItemAccountBinding((RelativeLayout) rootView, accountAlert,
          accountCoordinator, accountDisplayName, accountInfo, accountNames, accountProfileImage,
          accountRemove, accountStateToggle, accountUsername, currentAccountTick, itemDivider);
    }
    // If account_state_toggle is absent after the first seven lookups succeed, id still holds
    // R.id.account_state_toggle. The message then ends in its name,
    // package:id/account_state_toggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
