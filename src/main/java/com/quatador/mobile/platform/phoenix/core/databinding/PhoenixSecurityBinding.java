/*
 * Wraps the inflated security settings layout as a ViewBinding that gives callers typed references
 * to its switches, titles, timeout radio buttons, toolbar and containers. Callers either use
 * inflate, which inflates R.layout.phoenix_security and passes the result to bind, or call bind on
 * a view tree they already have. bind looks up sixteen required views in a fixed order and stops
 * at the first one that is missing, throwing a NullPointerException that names that resource. The
 * binding is built only when every lookup succeeds, and it holds nothing beyond final view
 * references.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;
import com.quatador.mobile.platform.phoenix.core.SingleLineTextView;

/**
 * A view binding is useful for writing code that interacts with views in a type-safe and null-safe way.
 */
public final class PhoenixSecurityBinding implements ViewBinding {
  /**
   * The root view of the inflated layout. This view will also be the {@link #getRoot()} instance
   * returned by this {@link ViewBinding}.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Found through R.id.account_security_switch in bind; this class only stores the reference and
   * attaches no listener or initial state.
   */
  @NonNull
  public final SwitchCompat accountSecuritySwitch;

  @NonNull
  public final SwitchCompat appSecuritySwitch;

  @NonNull
  public final SingleLineTextView phoenixAppSecurityToggleTitle;

  @NonNull
  public final LinearLayout phoenixSecurityConfigureTimeout;

  @NonNull
  public final TextView phoenixSecurityConfigureTimeoutHeading;

  @NonNull
  public final ScrollView phoenixSecurityScrollview;

  /**
   * The six timeout buttons are separate fields, numbered by their id suffixes 0 to 5; this class
   * does not link them to phoenixSecurityTimeoutIntervalGroup, so any grouping comes from the
   * layout itself.
   */
  @NonNull
  public final RadioButton phoenixSecurityTimeout0;

  @NonNull
  public final RadioButton phoenixSecurityTimeout1;

  @NonNull
  public final RadioButton phoenixSecurityTimeout2;

  @NonNull
  public final RadioButton phoenixSecurityTimeout3;

  @NonNull
  public final RadioButton phoenixSecurityTimeout4;

  @NonNull
  public final RadioButton phoenixSecurityTimeout5;

  /**
   * Held as its own field even if it is the parent of the timeout buttons, so callers can read or
   * change the checked id without walking the tree.
   */
  @NonNull
  public final RadioGroup phoenixSecurityTimeoutIntervalGroup;

  @NonNull
  public final SingleLineTextView phoenixSecurityToggleTitle;

  @NonNull
  public final Toolbar phoenixSecurityToolbar;

  @NonNull
  public final LinearLayout securitySettings;

