/*
 * Ties the QR camera source to the preview surface: it starts the camera when the surface is
 * created and stops it when the surface is destroyed.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import java.io.IOException;

public class QrSurfaceCallback implements SurfaceHolder.Callback {
    public final QrScannerActivity activity;

    public QrSurfaceCallback(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera only starts when the camera permission is granted; without it, nothing
        // happens here. If starting throws IOException, a not-supported dialog is shown.
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == 0) {
            try {
                this.activity.cameraSource.start(holder);
            } catch (IOException e) {
                AccountErrorHelper.showTitledMessageDialogWithCallback(this.activity, this.activity.getString(R.string.phoenix_qr_error_qr_not_supported_title), this.activity.getString(R.string.phoenix_qr_error_qr_not_supported_message));
            }
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.activity.cameraSource.stop();
    }
}
