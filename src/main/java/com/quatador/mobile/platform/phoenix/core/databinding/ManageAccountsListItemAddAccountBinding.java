/*
 * Wraps the add-account row of the manage-accounts list: a LinearLayout root holding one TextView.
 * Both inflate methods end in bind, which looks that text view up by id and throws with its
 * resource name if it is absent. A returned binding therefore always has a non-null text view.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

public final class ManageAccountsListItemAddAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView phoenixTvManageAccountsAdd;

  public ManageAccountsListItemAddAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView phoenixTvManageAccountsAdd) {
    this.rootView = rootView;
    this.phoenixTvManageAccountsAdd = phoenixTvManageAccountsAdd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageAccountsListItemAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageAccountsListItemAddAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manage_accounts_list_item_add_account, parent, false);
    // If attachToParent is true with a null parent, this call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageAccountsListItemAddAccountBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // With only one lookup, any failure here reports phoenix_tv_manage_accounts_add.
      id = R.id.phoenix_tv_manage_accounts_add;
      TextView phoenixTvManageAccountsAdd = rootView.findViewById(id);
      if (phoenixTvManageAccountsAdd == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the lookup has
      // succeeded.
      return new ManageAccountsListItemAddAccountBinding((LinearLayout) rootView,
          phoenixTvManageAccountsAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