  /**
   * Does no lookups and no null checks, since the annotations only declare intent; code that
   * bypasses bind must supply all seventeen views itself.
   */
  public PhoenixSecurityBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat accountSecuritySwitch, @NonNull SwitchCompat appSecuritySwitch,
      @NonNull SingleLineTextView phoenixAppSecurityToggleTitle,
      @NonNull LinearLayout phoenixSecurityConfigureTimeout,
      @NonNull TextView phoenixSecurityConfigureTimeoutHeading,
      @NonNull ScrollView phoenixSecurityScrollview, @NonNull RadioButton phoenixSecurityTimeout0,
      @NonNull RadioButton phoenixSecurityTimeout1, @NonNull RadioButton phoenixSecurityTimeout2,
      @NonNull RadioButton phoenixSecurityTimeout3, @NonNull RadioButton phoenixSecurityTimeout4,
      @NonNull RadioButton phoenixSecurityTimeout5,
      @NonNull RadioGroup phoenixSecurityTimeoutIntervalGroup,
      @NonNull SingleLineTextView phoenixSecurityToggleTitle,
      @NonNull Toolbar phoenixSecurityToolbar, @NonNull LinearLayout securitySettings) {
    this.rootView = rootView;
    this.accountSecuritySwitch = accountSecuritySwitch;
    this.appSecuritySwitch = appSecuritySwitch;
    this.phoenixAppSecurityToggleTitle = phoenixAppSecurityToggleTitle;
    this.phoenixSecurityConfigureTimeout = phoenixSecurityConfigureTimeout;
    this.phoenixSecurityConfigureTimeoutHeading = phoenixSecurityConfigureTimeoutHeading;
    this.phoenixSecurityScrollview = phoenixSecurityScrollview;
    this.phoenixSecurityTimeout0 = phoenixSecurityTimeout0;
    this.phoenixSecurityTimeout1 = phoenixSecurityTimeout1;
    this.phoenixSecurityTimeout2 = phoenixSecurityTimeout2;
    this.phoenixSecurityTimeout3 = phoenixSecurityTimeout3;
    this.phoenixSecurityTimeout4 = phoenixSecurityTimeout4;
    this.phoenixSecurityTimeout5 = phoenixSecurityTimeout5;
    this.phoenixSecurityTimeoutIntervalGroup = phoenixSecurityTimeoutIntervalGroup;
    this.phoenixSecurityToggleTitle = phoenixSecurityToggleTitle;
    this.phoenixSecurityToolbar = phoenixSecurityToolbar;
    this.securitySettings = securitySettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the same object that bind cast from its argument, so it is the top of the inflated
    // tree, not the parent passed to inflate.
    return rootView;
  }

  /**
   * Inflates {@link PhoenixSecurityBinding} from the provided {@code layoutInflater}.
   */
  @NonNull
  public static PhoenixSecurityBinding inflate(@NonNull LayoutInflater layoutInflater) {
    // With a null parent, the inflater has no parent to build layout params for the root, so the
    // root's XML layout attributes are not applied until some container adds it.
    return inflate(layoutInflater, null, false);
  }

  /**
   * Inflates {@link PhoenixSecurityBinding} from the provided {@code layoutInflater}. If
   * {@code attachToParent} is {@code true}, the inflated layout will be attached to {@code parent}
   * as a child.
   */
  @NonNull
  public static PhoenixSecurityBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, and the view is added by hand afterwards, so
    // root is the layout's own root and not parent. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = layoutInflater.inflate(R.layout.phoenix_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing the root is already a child of
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Binds the provided {@code rootView} to a new instance of {@link PhoenixSecurityBinding}.
   *
   * @throws NullPointerException if any required view is not found.
   */
  @NonNull
  public static PhoenixSecurityBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so the code after the labeled block knows which view
    // was not found.
    int id;
    // Each break skips the return and goes straight to the throw; control only reaches the return
    // when all sixteen lookups have produced a view.
    missingId: {
      // findViewById searches rootView and its descendants and returns the first match, so a
      // duplicate id elsewhere in the tree could bind the wrong view.
      id = R.id.account_security_switch;
      SwitchCompat accountSecuritySwitch = rootView.findViewById(id);
      if (accountSecuritySwitch == null) {
        break missingId;
      }

      id = R.id.app_security_switch;
      SwitchCompat appSecuritySwitch = rootView.findViewById(id);
      if (appSecuritySwitch == null) {
        break missingId;
      }

      id = R.id.phoenix_app_security_toggle_title;
      SingleLineTextView phoenixAppSecurityToggleTitle = rootView.findViewById(id);
      if (phoenixAppSecurityToggleTitle == null) {
        break missingId;
      }

      id = R.id.phoenix_security_configure_timeout;
      LinearLayout phoenixSecurityConfigureTimeout = rootView.findViewById(id);
      if (phoenixSecurityConfigureTimeout == null) {
        break missingId;
      }

      id = R.id.phoenix_security_configure_timeout_heading;
      TextView phoenixSecurityConfigureTimeoutHeading = rootView.findViewById(id);
      if (phoenixSecurityConfigureTimeoutHeading == null) {
        break missingId;
      }

      id = R.id.phoenix_security_scrollview;
      ScrollView phoenixSecurityScrollview = rootView.findViewById(id);
      if (phoenixSecurityScrollview == null) {
        break missingId;
      }

      // Example: if phoenix_security_timeout_3 is absent, id still holds
      // R.id.phoenix_security_timeout_3 at the break, and the views already found for timeouts 0
      // to 2 are discarded.
      id = R.id.phoenix_security_timeout_0;
      RadioButton phoenixSecurityTimeout0 = rootView.findViewById(id);
      if (phoenixSecurityTimeout0 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_1;
      RadioButton phoenixSecurityTimeout1 = rootView.findViewById(id);
      if (phoenixSecurityTimeout1 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_2;
      RadioButton phoenixSecurityTimeout2 = rootView.findViewById(id);
      if (phoenixSecurityTimeout2 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_3;
      RadioButton phoenixSecurityTimeout3 = rootView.findViewById(id);
      if (phoenixSecurityTimeout3 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_4;
      RadioButton phoenixSecurityTimeout4 = rootView.findViewById(id);
      if (phoenixSecurityTimeout4 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_5;
      RadioButton phoenixSecurityTimeout5 = rootView.findViewById(id);
      if (phoenixSecurityTimeout5 == null) {
        break missingId;
      }

      id = R.id.phoenix_security_timeout_interval_group;
      RadioGroup phoenixSecurityTimeoutIntervalGroup = rootView.findViewById(id);
      if (phoenixSecurityTimeoutIntervalGroup == null) {
        break missingId;
      }

      id = R.id.phoenix_security_toggle_title;
      SingleLineTextView phoenixSecurityToggleTitle = rootView.findViewById(id);
      if (phoenixSecurityToggleTitle == null) {
        break missingId;
      }

      id = R.id.phoenix_security_toolbar;
      Toolbar phoenixSecurityToolbar = rootView.findViewById(id);
      if (phoenixSecurityToolbar == null) {
        break missingId;
      }

      id = R.id.security_settings;
      LinearLayout securitySettings = rootView.findViewById(id);
      if (securitySettings == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here, after every lookup has succeeded.
      return new PhoenixSecurityBinding((LinearLayout) rootView, accountSecuritySwitch,
          appSecuritySwitch, phoenixAppSecurityToggleTitle, phoenixSecurityConfigureTimeout,
          phoenixSecurityConfigureTimeoutHeading, phoenixSecurityScrollview,
          phoenixSecurityTimeout0, phoenixSecurityTimeout1, phoenixSecurityTimeout2,
          phoenixSecurityTimeout3, phoenixSecurityTimeout4, phoenixSecurityTimeout5,
          phoenixSecurityTimeoutIntervalGroup, phoenixSecurityToggleTitle, phoenixSecurityToolbar,
          securitySettings);
    }
    // getResourceName returns the full name in package:type/entry form, so the message shows which
    // id was missing, such as the id/security_settings entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used rather than returning null, so callers never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
