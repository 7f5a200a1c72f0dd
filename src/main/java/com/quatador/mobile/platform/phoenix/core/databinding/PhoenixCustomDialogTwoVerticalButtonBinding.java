/*
 * Binds the phoenix_custom_dialog_two_vertical_button layout. It exposes two action views, a
 * description, a title and the LinearLayout root, which also fills the phoenixCustomDialog field.
 * inflate creates the view tree from the layout and hands it to bind. bind finds each child by id
 * and stops at the first absent one with a NullPointerException naming it, so every returned
 * binding has all fields set.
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
 * Binding class for phoenix custom dialog with two vertical buttons
 *
 */
public final class PhoenixCustomDialogTwoVerticalButtonBinding
        implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final Button accountCustomDialogButtonOne;
    /**
     * Declared as TextView, so bind accepts any TextView or subclass found under
     * account_custom_dialog_button_two. A Button qualifies as well, since Button extends TextView.
     */
    @NonNull
    public final TextView accountCustomDialogButtonTwo;
    @NonNull
    public final TextView accountCustomDialogDescription;
    /**
     * Same instance as rootView, since bind passes the single cast root into both constructor
     * slots.
     */
    @NonNull
    public final LinearLayout phoenixCustomDialog;
    @NonNull
    public final TextView phoenixCustomDialogTitle;

    public PhoenixCustomDialogTwoVerticalButtonBinding(@NonNull LinearLayout rootView,
                                                       @NonNull Button accountCustomDialogButtonOne,
                                                       @NonNull TextView accountCustomDialogButtonTwo,
                                                       @NonNull TextView accountCustomDialogDescription,
                                                       @NonNull LinearLayout phoenixCustomDialog,
                                                       @NonNull TextView phoenixCustomDialogTitle) {
        this.rootView = rootView;
        this.accountCustomDialogButtonOne = accountCustomDialogButtonOne;
        this.accountCustomDialogButtonTwo = accountCustomDialogButtonTwo;
        this.accountCustomDialogDescription = accountCustomDialogDescription;
        this.phoenixCustomDialog = phoenixCustomDialog;
        this.phoenixCustomDialogTitle = phoenixCustomDialogTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixCustomDialogTwoVerticalButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixCustomDialogTwoVerticalButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                                      @Nullable ViewGroup parent,
                                                                      boolean attachToParent) {
        // The parent serves only to give the root fitting layout parameters, because the inflater
        // is told not to attach. addView below does the attaching and requires a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.phoenix_custom_dialog_two_vertical_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixCustomDialogTwoVerticalButtonBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        // Lookups run button one, button two, description, then the root cast, then the title. A
        // tree lacking both button two and the description throws naming
        // account_custom_dialog_button_two.
        missingId: {
            id = R.id.account_custom_dialog_button_one;
            Button accountCustomDialogButtonOne = rootView.findViewById(id);
            if (accountCustomDialogButtonOne == null) {
                break missingId;
            }

            id = R.id.account_custom_dialog_button_two;
            TextView accountCustomDialogButtonTwo = rootView.findViewById(id);
            if (accountCustomDialogButtonTwo == null) {
                break missingId;
            }

            id = R.id.account_custom_dialog_description;
            TextView accountCustomDialogDescription = rootView.findViewById(id);
            if (accountCustomDialogDescription == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here. By this point the
            // three children above have been found, but the title has not yet been checked.
            LinearLayout phoenixCustomDialog = (LinearLayout) rootView;

            id = R.id.phoenix_custom_dialog_title;
            TextView phoenixCustomDialogTitle = rootView.findViewById(id);
            if (phoenixCustomDialogTitle == null) {
                break missingId;
            }

            return new PhoenixCustomDialogTwoVerticalButtonBinding(phoenixCustomDialog,
                    accountCustomDialogButtonOne,
                    accountCustomDialogButtonTwo,
                    accountCustomDialogDescription,
                    phoenixCustomDialog,
                    phoenixCustomDialogTitle);
        }
        // id still holds the value set just before the failed lookup. getResourceName turns it
        // into a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
