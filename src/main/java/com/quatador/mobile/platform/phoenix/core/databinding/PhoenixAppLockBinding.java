/*
 * Gives typed access to the phoenix_app_lock layout's button, description and title through final
 * fields, so callers avoid repeated findViewById calls. Callers can call inflate, which builds the
 * view tree from the layout and passes it to bind, or they can call bind on a tree they already
 * have. bind finds every required child before the constructor runs, so a finished binding holds
 * only non-null views. Instances share no state.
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
 * Phoenix app lock view
 *
 */
public final class PhoenixAppLockBinding implements ViewBinding {

    /**
     * The LinearLayout at the top of the layout. getRoot returns this same object, and it is the
     * view to place in a window or parent.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final Button appLockButton;
    @NonNull
    public final TextView appLockDesc;
    @NonNull
    public final TextView appLockTitle;

    public PhoenixAppLockBinding(@NonNull LinearLayout rootView, @NonNull Button appLockButton,
                                 @NonNull TextView appLockDesc, @NonNull TextView appLockTitle) {
        this.rootView = rootView;
        this.appLockButton = appLockButton;
        this.appLockDesc = appLockDesc;
        this.appLockTitle = appLockTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixAppLockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixAppLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // Passing parent while attach is forced to false lets the inflater derive layout
        // parameters that suit that parent without attaching the view. The view is added below
        // only on request. With attachToParent true the parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.phoenix_app_lock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixAppLockBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        // Lookups run button, then description, then title. If a tree lacks both the description
        // and the title, the block is left at the description, so the message names app_lock_desc.
        missingId: {
            id = R.id.app_lock_button;
            Button appLockButton = rootView.findViewById(id);
            if (appLockButton == null) {
                break missingId;
            }

            id = R.id.app_lock_desc;
            TextView appLockDesc = rootView.findViewById(id);
            if (appLockDesc == null) {
                break missingId;
            }

            id = R.id.app_lock_title;
            TextView appLockTitle = rootView.findViewById(id);
            if (appLockTitle == null) {
                break missingId;
            }

            // The root is cast only after all three children were found. So a root that is not a
            // LinearLayout raises ClassCastException, and only in a tree that has every child.
            return new PhoenixAppLockBinding((LinearLayout) rootView, appLockButton, appLockDesc, appLockTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
