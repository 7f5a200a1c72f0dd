/*
 * Binds the switcher screen layout to typed fields for its RecyclerView, Toolbar and title text,
 * under a LinearLayout root. inflate creates the layout and passes the root to bind. bind verifies
 * the three children in order, throwing with the name of the first one absent. getRoot returns
 * that LinearLayout, the view a caller would set as its content.
 */
package com.quatador.mobile.switcher.databinding;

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

import com.quatador.mobile.switcher.R;

public final class PhoenixSwitcherActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView phoenixAccountSwitcherRecycler;

  @NonNull
  public final Toolbar phoenixToolbar;

  @NonNull
  public final TextView title;

  public PhoenixSwitcherActivityBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView phoenixAccountSwitcherRecycler, @NonNull Toolbar phoenixToolbar,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.phoenixAccountSwitcherRecycler = phoenixAccountSwitcherRecycler;
    this.phoenixToolbar = phoenixToolbar;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixSwitcherActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixSwitcherActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; when attachToParent is true, the addView below
    // does it and needs a non-null parent.
    View root = inflater.inflate(R.layout.phoenix_switcher_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixSwitcherActivityBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if the toolbar were absent the break leaves id holding
    // phoenix_toolbar and the title lookup is skipped.
    missingId: {
      id = R.id.phoenix_account_switcher_recycler;
      RecyclerView phoenixAccountSwitcherRecycler = rootView.findViewById(id);
      if (phoenixAccountSwitcherRecycler == null) {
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

      // The root is cast to LinearLayout, so binding a view with a different root type throws
      // ClassCastException even when all three children exist.
      return new PhoenixSwitcherActivityBinding((LinearLayout) rootView,
          phoenixAccountSwitcherRecycler, phoenixToolbar, title);
    }
    // Turns the ID left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
