/*
 * Scans QR codes with the back camera. onCreate builds a barcode detector limited to QR codes and
 * a camera source that feeds it, shows the preview in a SurfaceView, and asks for the camera
 * permission when it is not granted. The permission result starts the camera and attaches the
 * processor, or reports the denial. onResume shows or hides an instruction overlay from a stored
 * preference, and onDestroy releases the camera and detector. If onCreate stops early on older
 * devices without permission, the views and camera stay null, which onResume and onDestroy check
 * for.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class QrScannerActivity extends BaseAuthActivity {

    public SurfaceView cameraView;
    public CameraSource cameraSource;
    public BarcodeDetector barcodeDetector;
    public ConstraintLayout instructionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.quatador.mobile.platform.phoenix.qrcore.R.layout.activity_qr_scanner);

        // In case of older build versions, explicitly check for camera permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                !UiUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            AnalyticsTracker.getInstance().logEvent("phnx_qr_camera_permission_denied", null);
            AccountErrorHelper.showTitledMessageDialogWithCallback(QrScannerActivity.this,
                    getString(R.string.phoenix_qr_error_qr_not_supported_title),
                    getString(R.string.phoenix_qr_error_qr_not_supported_message));
            return;
        }

        instructionLayout = findViewById(com.quatador.mobile.platform.phoenix.qrcore.R.id.qr_scan_instruction_layout);
        TextView showInstructionsLink = findViewById(com.quatador.mobile.platform.phoenix.qrcore.R.id.qr_scan_instruction_link);
        cameraView = findViewById(com.quatador.mobile.platform.phoenix.qrcore.R.id.cameraView);

        // find the close button and set listener to switch to login screen
        ImageView closeQrScannerButton = findViewById(com.quatador.mobile.platform.phoenix.qrcore.R.id.close_qr_scanner);
        closeQrScannerButton.setOnClickListener(new OwnerClickListener(this, 2));

        // allow to view the camera preview behind the overlay
        cameraView.setZOrderMediaOverlay(true);

        // Create a barcode detector that restricts scans to QR Codes.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // Uses the back camera at a requested 24 fps with autofocus and a 1920x1024 preview; the
        // camera source passes its frames to barcodeDetector.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK) // we need back camera facing outward
                .setRequestedFps(24.0f)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920, 1024)
                .build();

        cameraView.getHolder().addCallback(new QrSurfaceCallback(this));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 123 links this request to the matching case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    123);
            AnalyticsTracker.getInstance().logEvent("phnx_qr_camera_permission_shown", null);
        }

        showInstructionsLink.setOnClickListener(new ClickHandler(this, 3));

        setupBarcodeProcessor();
    }

    /**
     * The processor is set even when the detector is not operational, after the error dialog has
     * been shown.
     */
    public void setupBarcodeProcessor() {
        if (!barcodeDetector.isOperational()) {
            AccountErrorHelper.showTitledMessageDialogWithCallback(this,
                    getString(R.string.phoenix_qr_error_qr_not_supported_title),
                    getString(R.string.phoenix_qr_error_qr_not_supported_message));
        }

        barcodeDetector.setProcessor(new QrBarcodeProcessor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Rechecks the permission directly instead of reading grantResults. On denial,
                // RESULT_OK with an empty Intent is set before the permission dialog is shown.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {

                    // starts the camera. Shows the live preview
                    try {
                        // Starts the preview on the view's holder; an IOException is logged under
                        // the permission-denied event name and shown as the not-supported dialog.
                        cameraSource.start(cameraView.getHolder());
                    } catch (IOException e) {
                        AnalyticsTracker.getInstance().logEvent("phnx_qr_camera_permission_denied", null);
                        AccountErrorHelper.showTitledMessageDialogWithCallback(this,
                                getString(R.string.phoenix_qr_error_qr_not_supported_title),
                                getString(R.string.phoenix_qr_error_qr_not_supported_message));
                    }

                    setupBarcodeProcessor();
                } else {
                    // Permission Denied
                    setResult(RESULT_OK, new Intent());
                    AnalyticsTracker.getInstance().logEvent(
                            "phnx_qr_camera_permission_denied", null);
                    AccountErrorHelper.showTitledMessageDialogWithCallback(this,
                            getString(R.string.phoenix_qr_error_camera_disabled_permission_title),
                            getString(R.string.phoenix_qr_error_camera_disabled_permission_message));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when onCreate returned early on an older device, so the overlay logic is skipped.
        if (instructionLayout == null) {
            return;
        }
        String loginHint = AppLinkChecker.PreferenceHelper.loginHint;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "phoenix_preferences", Context.MODE_PRIVATE);

        // Defaults to true, so the instructions show until the preference is stored as false.
        boolean isInstructionLayoutShown = sharedPrefs.getBoolean(
                "show_qr_instruction_flow",
                true);
        if (isInstructionLayoutShown) {
            instructionLayout.setVisibility(View.VISIBLE);
            instructionLayout.requestLayout();
        } else {
            // INVISIBLE hides the overlay but keeps its layout space.
            instructionLayout.setVisibility(View.INVISIBLE);
            instructionLayout.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These null checks cover the early return in onCreate, where neither object was built.
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
    }
}
