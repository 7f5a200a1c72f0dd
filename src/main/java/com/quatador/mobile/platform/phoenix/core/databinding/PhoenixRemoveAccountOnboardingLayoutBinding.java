package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * A view binding is useful for writing code that interacts with views in a type-safe and null-safe way.
 */
public final class PhoenixRemoveAccountOnboardingLayoutBinding implements ViewBinding {
  /**
   * The root view of the inflated layout. This view will also be the {@link #getRoot()} instance
   * returned by this {@link ViewBinding}.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView removeAccountOnboardingAnimationRow;

  @NonNull
  public final AppCompatImageView removeAccountOnboardingBackgroundImage;

  @NonNull
  public final TextView removeAccountOnboardingDescription;

  @NonNull
  public final TextView removeAccountOnboardingTitle;

  /**
   * The constructor checks nothing itself. Callers other than bind must pass views that match this
   * layout.
   */
  public PhoenixRemoveAccountOnboardingLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView removeAccountOnboardingAnimationRow,
      @NonNull AppCompatImageView removeAccountOnboardingBackgroundImage,
      @NonNull TextView removeAccountOnboardingDescription,
      @NonNull TextView removeAccountOnboardingTitle) {
    this.rootView = rootView;
    this.removeAccountOnboardingAnimationRow = removeAccountOnboardingAnimationRow;
    this.removeAccountOnboardingBackgroundImage = removeAccountOnboardingBackgroundImage;
    this.removeAccountOnboardingDescription = removeAccountOnboardingDescription;
    this.removeAccountOnboardingTitle = removeAccountOnboardingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PhoenixRemoveAccountOnboardingLayoutBinding} from the provided {@code layoutInflater}.
   */
  @NonNull
  public static PhoenixRemoveAccountOnboardingLayoutBinding inflate(
      @NonNull LayoutInflater layoutInflater) {
    // Passes no parent, so the root is neither attached nor given layout params by a container.
    return inflate(layoutInflater, null, false);
  }

  /**
   * Inflates {@link PhoenixRemoveAccountOnboardingLayoutBinding} from the provided {@code layoutInflater}. If
   * {@code attachToParent} is {@code true}, the inflated layout will be attached to {@code parent}
   * as a child.
   */
  @NonNull
  public static PhoenixRemoveAccountOnboardingLayoutBinding inflate(
      @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root, not parent. The parent
    // only supplies layout params.
    View root = layoutInflater.inflate(R.layout.phoenix_remove_account_onboarding_layout, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to a new instance of {@link PhoenixRemoveAccountOnboardingLayoutBinding}.
   *
   * @throws NullPointerException if any required view is not found.
   */
  @NonNull
  public static PhoenixRemoveAccountOnboardingLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the first missing view.
    int id;
    missingId: {
      // Four views are required. The first one absent ends the lookups and is the only one
      // reported, even if later ones are missing too.
      id = R.id.removeAccountOnboardingAnimationRow;
      AppCompatImageView removeAccountOnboardingAnimationRow = rootView.findViewById(id);
      if (removeAccountOnboardingAnimationRow == null) {
        break missingId;
      }

      id = R.id.removeAccountOnboardingBackgroundImage;
      AppCompatImageView removeAccountOnboardingBackgroundImage = rootView.findViewById(id);
      if (removeAccountOnboardingBackgroundImage == null) {
        break missingId;
      }

      id = R.id.removeAccountOnboardingDescription;
      TextView removeAccountOnboardingDescription = rootView.findViewById(id);
      if (removeAccountOnboardingDescription == null) {
        break missingId;
      }

      id = R.id.removeAccountOnboardingTitle;
      TextView removeAccountOnboardingTitle = rootView.findViewById(id);
      if (removeAccountOnboardingTitle == null) {
        break missingId;
      }

      // rootView must be the layout's RelativeLayout root; another type fails this cast.
      return new PhoenixRemoveAccountOnboardingLayoutBinding((RelativeLayout) rootView,
          removeAccountOnboardingAnimationRow, removeAccountOnboardingBackgroundImage,
          removeAccountOnboardingDescription, removeAccountOnboardingTitle);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
