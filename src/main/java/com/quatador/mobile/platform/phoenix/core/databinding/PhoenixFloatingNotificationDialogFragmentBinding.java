/*
 * Holds direct references to the views of the phoenix_floating_notification_dialog_fragment
 * layout. Its ConstraintLayout root holds two TextView actions, a LinearLayout button row, a close
 * ImageView, content and title text, an icon, and left and right LinearLayouts. inflate builds the
 * tree from that layout and always ends in bind. bind resolves nine children by id in a fixed
 * order, and only then casts the root. bind either returns a binding with every field set or
 * throws on the first absent child, so callers need no null checks on these fields.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.R;

/**
 * The root type is ConstraintLayout, so getRoot and the cast in bind both use that type rather
 * than LinearLayout.
 */
public final class PhoenixFloatingNotificationDialogFragmentBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Button1 and Button2 are typed as TextView, so any TextView subclass placed under those ids
     * is accepted by bind.
     */
    @NonNull
    public final TextView phoenixFloatingNotificationButton1;

    @NonNull
    public final TextView phoenixFloatingNotificationButton2;

    /**
     * Found by its own id, separately from Left and Right; none of the three LinearLayout fields
     * refers to the root.
     */
    @NonNull
    public final LinearLayout phoenixFloatingNotificationButtonLinearLayout;

    /**
     * Typed ImageView, so whatever sits under phoenixFloatingNotificationCloseButton must be an
     * ImageView or subclass. A different type makes the assignment in bind throw
     * ClassCastException.
     */
    @NonNull
    public final ImageView phoenixFloatingNotificationCloseButton;

    @NonNull
    public final TextView phoenixFloatingNotificationContent;

    @NonNull
    public final ImageView phoenixFloatingNotificationIcon;

    @NonNull
    public final LinearLayout phoenixFloatingNotificationLeft;

    @NonNull
    public final LinearLayout phoenixFloatingNotificationRight;

    @NonNull
    public final TextView phoenixFloatingNotificationTitle;

    public PhoenixFloatingNotificationDialogFragmentBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView phoenixFloatingNotificationButton1,
            @NonNull TextView phoenixFloatingNotificationButton2,
            @NonNull LinearLayout phoenixFloatingNotificationButtonLinearLayout,
            @NonNull ImageView phoenixFloatingNotificationCloseButton,
            @NonNull TextView phoenixFloatingNotificationContent,
            @NonNull ImageView phoenixFloatingNotificationIcon,
            @NonNull LinearLayout phoenixFloatingNotificationLeft,
            @NonNull LinearLayout phoenixFloatingNotificationRight,
            @NonNull TextView phoenixFloatingNotificationTitle) {
        this.rootView = rootView;
        this.phoenixFloatingNotificationButton1 = phoenixFloatingNotificationButton1;
        this.phoenixFloatingNotificationButton2 = phoenixFloatingNotificationButton2;
        this.phoenixFloatingNotificationButtonLinearLayout = phoenixFloatingNotificationButtonLinearLayout;
        this.phoenixFloatingNotificationCloseButton = phoenixFloatingNotificationCloseButton;
        this.phoenixFloatingNotificationContent = phoenixFloatingNotificationContent;
        this.phoenixFloatingNotificationIcon = phoenixFloatingNotificationIcon;
        this.phoenixFloatingNotificationLeft = phoenixFloatingNotificationLeft;
        this.phoenixFloatingNotificationRight = phoenixFloatingNotificationRight;
        this.phoenixFloatingNotificationTitle = phoenixFloatingNotificationTitle;
    }

    /**
     * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
     * constraint-specific calls on the root without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoenixFloatingNotificationDialogFragmentBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoenixFloatingNotificationDialogFragmentBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the root pick up layout parameters
        // suited to that parent. The addView below attaches it only on request, and that call
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.phoenix_floating_notification_dialog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhoenixFloatingNotificationDialogFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing
        int id;
        // Nine lookups run in field order: Button1, Button2, ButtonLinearLayout, CloseButton,
        // Content, Icon, Left, Right, Title. If only Icon and Title are missing, the block exits
        // at Icon and the message names phoenixFloatingNotificationIcon.
        missingId: {
            id = R.id.phoenixFloatingNotificationButton1;
            TextView phoenixFloatingNotificationButton1 = rootView.findViewById(id);
            if (phoenixFloatingNotificationButton1 == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationButton2;
            TextView phoenixFloatingNotificationButton2 = rootView.findViewById(id);
            if (phoenixFloatingNotificationButton2 == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationButtonLinearLayout;
            LinearLayout
                    phoenixFloatingNotificationButtonLinearLayout = rootView.findViewById(id);
            if (phoenixFloatingNotificationButtonLinearLayout == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationCloseButton;
            ImageView phoenixFloatingNotificationCloseButton = rootView.findViewById(id);
            if (phoenixFloatingNotificationCloseButton == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationContent;
            TextView phoenixFloatingNotificationContent = rootView.findViewById(id);
            if (phoenixFloatingNotificationContent == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationIcon;
            ImageView phoenixFloatingNotificationIcon = rootView.findViewById(id);
            if (phoenixFloatingNotificationIcon == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationLeft;
            LinearLayout phoenixFloatingNotificationLeft = rootView.findViewById(id);
            if (phoenixFloatingNotificationLeft == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationRight;
            LinearLayout phoenixFloatingNotificationRight = rootView.findViewById(id);
            if (phoenixFloatingNotificationRight == null) {
                break missingId;
            }

            id = R.id.phoenixFloatingNotificationTitle;
            TextView phoenixFloatingNotificationTitle = rootView.findViewById(id);
            if (phoenixFloatingNotificationTitle == null) {
                break missingId;
            }

            // The root is cast only after all nine children were found. A root of another type
            // therefore surfaces as ClassCastException, and only in a tree that has every child.
            return new PhoenixFloatingNotificationDialogFragmentBinding((ConstraintLayout) rootView,
                    phoenixFloatingNotificationButton1,
                    phoenixFloatingNotificationButton2,
                    phoenixFloatingNotificationButtonLinearLayout,
                    phoenixFloatingNotificationCloseButton,
                    phoenixFloatingNotificationContent,
                    phoenixFloatingNotificationIcon,
                    phoenixFloatingNotificationLeft,
                    phoenixFloatingNotificationRight,
                    phoenixFloatingNotificationTitle);
        }
        // getResourceName converts the id left from the failed lookup into a package:type/entry
        // name. It throws Resources.NotFoundException if the id matches no resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
