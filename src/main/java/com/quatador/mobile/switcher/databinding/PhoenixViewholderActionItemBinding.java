/*
 * Binds the action-item row layout to typed fields for a divider, an icon and a label, under a
 * RelativeLayout root. It has the same three views and the same lookup order as the sidebar
 * action-item binding, but it inflates a different layout resource. inflate builds the layout and
 * hands its root to bind. bind finds each child by ID and throws naming the first one missing.
 * bind can also wrap a view that was inflated elsewhere.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixViewholderActionItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final View yahooAccountDividerBottom;

  @NonNull
  public final AppCompatImageView yahooAccountImgIcon;

  @NonNull
  public final TextView yahooAccountTxtMenuItem;

  /**
   * Keeps the references exactly as passed; no lookups or null checks happen here, only in bind.
   */
  public PhoenixViewholderActionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull View yahooAccountDividerBottom, @NonNull AppCompatImageView yahooAccountImgIcon,
      @NonNull TextView yahooAccountTxtMenuItem) {
    this.rootView = rootView;
    this.yahooAccountDividerBottom = yahooAccountDividerBottom;
    this.yahooAccountImgIcon = yahooAccountImgIcon;
    this.yahooAccountTxtMenuItem = yahooAccountTxtMenuItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixViewholderActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no container layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixViewholderActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true, the addView below
    // performs the attach, and a null parent then fails.
    View root = inflater.inflate(R.layout.phoenix_viewholder_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixViewholderActionItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before looking up the view, so a break leaves id holding the ID that
    // returned null; if the label is missing, the divider and icon have passed and the message
    // names the label's ID.
    missingId: {
      id = R.id.yahoo_account_divider_bottom;
      View yahooAccountDividerBottom = rootView.findViewById(id);
      if (yahooAccountDividerBottom == null) {
        break missingId;
      }

      id = R.id.yahoo_account_img_icon;
      AppCompatImageView yahooAccountImgIcon = rootView.findViewById(id);
      if (yahooAccountImgIcon == null) {
        break missingId;
      }

      id = R.id.yahoo_account_txt_menu_item;
      TextView yahooAccountTxtMenuItem = rootView.findViewById(id);
      if (yahooAccountTxtMenuItem == null) {
        break missingId;
      }

      // Runs only after all three lookups return views; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new PhoenixViewholderActionItemBinding((RelativeLayout) rootView,
          yahooAccountDividerBottom, yahooAccountImgIcon, yahooAccountTxtMenuItem);
    }
    // The numeric ID left from the failed lookup is resolved to its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
