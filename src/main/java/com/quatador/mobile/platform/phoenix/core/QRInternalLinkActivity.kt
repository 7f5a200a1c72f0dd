/*
 * Opens the QR scanner for a result and passes a scanned URL to handleUrl. onActivityResult only
 * stores the URL; onResume, which runs after it, hands the URL on once and then clears it. The
 * pending URL is saved across recreation, and a restored activity does not launch the scanner
 * again. A cancelled scan, missing data or a missing barcode extra finishes the activity.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.os.Bundle

@OpenForTesting
open class QRInternalLinkActivity : QRBaseActivity() {

    companion object {
        const val KEY_OOB_BARCODE = "barcode"
        const val TAG_CHILD = "QRInternalLinkActivity"
        const val REQUEST_CODE_OOB_QR_CODE = 0x0002
        private const val KEY_URL_FROM_QR = "url_from_qr"
    }

    var urlFromQR = ""

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        AnalyticsTracker.getInstance().logEvent("phnx_qr_in_app_scanner", null)
        if (savedInstanceBundle != null) {
            // Returning here keeps a recreated activity from opening a second scanner.
            urlFromQR = savedInstanceBundle.getString(KEY_URL_FROM_QR, "")
            return
        }
        val qrScanner = Intent(this, QrScannerActivity::class.java)
        startActivityForResult(qrScanner, REQUEST_CODE_OOB_QR_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_URL_FROM_QR, urlFromQR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_OOB_QR_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val qrCodeUrl = data.getStringExtra(KEY_OOB_BARCODE)
                    if (qrCodeUrl != null) {
                        urlFromQR = qrCodeUrl
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        if (!"".equals(urlFromQR, true)) {
            handleUrl(urlFromQR)
            // Cleared so a later resume does not handle the same URL again.
            urlFromQR = ""
        }
    }
}
