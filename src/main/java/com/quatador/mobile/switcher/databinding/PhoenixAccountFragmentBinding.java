/*
 * Binds the account fragment layout, exposing its LinearLayout root twice, as rootView and as
 * fragmentContainer, alongside the inset RecyclerView. inflate builds the view tree and passes it
 * to bind, which looks up the recycler by id. If the recycler is absent, bind throws and names its
 * resource instead of returning a binding.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixAccountFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final RecyclerView phnxAccountInsetRecycler;

  public PhoenixAccountFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentContainer,
      @NonNull RecyclerView phnxAccountInsetRecycler) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.phnxAccountInsetRecycler = phnxAccountInsetRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixAccountFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixAccountFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens separately below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.phoenix_account_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixAccountFragmentBinding bind(@NonNull View rootView) {
    // The root itself serves as the fragment container.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException even
      // before the recycler is checked.
      LinearLayout fragmentContainer = (LinearLayout) rootView;
      id = R.id.phnx_account_inset_recycler;
      // View.findViewById searches the root and all its descendants, not just direct children.
      RecyclerView phnxAccountInsetRecycler = rootView.findViewById(id);
      if (phnxAccountInsetRecycler == null) {
        break missingId;
      }

      return new PhoenixAccountFragmentBinding((LinearLayout) rootView, fragmentContainer,
          phnxAccountInsetRecycler);
    }
    // With a single required lookup, the id named in this message can only be the recycler's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
