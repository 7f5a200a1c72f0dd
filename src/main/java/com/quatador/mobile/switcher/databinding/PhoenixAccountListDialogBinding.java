/*
 * Binds the account list dialog layout: a LinearLayout root holding a logo, a title, a title hint
 * and the account RecyclerView. inflate creates the tree and defers to bind, which looks up the
 * four views in a fixed order. bind throws on the first one absent, so a binding is returned only
 * when every field is non-null.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixAccountListDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RecyclerView phnxAccountInsetRecycler;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleHint;

  public PhoenixAccountListDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView logo,
      @NonNull RecyclerView phnxAccountInsetRecycler, @NonNull TextView title,
      @NonNull TextView titleHint) {
    this.rootView = rootView;
    this.logo = logo;
    this.phnxAccountInsetRecycler = phnxAccountInsetRecycler;
    this.title = title;
    this.titleHint = titleHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call so the parent only supplies layout params; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.phoenix_account_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountListDialogBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error names it.
    int id;
    missingId: {
      // Lookups run logo, recycler, title, title hint, and that order decides which id the error
      // reports when several views are missing.
      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.phnx_account_inset_recycler;
      RecyclerView phnxAccountInsetRecycler = rootView.findViewById(id);
      if (phnxAccountInsetRecycler == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_hint;
      TextView titleHint = rootView.findViewById(id);
      if (titleHint == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new PhoenixAccountListDialogBinding((LinearLayout) rootView, logo,
          phnxAccountInsetRecycler, title, titleHint);
    }
    // Example: with title and titleHint both absent, id still holds R.id.title, because the break
    // comes before titleHint's id is assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
