/*
 * Binds the phoenix_fragment_auto_sign_in_dialog layout, whose FrameLayout root holds a
 * LinearLayout background, an icon, a divider and two text views for content and username. inflate
 * creates the tree and hands it to bind. bind finds the five children by id and fails with a
 * NullPointerException naming the first one missing. The root is cast to FrameLayout only when the
 * result is built.
 */
package com.quatador.mobile.platform.phoenix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

public final class PhoenixFragmentAutoSignInDialogBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final LinearLayout autoSignInBackground;

    @NonNull
    public final TextView autoSignInContent;

    /**
     * Typed as plain View, so the divider lookup succeeds for any view type that carries the
     * autoSignInDivider id.
     */
    @NonNull
    public final View autoSignInDivider;

    @NonNull
    public final ImageView autoSignInIcon;

    @NonNull
    public final TextView autoSignInUsername;

    public PhoenixFragmentAutoSignInDialogBinding(
            @NonNull FrameLayout rootView,
            @NonNull LinearLayout autoSignInBackground, @NonNull TextView autoSignInContent,
            @NonNull View autoSignInDivider, @NonNull ImageView autoSignInIcon,
            @NonNull TextView autoSignInUsername) {
        this.rootView = rootView;
        this.autoSignInBackground = autoSignInBackground;
        this.autoSignInContent = autoSignInContent;
        this.autoSignInDivider = autoSignInDivider;
        this.autoSignInIcon = autoSignInIcon;
        this.autoSignInUsername = autoSignInUsername;
    }

    /**
     * Narrows ViewBinding's View return type to FrameLayout, so callers can use the root without
     * casting.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixFragmentAutoSignInDialogBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixFragmentAutoSignInDialogBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the inflater can give the root matching layout parameters
        // without attaching it. The root is attached below only when attachToParent is true, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.phoenix_fragment_auto_sign_in_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixFragmentAutoSignInDialogBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        // Lookups follow background, content, divider, icon, username. If the divider and the
        // username are both absent, the message names autoSignInDivider, because the block is left
        // at the first gap.
        missingId: {
            id = R.id.autoSignInBackground;
            LinearLayout autoSignInBackground = rootView.findViewById(id);
            if (autoSignInBackground == null) {
                break missingId;
            }

            id = R.id.autoSignInContent;
            TextView autoSignInContent = rootView.findViewById(id);
            if (autoSignInContent == null) {
                break missingId;
            }

            id = R.id.autoSignInDivider;
            View autoSignInDivider = rootView.findViewById(id);
            if (autoSignInDivider == null) {
                break missingId;
            }

            // The icon is looked up under the snake_case id auto_sign_in_icon, while the other
            // four ids match their camelCase field names. A rename in the layout has to keep that
            // exact spelling here.
            id = R.id.auto_sign_in_icon;
            ImageView autoSignInIcon = rootView.findViewById(id);
            if (autoSignInIcon == null) {
                break missingId;
            }

            id = R.id.autoSignInUsername;
            TextView autoSignInUsername = rootView.findViewById(id);
            if (autoSignInUsername == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all five children were found. A root of another
            // type raises ClassCastException, not the missing-view error.
            return new PhoenixFragmentAutoSignInDialogBinding((FrameLayout) rootView,
                    autoSignInBackground, autoSignInContent, autoSignInDivider, autoSignInIcon,
                    autoSignInUsername);
        }
        // id still holds the last id assigned before the break. getResourceName turns it into a
        // package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
