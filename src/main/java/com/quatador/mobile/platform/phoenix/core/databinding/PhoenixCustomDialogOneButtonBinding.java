/*
 * Binds the phoenix_custom_dialog_one_button layout, a dialog with one button whose LinearLayout
 * root also fills the phoenixCustomDialog field. inflate builds the tree from the layout resource
 * and hands it to bind. bind looks up the button, message and title by id. It stops at the first
 * one missing and throws NullPointerException with that id's resource name. A successful bind
 * returns an object whose fields all point at views in that one tree.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * Binding class for phoenix custom dialog with one button
 *
 */
public final class PhoenixCustomDialogOneButtonBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final Button accountCustomDialogButton;
    @NonNull
    public final TextView accountCustomDialogMessage;
    /**
     * Holds the same object as rootView, because bind passes the cast root for both constructor
     * arguments. A change made through either field affects one view.
     */
    @NonNull
    public final LinearLayout phoenixCustomDialog;
    @NonNull
    public final TextView phoenixCustomDialogTitle;

    public PhoenixCustomDialogOneButtonBinding(@NonNull LinearLayout rootView,
                                               @NonNull Button accountCustomDialogButton,
                                               @NonNull TextView accountCustomDialogMessage,
                                               @NonNull LinearLayout phoenixCustomDialog,
                                               @NonNull TextView phoenixCustomDialogTitle) {
        this.rootView = rootView;
        this.accountCustomDialogButton = accountCustomDialogButton;
        this.accountCustomDialogMessage = accountCustomDialogMessage;
        this.phoenixCustomDialog = phoenixCustomDialog;
        this.phoenixCustomDialogTitle = phoenixCustomDialogTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixCustomDialogOneButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixCustomDialogOneButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout parameters suited to
        // that parent. addView below attaches it only when asked, and it needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.phoenix_custom_dialog_one_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixCustomDialogOneButtonBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        // Checks run in the order button, message, root cast, title. A tree lacking the message
        // throws naming account_custom_dialog_message, even when the title is also absent.
        missingId: {
            id = R.id.account_custom_dialog_button;
            Button accountCustomDialogButton = rootView.findViewById(id);
            if (accountCustomDialogButton == null) {
                break missingId;
            }

            id = R.id.account_custom_dialog_message;
            TextView accountCustomDialogMessage = rootView.findViewById(id);
            if (accountCustomDialogMessage == null) {
                break missingId;
            }

            // The cast sits between the lookups. A root that is not a LinearLayout fails with
            // ClassCastException before the title is checked, but only after the button and
            // message were found.
            LinearLayout phoenixCustomDialog = (LinearLayout) rootView;

            id = R.id.phoenix_custom_dialog_title;
            TextView phoenixCustomDialogTitle = rootView.findViewById(id);
            if (phoenixCustomDialogTitle == null) {
                break missingId;
            }

            return new PhoenixCustomDialogOneButtonBinding(phoenixCustomDialog,
                    accountCustomDialogButton,
                    accountCustomDialogMessage,
                    phoenixCustomDialog,
                    phoenixCustomDialogTitle);
        }
        // id still holds the value assigned just before the failed lookup. getResourceName turns
        // it into a readable name of the form package:type/entry for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
