/*
 * Binds one add-account item layout: a LinearLayout root with a single ImageView. inflate creates
 * the item and calls bind, which finds the image by id and throws, naming that resource, when it
 * is absent.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixAccountListDialogItemAddAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView phoenixAddAccount;

  public PhoenixAccountListDialogItemAddAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView phoenixAddAccount) {
    this.rootView = rootView;
    this.phoenixAddAccount = phoenixAddAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountListDialogItemAddAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountListDialogItemAddAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is done below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.phoenix_account_list_dialog_item_add_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountListDialogItemAddAccountBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so the code after it can still read the failed id
    // once the break leaves the block.
    int id;
    missingId: {
      id = R.id.phoenix_add_account;
      ImageView phoenixAddAccount = rootView.findViewById(id);
      if (phoenixAddAccount == null) {
        break missingId;
      }

      // Throws ClassCastException if the item's root is not a LinearLayout.
      return new PhoenixAccountListDialogItemAddAccountBinding((LinearLayout) rootView,
          phoenixAddAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
