package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * A view binding is useful for writing code that interacts with views in a type-safe and null-safe way.
 */
public final class PhoenixManageAccountsOnboardingLayoutBinding implements ViewBinding {
  /**
   * The root view of the inflated layout. This view will also be the {@link #getRoot()} instance
   * returned by this {@link ViewBinding}.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final AppCompatImageView closeAction;

  @NonNull
  public final ImageView pageOneIndicator;

  @NonNull
  public final ImageView pageTwoIndicator;

  @NonNull
  public final ViewPager viewpager;

  public PhoenixManageAccountsOnboardingLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button button, @NonNull AppCompatImageView closeAction,
      @NonNull ImageView pageOneIndicator, @NonNull ImageView pageTwoIndicator,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.button = button;
    this.closeAction = closeAction;
    this.pageOneIndicator = pageOneIndicator;
    this.pageTwoIndicator = pageTwoIndicator;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PhoenixManageAccountsOnboardingLayoutBinding} from the provided {@code layoutInflater}.
   */
  @NonNull
  public static PhoenixManageAccountsOnboardingLayoutBinding inflate(
      @NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  /**
   * Inflates {@link PhoenixManageAccountsOnboardingLayoutBinding} from the provided {@code layoutInflater}. If
   * {@code attachToParent} is {@code true}, the inflated layout will be attached to {@code parent}
   * as a child.
   */
  @NonNull
  public static PhoenixManageAccountsOnboardingLayoutBinding inflate(
      @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToRoot false even when attaching, because inflate would
    // otherwise return the parent instead of the layout root. Passing parent still gives the root
    // its layout params.
    View root = layoutInflater.inflate(R.layout.phoenix_manage_accounts_onboarding_layout, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to a new instance of {@link PhoenixManageAccountsOnboardingLayoutBinding}.
   *
   * @throws NullPointerException if any required view is not found.
   */
  @NonNull
  public static PhoenixManageAccountsOnboardingLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the first required view that was not
    // found.
    int id;
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_action;
      AppCompatImageView closeAction = rootView.findViewById(id);
      if (closeAction == null) {
        break missingId;
      }

      id = R.id.pageOneIndicator;
      ImageView pageOneIndicator = rootView.findViewById(id);
      if (pageOneIndicator == null) {
        break missingId;
      }

      id = R.id.pageTwoIndicator;
      ImageView pageTwoIndicator = rootView.findViewById(id);
      if (pageTwoIndicator == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // rootView must be a ScrollView, the layout's root type; any other view fails this cast with
      // ClassCastException.
      return new PhoenixManageAccountsOnboardingLayoutBinding((ScrollView) rootView, button,
          closeAction, pageOneIndicator, pageTwoIndicator, viewpager);
    }
    // Turns the numeric ID into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
