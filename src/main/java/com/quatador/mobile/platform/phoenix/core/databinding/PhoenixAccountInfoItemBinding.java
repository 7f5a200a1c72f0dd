/*
 * Wraps one account-info row: a LinearLayout root with a title, a subtitle (both
 * SingleLineTextView) and a bottom divider. Both inflate methods end in bind, which finds the
 * subtitle, title and divider by id in that order. It either returns a binding whose three views
 * are all non-null or throws naming the first missing id.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;
import com.quatador.mobile.platform.phoenix.core.SingleLineTextView;

public final class PhoenixAccountInfoItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SingleLineTextView accountInfoItemSubtitle;

  @NonNull
  public final SingleLineTextView accountInfoItemTitle;

  @NonNull
  public final View itemBottomDivider;

  /**
   * Title and subtitle share a type, so swapping those two arguments compiles and binds each field
   * to the other view; bind passes the subtitle first.
   */
  public PhoenixAccountInfoItemBinding(@NonNull LinearLayout rootView,
      @NonNull SingleLineTextView accountInfoItemSubtitle,
      @NonNull SingleLineTextView accountInfoItemTitle, @NonNull View itemBottomDivider) {
    this.rootView = rootView;
    this.accountInfoItemSubtitle = accountInfoItemSubtitle;
    this.accountInfoItemTitle = accountInfoItemTitle;
    this.itemBottomDivider = itemBottomDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phoenix_account_info_item, parent, false);
    // If attachToParent is true with a null parent, this call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountInfoItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.account_info_item_subtitle;
      // A view with this id that is not a SingleLineTextView makes the assignment throw
      // ClassCastException rather than the missing-view exception.
      SingleLineTextView accountInfoItemSubtitle = rootView.findViewById(id);
      if (accountInfoItemSubtitle == null) {
        break missingId;
      }

      id = R.id.account_info_item_title;
      SingleLineTextView accountInfoItemTitle = rootView.findViewById(id);
      if (accountInfoItemTitle == null) {
        break missingId;
      }

      id = R.id.item_bottom_divider;
      View itemBottomDivider = rootView.findViewById(id);
      if (itemBottomDivider == null) {
        break missingId;
      }

      return new PhoenixAccountInfoItemBinding((LinearLayout) rootView, accountInfoItemSubtitle,
          accountInfoItemTitle, itemBottomDivider);
    }
    // If the subtitle and title are found but the divider is not, id holds
    // R.id.item_bottom_divider. The message then ends in package:id/item_bottom_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
