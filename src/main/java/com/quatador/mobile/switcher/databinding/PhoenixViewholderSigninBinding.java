/*
 * Binds the four views of the sign-in row layout (a default image, the sign-in text, the
 * sign-in/sign-up container and a bottom divider) to final fields. inflate builds the view tree,
 * and bind resolves each child by ID, throwing with the name of the first one absent.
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

public final class PhoenixViewholderSigninBinding implements ViewBinding {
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

  public PhoenixViewholderSigninBinding(@NonNull RelativeLayout rootView,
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
  public static PhoenixViewholderSigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoenixViewholderSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here and handled later with addView, so a true flag with a
    // null parent throws.
    View root = inflater.inflate(R.layout.phoenix_viewholder_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoenixViewholderSigninBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order and each sets id first, so breaking out of this block leaves id on
    // the first missing view.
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
      RelativeLayout accountSignInSignUp = rootView.findViewById(id);
      if (accountSignInSignUp == null) {
        break missingId;
      }

      id = R.id.yahoo_account_divider_bottom;
      View yahooAccountDividerBottom = rootView.findViewById(id);
      if (yahooAccountDividerBottom == null) {
        break missingId;
      }

      // Succeeds only if the root is a RelativeLayout; otherwise the cast throws
      // ClassCastException.
      return new PhoenixViewholderSigninBinding((RelativeLayout) rootView, accountDefaultImage,
          accountSignIn, accountSignInSignUp, yahooAccountDividerBottom);
    }
    // Reached only through a break; the resource name of the missing ID goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
