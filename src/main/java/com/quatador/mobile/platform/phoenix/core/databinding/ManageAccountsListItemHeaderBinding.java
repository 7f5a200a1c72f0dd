/*
 * Wraps the header row of the manage-accounts list: a RelativeLayout root and one header TextView.
 * bind exposes the root twice, as rootView and as accountInfoGroup. It then looks up the header
 * text by id and throws with its resource name if that view is missing.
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

public final class ManageAccountsListItemHeaderBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The same object as rootView: bind assigns the root itself here rather than searching for a
   * child.
   */
  @NonNull
  public final RelativeLayout accountInfoGroup;

  @NonNull
  public final TextView accountManageAccountsHeader;

  public ManageAccountsListItemHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountInfoGroup,
      @NonNull TextView accountManageAccountsHeader) {
    this.rootView = rootView;
    this.accountInfoGroup = accountInfoGroup;
    this.accountManageAccountsHeader = accountManageAccountsHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageAccountsListItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageAccountsListItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manage_accounts_list_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageAccountsListItemHeaderBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // This cast runs first, so a root of the wrong type throws ClassCastException before any
      // lookup. No break comes before the id assignment below, which keeps id definitely assigned
      // where the message reads it.
      RelativeLayout accountInfoGroup = (RelativeLayout) rootView;

      id = R.id.account_manage_accounts_header;
      TextView accountManageAccountsHeader = rootView.findViewById(id);
      if (accountManageAccountsHeader == null) {
        break missingId;
      }

      return new ManageAccountsListItemHeaderBinding((RelativeLayout) rootView, accountInfoGroup,
          accountManageAccountsHeader);
    }
    // Only one id can reach this point, so the message always ends in the name of
    // account_manage_accounts_header, in the form package:id/account_manage_accounts_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
