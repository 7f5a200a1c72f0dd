package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * A view binding is useful for writing code that interacts with views in a type-safe and null-safe way.
 */
public final class PhoenixRegisterPhoneNumberBinding implements ViewBinding {
  /**
   * The root view of the inflated layout. This view will also be the {@link #getRoot()} instance
   * returned by this {@link ViewBinding}.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar phoenixProgressbar;

  @NonNull
  public final WebView phoenixWebview;

  @NonNull
  public final FrameLayout registerPhoneScreen;

  public PhoenixRegisterPhoneNumberBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar phoenixProgressbar, @NonNull WebView phoenixWebview,
      @NonNull FrameLayout registerPhoneScreen) {
    this.rootView = rootView;
    this.phoenixProgressbar = phoenixProgressbar;
    this.phoenixWebview = phoenixWebview;
    this.registerPhoneScreen = registerPhoneScreen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PhoenixRegisterPhoneNumberBinding} from the provided {@code layoutInflater}.
   */
  @NonNull
  public static PhoenixRegisterPhoneNumberBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  /**
   * Inflates {@link PhoenixRegisterPhoneNumberBinding} from the provided {@code layoutInflater}. If
   * {@code attachToParent} is {@code true}, the inflated layout will be attached to {@code parent}
   * as a child.
   */
  @NonNull
  public static PhoenixRegisterPhoneNumberBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root, not parent. The parent
    // only supplies layout params.
    View root = layoutInflater.inflate(R.layout.phoenix_register_phone_number, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to a new instance of {@link PhoenixRegisterPhoneNumberBinding}.
   *
   * @throws NullPointerException if any required view is not found.
   */
  @NonNull
  public static PhoenixRegisterPhoneNumberBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the first missing view.
    int id;
    missingId: {
      id = R.id.phoenix_progressbar;
      ProgressBar phoenixProgressbar = rootView.findViewById(id);
      if (phoenixProgressbar == null) {
        break missingId;
      }

      id = R.id.phoenix_webview;
      WebView phoenixWebview = rootView.findViewById(id);
      if (phoenixWebview == null) {
        break missingId;
      }

      // The root view is also the register phone screen container.
      FrameLayout registerPhoneScreen = (FrameLayout) rootView;

      // rootView and registerPhoneScreen are the same FrameLayout instance, so two fields of the
      // binding point to one view. The root is cast rather than looked up, so it never reaches the
      // missing-ID path.
      return new PhoenixRegisterPhoneNumberBinding((FrameLayout) rootView, phoenixProgressbar,
          phoenixWebview, registerPhoneScreen);
    }
    // Only the progress bar or WebView IDs can reach here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
