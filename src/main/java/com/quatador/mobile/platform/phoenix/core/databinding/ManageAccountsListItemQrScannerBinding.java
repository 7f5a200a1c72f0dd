/*
 * Wraps the QR-scanner row of the manage-accounts list: a LinearLayout root with one TextView. Its
 * structure matches the add-account row binding, including the text view id
 * phoenix_tv_manage_accounts_add. The two bindings differ only in the layout resource they inflate
 * and the class they return.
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

public final class ManageAccountsListItemQrScannerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView phoenixTvManageAccountsAdd;

  public ManageAccountsListItemQrScannerBinding(@NonNull LinearLayout rootView,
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
  public static ManageAccountsListItemQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageAccountsListItemQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This is the only step that selects the QR-scanner layout. bind itself would accept any
    // LinearLayout root containing a view with this id, including an add-account row.
    View root = inflater.inflate(R.layout.manage_accounts_list_item_qr_scanner, parent, false);
    if (attachToParent) {
      // If attachToParent is true with a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageAccountsListItemQrScannerBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.phoenix_tv_manage_accounts_add;
      TextView phoenixTvManageAccountsAdd = rootView.findViewById(id);
      if (phoenixTvManageAccountsAdd == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the text view was
      // found.
      return new ManageAccountsListItemQrScannerBinding((LinearLayout) rootView,
          phoenixTvManageAccountsAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
