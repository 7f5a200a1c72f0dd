package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * A view binding is useful for writing code that interacts with views in a type-safe and null-safe way.
 */
public final class PhoenixProgressDialogBinding implements ViewBinding {
  /**
   * The root view of the inflated layout. This view will also be the {@link #getRoot()} instance
   * returned by this {@link ViewBinding}.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar yahooAccountProgress;

  public PhoenixProgressDialogBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar yahooAccountProgress) {
    this.rootView = rootView;
    this.yahooAccountProgress = yahooAccountProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PhoenixProgressDialogBinding} from the provided {@code layoutInflater}.
   */
  @NonNull
  public static PhoenixProgressDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  /**
   * Inflates {@link PhoenixProgressDialogBinding} from the provided {@code layoutInflater}. If
   * {@code attachToParent} is {@code true}, the inflated layout will be attached to {@code parent}
   * as a child.
   */
  @NonNull
  public static PhoenixProgressDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root, not parent. The parent
    // only supplies layout params.
    View root = layoutInflater.inflate(R.layout.phoenix_progress_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to a new instance of {@link PhoenixProgressDialogBinding}.
   *
   * @throws NullPointerException if any required view is not found.
   */
  @NonNull
  public static PhoenixProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    // This is the only required view. If it is absent, the break skips to the exception with id
    // still set to it.
    missingId: {
      id = R.id.yahoo_account_progress;
      ProgressBar yahooAccountProgress = rootView.findViewById(id);
      if (yahooAccountProgress == null) {
        break missingId;
      }

      // rootView must be the layout's FrameLayout root, or this cast throws ClassCastException.
      return new PhoenixProgressDialogBinding((FrameLayout) rootView, yahooAccountProgress);
    }
    // getResourceName turns the ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
