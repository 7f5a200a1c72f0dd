/*
 * Binds the views of the QR scanner layout to typed fields so callers reach them without doing
 * their own lookups. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks up each required child by id and either builds the binding or throws, naming the first id
 * it could not find. The root must be a ConstraintLayout. It is stored twice, as rootLayout and as
 * qrBaseLayout, and getRoot returns it.
 */
package com.quatador.mobile.platform.phoenix.qrcore.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quatador.mobile.platform.phoenix.core.QRViewFinderView;
import com.quatador.mobile.platform.phoenix.qrcore.R;

public final class ActivityQrScannerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final QRViewFinderView QRViewFinderView;
    @NonNull
    public final SurfaceView cameraView;
    @NonNull
    public final AppCompatImageView closeQrScanner;
    @NonNull
    public final ConstraintLayout qrBaseLayout;
    @NonNull
    public final ImageView qrLogo;
    @NonNull
    public final TextView qrScanInstructionDesc;
    @NonNull
    public final ImageView qrScanInstructionIcon;
    @NonNull
    public final ConstraintLayout qrScanInstructionLayout;
    @NonNull
    public final TextView qrScanInstructionLink;
    @NonNull
    public final TextView qrScanTutorial;

    /**
     * Stores the views exactly as given. The null checks happen only in bind, so calling this
     * constructor directly skips the missing-view checks.
     */
    public ActivityQrScannerBinding(@NonNull ConstraintLayout rootLayout, @NonNull QRViewFinderView QRViewFinderView, @NonNull SurfaceView cameraView, @NonNull AppCompatImageView closeQrScanner, @NonNull ConstraintLayout qrBaseLayout, @NonNull ImageView qrLogo, @NonNull TextView qrScanInstructionDesc, @NonNull ImageView qrScanInstructionIcon, @NonNull ConstraintLayout qrScanInstructionLayout, @NonNull TextView qrScanInstructionLink, @NonNull TextView qrScanTutorial) {
        this.rootLayout = rootLayout;
        this.QRViewFinderView = QRViewFinderView;
        this.cameraView = cameraView;
        this.closeQrScanner = closeQrScanner;
        this.qrBaseLayout = qrBaseLayout;
        this.qrLogo = qrLogo;
        this.qrScanInstructionDesc = qrScanInstructionDesc;
        this.qrScanInstructionIcon = qrScanInstructionIcon;
        this.qrScanInstructionLayout = qrScanInstructionLayout;
        this.qrScanInstructionLink = qrScanInstructionLink;
        this.qrScanTutorial = qrScanTutorial;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent. The root gets no layout params from a parent and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are generated from it. Attaching
        // is always left to the explicit addView below. When attachToParent is true, the parent
        // must be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, so when several views are missing the exception names the
     * earliest one in this sequence. For example, a layout missing both cameraView and qr_logo
     * reports cameraView.
     */
    @NonNull
    public static ActivityQrScannerBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the id of the first missing view.
        int id;
        missingId: {
            QRViewFinderView QRViewFinderView;
            id = R.id.QRViewFinderView;
            QRViewFinderView = (QRViewFinderView) rootView.findViewById(id);
            if (QRViewFinderView == null) {
                break missingId;
            }
            id = R.id.cameraView;
            SurfaceView cameraView = (SurfaceView) rootView.findViewById(id);
            if (cameraView == null) {
                break missingId;
            }
            id = R.id.close_qr_scanner;
            AppCompatImageView closeQrScanner = (AppCompatImageView) rootView.findViewById(id);
            if (closeQrScanner == null) {
                break missingId;
            }
            // The base layout is the root itself rather than a child, so there is no lookup here
            // and id keeps its previous value. A root that is not a ConstraintLayout fails at this
            // cast with a ClassCastException instead of the missing-view exception.
            ConstraintLayout qrBaseLayout = (ConstraintLayout) rootView;
            id = R.id.qr_logo;
            ImageView qrLogo = (ImageView) rootView.findViewById(id);
            if (qrLogo == null) {
                break missingId;
            }
            id = R.id.qr_scan_instruction_desc;
            TextView qrScanInstructionDesc = (TextView) rootView.findViewById(id);
            if (qrScanInstructionDesc == null) {
                break missingId;
            }
            id = R.id.qr_scan_instruction_icon;
            ImageView qrScanInstructionIcon = (ImageView) rootView.findViewById(id);
            if (qrScanInstructionIcon == null) {
                break missingId;
            }
            id = R.id.qr_scan_instruction_layout;
            ConstraintLayout qrScanInstructionLayout = (ConstraintLayout) rootView.findViewById(id);
            if (qrScanInstructionLayout == null) {
                break missingId;
            }
            id = R.id.qr_scan_instruction_link;
            TextView qrScanInstructionLink = (TextView) rootView.findViewById(id);
            if (qrScanInstructionLink == null) {
                break missingId;
            }
            id = R.id.qr_scan_tutorial;
            TextView qrScanTutorial = (TextView) rootView.findViewById(id);
            if (qrScanTutorial == null) {
                break missingId;
            }

            // Reached only when every lookup has succeeded. The same root object goes in as both
            // rootLayout and qrBaseLayout.
            return new ActivityQrScannerBinding((ConstraintLayout) rootView, QRViewFinderView,
                    cameraView, closeQrScanner, qrBaseLayout, qrLogo, qrScanInstructionDesc,
                    qrScanInstructionIcon, qrScanInstructionLayout, qrScanInstructionLink,
                    qrScanTutorial);
        }
        // Reached only through a break, so id holds the first missing view's id. getResourceName
        // turns it into the full resource name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
