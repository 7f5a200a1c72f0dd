/*
 * Wraps the sign-in-options row of the manage-accounts list: a RelativeLayout root and one
 * TextView. bind hands the root back twice, as rootView and accountInfoGroup. It then requires a
 * single child found by id and throws with that id's resource name when the child is absent.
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

public final class ManageAccountsListItemSignInOptionsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Refers to the root itself, not a separate child.
   */
  @NonNull
  public final RelativeLayout accountInfoGroup;

  @NonNull
  public final TextView accountManageAccountsSignInOptions;

  public ManageAccountsListItemSignInOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountInfoGroup,
      @NonNull TextView accountManageAccountsSignInOptions) {
    this.rootView = rootView;
    this.accountInfoGroup = accountInfoGroup;
    this.accountManageAccountsSignInOptions = accountManageAccountsSignInOptions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageAccountsListItemSignInOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageAccountsListItemSignInOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with false lets the inflater build layout parameters for parent
    // without attaching the row. Attaching, if requested, happens through the addView call below.
    View root = inflater.inflate(R.layout.manage_accounts_list_item_sign_in_options, parent, false);
    if (attachToParent) {
      // If attachToParent is true with a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageAccountsListItemSignInOptionsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // Casting before any lookup means a root that is not a RelativeLayout throws
      // ClassCastException without the missing-view check running.
      RelativeLayout accountInfoGroup = (RelativeLayout) rootView;

      id = R.id.account_manage_accounts_sign_in_options;
      TextView accountManageAccountsSignInOptions = rootView.findViewById(id);
      if (accountManageAccountsSignInOptions == null) {
        break missingId;
      }

      return new ManageAccountsListItemSignInOptionsBinding((RelativeLayout) rootView,
          accountInfoGroup, accountManageAccountsSignInOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
