package com.valsatec.mobile.client.android.opss.util

import java.util.Locale

internal object BitrateHelper {
    fun humanReadableByteCount(bytes: Long, si: Boolean, isBits: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return if (isBits) "$bytes b" else "$bytes B"
        // exp is at least 1 here because bytes >= unit. For example, (1500000, false, false) gives
        // exp 2, prefix "Mi" and "1.4 MiB".
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1].toString() + if (si) "" else "i"
        return if (isBits) {
            String.format(Locale.US, "%.1f %sb", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
        } else {
            String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
        }
    }
}
