/*
 * Mutable progress snapshot of an experience download, with bytes written and total size.
 */
package com.mellabex.arsdk.api

data class ExperienceDownloadInfo(var currentProgress: Float,
        var totalBytesWritten: Long, var totalSizeInBytes: Long)
