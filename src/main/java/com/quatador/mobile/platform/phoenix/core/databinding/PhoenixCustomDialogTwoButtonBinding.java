/*
 * Gives typed access to the views of the phoenix_custom_dialog_two_button layout: an icon, a
 * title, a message and two AppCompatButton actions, all under a LinearLayout root. The static
 * inflate methods create the tree and always finish through bind. bind casts the root first and
 * then finds the five children by id in a fixed order. A missing child stops bind with a
 * NullPointerException naming the first absent id, so a constructed binding never holds a null
 * view. rootView and phoenixCustomDialog end up as the same view instance.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * Binding class for phoenix custom dialog with two buttons
 *
 */
public final class PhoenixCustomDialogTwoButtonBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    /**
     * Set from the cast root, just like rootView, so both fields refer to one LinearLayout.
     */
    @NonNull
    public final LinearLayout phoenixCustomDialog;
    @NonNull
    public final ImageView phoenixCustomDialogTwoButtonIcon;
    @NonNull
    public final TextView phoenixCustomDialogTwoButtonMessage;

    /**
     * Typed as AppCompatButton, so the view found under phoenix_custom_dialog_two_button_one must
     * be that class or a subclass. Any other type makes the assignment in bind throw
     * ClassCastException, and the same holds for button two.
     */
    @NonNull
    public final AppCompatButton phoenixCustomDialogTwoButtonOne;

    @NonNull
    public final TextView phoenixCustomDialogTwoButtonTitle;

    @NonNull
    public final AppCompatButton phoenixCustomDialogTwoButtonTwo;

    public PhoenixCustomDialogTwoButtonBinding(@NonNull LinearLayout rootView,
                                               @NonNull LinearLayout phoenixCustomDialog,
                                               @NonNull ImageView phoenixCustomDialogTwoButtonIcon,
                                               @NonNull TextView phoenixCustomDialogTwoButtonMessage,
                                               @NonNull AppCompatButton phoenixCustomDialogTwoButtonOne,
                                               @NonNull TextView phoenixCustomDialogTwoButtonTitle,
                                               @NonNull AppCompatButton phoenixCustomDialogTwoButtonTwo) {
        this.rootView = rootView;
        this.phoenixCustomDialog = phoenixCustomDialog;
        this.phoenixCustomDialogTwoButtonIcon = phoenixCustomDialogTwoButtonIcon;
        this.phoenixCustomDialogTwoButtonMessage = phoenixCustomDialogTwoButtonMessage;
        this.phoenixCustomDialogTwoButtonOne = phoenixCustomDialogTwoButtonOne;
        this.phoenixCustomDialogTwoButtonTitle = phoenixCustomDialogTwoButtonTitle;
        this.phoenixCustomDialogTwoButtonTwo = phoenixCustomDialogTwoButtonTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixCustomDialogTwoButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixCustomDialogTwoButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // The parent is passed only so the inflater can derive layout parameters for the root.
        // Attaching happens separately below. If attachToParent is true and parent is null,
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.phoenix_custom_dialog_two_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixCustomDialogTwoButtonBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        missingId: {
            // Casting first means a root of the wrong type fails with ClassCastException before
            // any child lookup. This differs from the NullPointerException path taken for missing
            // children.
            LinearLayout phoenixCustomDialog = (LinearLayout) rootView;

            // Children are checked icon, message, button one, title, button two. If the title and
            // button two are both missing, id still holds phoenix_custom_dialog_two_button_title
            // when the block is left, so the exception names that id.
            id = R.id.phoenix_custom_dialog_two_button_icon;
            ImageView phoenixCustomDialogTwoButtonIcon = rootView.findViewById(id);
            if (phoenixCustomDialogTwoButtonIcon == null) {
                break missingId;
            }

            id = R.id.phoenix_custom_dialog_two_button_message;
            TextView phoenixCustomDialogTwoButtonMessage = rootView.findViewById(id);
            if (phoenixCustomDialogTwoButtonMessage == null) {
                break missingId;
            }

            id = R.id.phoenix_custom_dialog_two_button_one;
            AppCompatButton
                    phoenixCustomDialogTwoButtonOne = rootView.findViewById(id);
            if (phoenixCustomDialogTwoButtonOne == null) {
                break missingId;
            }

            id = R.id.phoenix_custom_dialog_two_button_title;
            TextView phoenixCustomDialogTwoButtonTitle = rootView.findViewById(id);
            if (phoenixCustomDialogTwoButtonTitle == null) {
                break missingId;
            }

            id = R.id.phoenix_custom_dialog_two_button_two;
            AppCompatButton
                    phoenixCustomDialogTwoButtonTwo = rootView.findViewById(id);
            if (phoenixCustomDialogTwoButtonTwo == null) {
                break missingId;
            }

            // The first two arguments are the same root view, cast once above and once here, so
            // rootView and phoenixCustomDialog are identical.
            return new PhoenixCustomDialogTwoButtonBinding((LinearLayout) rootView,
                    phoenixCustomDialog,
                    phoenixCustomDialogTwoButtonIcon,
                    phoenixCustomDialogTwoButtonMessage,
                    phoenixCustomDialogTwoButtonOne,
                    phoenixCustomDialogTwoButtonTitle,
                    phoenixCustomDialogTwoButtonTwo);
        }
        // getResourceName turns the stored numeric id into a name of the form package:type/entry
        // for the message. It throws Resources.NotFoundException if no resource has that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
