/*
 * Puts a bottom sheet dialog's sheet into the expanded state when the dialog appears; being a
 * stateless object, one instance can serve every dialog.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

// Fully expands the bottom sheet once the dialog is shown
object ExpandOnShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // Throws unless the dialog is a BottomSheetDialog whose layout contains the Material sheet
        // view.
        val bottomSheet = (di as BottomSheetDialog)
                .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!

        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
