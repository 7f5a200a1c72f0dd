/*
 * Wraps the manage-accounts screen layout, whose root is a LinearLayout, and keeps direct
 * references to its list, toolbar and title views. Both inflate methods end in bind, and callers
 * with an already inflated root can call bind directly. bind looks each child up once by id and
 * stops at the first one it cannot find, throwing with that view's resource name.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

public final class ActivityManageAccountsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView phoenixManageAccountsList;

  @NonNull
  public final Toolbar phoenixToolbar;

  @NonNull
  public final TextView title;

  /**
   * Stores the views as given without checking them; only bind verifies that each one exists.
   */
  public ActivityManageAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView phoenixManageAccountsList, @NonNull Toolbar phoenixToolbar,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.phoenixManageAccountsList = phoenixManageAccountsList;
    this.phoenixToolbar = phoenixToolbar;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_manage_accounts, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageAccountsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in this order, so when several views are absent the error names the first
    // missing one: list, then toolbar, then title.
    missingId: {
      id = R.id.phoenix_manage_accounts_list;
      RecyclerView phoenixManageAccountsList = rootView.findViewById(id);
      if (phoenixManageAccountsList == null) {
        break missingId;
      }

      id = R.id.phoenix_toolbar;
      Toolbar phoenixToolbar = rootView.findViewById(id);
      if (phoenixToolbar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException even after
      // all three lookups succeed.
      return new ActivityManageAccountsBinding((LinearLayout) rootView, phoenixManageAccountsList,
          phoenixToolbar, title);
    }
    // For a missing title, getResourceName gives a name of the form package:id/title, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
