/*
 * Binds the manage-account item layout, which exposes no child views, only its LinearLayout root;
 * inflate creates it, and bind null-checks and casts it.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixAccountListDialogItemManageAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public PhoenixAccountListDialogItemManageAccountBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountListDialogItemManageAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountListDialogItemManageAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; adding happens below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.phoenix_account_list_dialog_item_manage_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountListDialogItemManageAccountBinding bind(@NonNull View rootView) {
    // Without this check a null root would be cast and stored silently, so the failure is raised
    // here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the item's root is not a LinearLayout.
    return new PhoenixAccountListDialogItemManageAccountBinding((LinearLayout) rootView);
  }
}
