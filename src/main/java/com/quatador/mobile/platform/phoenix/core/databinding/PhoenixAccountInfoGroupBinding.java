/*
 * Wraps an account-info group block: a RelativeLayout root, a header TextView and a bottom divider
 * view. bind also exposes the root as accountInfoGroup. It then looks up the divider and the
 * header in that order, and throws with the resource name of the first one it cannot find.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

public final class PhoenixAccountInfoGroupBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout accountInfoGroup;

  /**
   * Plain View, so the divider id may belong to a view of any type.
   */
  @NonNull
  public final View groupBottomDivider;

  @NonNull
  public final TextView phoenixAccountInfoHeader;

  public PhoenixAccountInfoGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountInfoGroup, @NonNull View groupBottomDivider,
      @NonNull TextView phoenixAccountInfoHeader) {
    this.rootView = rootView;
    this.accountInfoGroup = accountInfoGroup;
    this.groupBottomDivider = groupBottomDivider;
    this.phoenixAccountInfoHeader = phoenixAccountInfoHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountInfoGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountInfoGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phoenix_account_info_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountInfoGroupBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // This cast runs before either lookup, so a root of the wrong type throws ClassCastException
      // without any id being checked.
      RelativeLayout accountInfoGroup = (RelativeLayout) rootView;

      // If both children are absent, the divider lookup fails first, so the message names
      // group_bottom_divider, not phoenix_account_info_header.
      id = R.id.group_bottom_divider;
      View groupBottomDivider = rootView.findViewById(id);
      if (groupBottomDivider == null) {
        break missingId;
      }

      id = R.id.phoenix_account_info_header;
      TextView phoenixAccountInfoHeader = rootView.findViewById(id);
      if (phoenixAccountInfoHeader == null) {
        break missingId;
      }

      // rootView and accountInfoGroup receive the same reference.
      return new PhoenixAccountInfoGroupBinding((RelativeLayout) rootView, accountInfoGroup,
          groupBottomDivider, phoenixAccountInfoHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
