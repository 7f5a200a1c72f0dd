/*
 * Binds the sidebar action-item row layout to typed fields, so callers reach its divider, icon and
 * label without repeated lookups. Either inflate overload builds the layout and hands its root to
 * bind. bind looks up each required child by ID and stops at the first one absent, naming it in
 * the exception. bind can also be called alone to wrap a view inflated elsewhere. getRoot exposes
 * the RelativeLayout under which the other three views were found.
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

public final class PhoenixSidebarViewholderActionItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final View yahooAccountDividerBottom;

  @NonNull
  public final AppCompatImageView yahooAccountImgIcon;

  @NonNull
  public final TextView yahooAccountTxtMenuItem;

  public PhoenixSidebarViewholderActionItemBinding(@NonNull RelativeLayout rootView,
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
  public static PhoenixSidebarViewholderActionItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container to build layout params from, so the root gets
    // none until something attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixSidebarViewholderActionItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is always left to the addView below,
    // so a true attachToParent with a null parent fails there rather than in the inflater.
    View root = inflater.inflate(R.layout.phoenix_sidebar_viewholder_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixSidebarViewholderActionItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path. id is reassigned just
    // before each lookup, so on a break it still holds the ID that came back null; for example, if
    // the icon is absent, the message names the icon's ID, not the divider's.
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

      // Reached only when all three lookups succeed; the cast means a root of any type other than
      // RelativeLayout throws ClassCastException even with every child present.
      return new PhoenixSidebarViewholderActionItemBinding((RelativeLayout) rootView,
          yahooAccountDividerBottom, yahooAccountImgIcon, yahooAccountTxtMenuItem);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
