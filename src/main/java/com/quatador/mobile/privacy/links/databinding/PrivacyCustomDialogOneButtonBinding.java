/*
 * Wraps the one-button dialog layout so callers reach its title, message and button as typed
 * fields instead of repeated id lookups. Callers either inflate the layout through an inflate
 * method, which then calls bind, or pass an already inflated view straight to bind. bind resolves
 * the three child views in a fixed order and throws on the first one absent, so it never returns a
 * partly filled binding.
 */
package com.quatador.mobile.privacy.links.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quatador.mobile.privacy.links.R;

public final class PrivacyCustomDialogOneButtonBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button privacyCustomDialogButton;

  @NonNull
  public final TextView privacyCustomDialogMessage;

  @NonNull
  public final TextView privacyCustomDialogTitle;

  public PrivacyCustomDialogOneButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button privacyCustomDialogButton, @NonNull TextView privacyCustomDialogMessage,
      @NonNull TextView privacyCustomDialogTitle) {
    this.rootView = rootView;
    this.privacyCustomDialogButton = privacyCustomDialogButton;
    this.privacyCustomDialogMessage = privacyCustomDialogMessage;
    this.privacyCustomDialogTitle = privacyCustomDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyCustomDialogOneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root: with no parent the inflater has no parent to derive layout params
    // from, and nothing is added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyCustomDialogOneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still derive layout params
    // from it while adding is left to the next step. attachToParent true with a null parent fails
    // at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.privacy_custom_dialog_one_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyCustomDialogOneButtonBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error names it.
    int id;
    missingId: {
      id = R.id.privacy_custom_dialog_button;
      // findChildViewById searches below the root, calling findViewById on each child, so the
      // root's own id is never matched.
      Button privacyCustomDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyCustomDialogButton == null) {
        break missingId;
      }

      id = R.id.privacy_custom_dialog_message;
      TextView privacyCustomDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (privacyCustomDialogMessage == null) {
        break missingId;
      }

      id = R.id.privacy_custom_dialog_title;
      TextView privacyCustomDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCustomDialogTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PrivacyCustomDialogOneButtonBinding((LinearLayout) rootView,
          privacyCustomDialogButton, privacyCustomDialogMessage, privacyCustomDialogTitle);
    }
    // Reached only through a break, so id holds the first lookup that failed. For example, with
    // message and title both absent the message id is named, because the title is never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
