/*
 * Receives barcode detections for the QR scanner screen. Once a barcode with text is seen, it
 * returns the barcode's display value as the barcode extra with RESULT_OK and closes the screen.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

public class QrBarcodeProcessor implements Detector.Processor<Barcode> {
    public final QrScannerActivity activity;

    public QrBarcodeProcessor(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override // com.google.android.gms.vision.Detector.Processor
    public void release() {
    }

    @Override // com.google.android.gms.vision.Detector.Processor
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> items = detections.getDetectedItems();
        // The empty-message string serves as the no-result marker and stays unless the first
        // detected item is non-null.
        String barcodeValue = this.activity.getResources().getString(R.string.outofband_qr_empty_message);
        if (items.size() > 0) {
            Barcode barcode = items.valueAt(0);
            if (barcode != null) {
                barcodeValue = barcode.displayValue;
            }
        }
        // Frames without a barcode leave the screen open, and a barcode whose text equals the
        // empty-message string is ignored too.
        if (!barcodeValue.equals(this.activity.getResources().getString(R.string.outofband_qr_empty_message))) {
            Intent data = new Intent();
            data.putExtra("barcode", barcodeValue);
            this.activity.setResult(-1, data);
            this.activity.finish();
        }
    }
}
