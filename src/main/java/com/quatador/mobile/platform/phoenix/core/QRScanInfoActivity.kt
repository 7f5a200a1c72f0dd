/*
 * Shows the QR scan instructions screen with a close button that finishes it, and records
 * "show_qr_instruction_flow" as false when it opens.
 */
package com.quatador.mobile.platform.phoenix.core

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView

open class QRScanInfoActivity : QRBaseActivity() {
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(com.quatador.mobile.platform.phoenix.qrcore.R.layout.activity_qr_scan_info)
        val closeBtn = findViewById<AppCompatImageView>(com.quatador.mobile.platform.phoenix.qrcore.R.id.qr_scan_info_close_button)!!
        // This is set on every open, so the flag is already false even if the user leaves without
        // tapping close.
        AppLinkChecker.PreferenceHelper.putPhoenixBoolean(this, "show_qr_instruction_flow", false)
        closeBtn.setOnClickListener {
            finish()
        }
    }
}
