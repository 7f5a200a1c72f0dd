/*
 * A Parcelable holder that pairs an annotation type with its raw annotation payload. The payload
 * may be null and can be replaced after construction through the setter.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoAnnotationDetails(val videoAnnotationType: String, private var annotationData: String? = null): Parcelable {
    fun getAnnotationData(): String? = annotationData

    fun setAnnotationData(videoAnnotationData: String?) {
        annotationData = videoAnnotationData
    }

    /**
     * Prints the full payload, so a large payload makes a long string.
     */
    override fun toString(): String {
        return buildString {
            append("VideoAnnotationDetails(")
            append("videoAnnotationType=$videoAnnotationType, ")
            append("annotationData=$annotationData")
            append(")")
        }
    }
}
