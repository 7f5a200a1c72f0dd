/*
 * Binds the sign-in sidebar row to typed fields for its default image, sign-in label, the
 * RelativeLayout grouping sign-in and sign-up, and a bottom divider. inflate creates the layout
 * and passes its root to bind. bind checks the four children in a fixed order and throws naming
 * the first missing one. bind can also wrap an existing view, such as a recycled row.
 */
package com.quatador.mobile.switcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.switcher.R;

public final class PhoenixSidebarViewholderSigninBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView accountDefaultImage;

  @NonNull
  public final TextView accountSignIn;

  @NonNull
  public final RelativeLayout accountSignInSignUp;

  @NonNull
  public final View yahooAccountDividerBottom;

  /**
   * Stores the views without lookups or checks; bind supplies references already confirmed to be
   * non-null.
   */
  public PhoenixSidebarViewholderSigninBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView accountDefaultImage, @NonNull TextView accountSignIn,
      @NonNull RelativeLayout accountSignInSignUp, @NonNull View yahooAccountDividerBottom) {
    this.rootView = rootView;
    this.accountDefaultImage = accountDefaultImage;
    this.accountSignIn = accountSignIn;
    this.accountSignInSignUp = accountSignInSignUp;
    this.yahooAccountDividerBottom = yahooAccountDividerBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoenixSidebarViewholderSigninBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixSidebarViewholderSigninBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to shape layout params; the inflater never attaches here, so
    // attachment happens through addView and requires a parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.phoenix_sidebar_viewholder_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixSidebarViewholderSigninBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup updates id before it runs, so the shared error path after the block reports
    // whichever ID was just not found; if the sign-in label is missing, the image lookup has
    // passed and the message names account_sign_in.
    missingId: {
      id = R.id.account_default_image;
      ImageView accountDefaultImage = rootView.findViewById(id);
      if (accountDefaultImage == null) {
        break missingId;
      }

      id = R.id.account_sign_in;
      TextView accountSignIn = rootView.findViewById(id);
      if (accountSignIn == null) {
        break missingId;
      }

      id = R.id.account_sign_in_sign_up;
      // This child must be a RelativeLayout; a different view type under this ID fails the
      // assignment with ClassCastException instead of returning null.
      RelativeLayout accountSignInSignUp = rootView.findViewById(id);
      if (accountSignInSignUp == null) {
        break missingId;
      }

      id = R.id.yahoo_account_divider_bottom;
      View yahooAccountDividerBottom = rootView.findViewById(id);
      if (yahooAccountDividerBottom == null) {
        break missingId;
      }

      // Only reached once all four children are non-null; casting the root means any root type
      // other than RelativeLayout throws here.
      return new PhoenixSidebarViewholderSigninBinding((RelativeLayout) rootView,
          accountDefaultImage, accountSignIn, accountSignInSignUp, yahooAccountDividerBottom);
    }
    // Converts the failed ID to its resource name so the exception says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
