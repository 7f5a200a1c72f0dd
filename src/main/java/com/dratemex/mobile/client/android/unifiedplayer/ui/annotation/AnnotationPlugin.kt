/*
 * Holds an annotation plugin's settings (a handler URL, an enable flag and a context map) and
 * moves them across Android Parcels. writeToParcel writes the URL, then the flag as an int, then
 * the map, and the parcel constructor reads them back in that same order, so the two must change
 * together. Errors on either side are logged, not thrown, so a failed read leaves later fields at
 * their initial values.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation

import android.os.Parcel
import android.os.Parcelable
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.unifiedplayer.ui.Plugin

class AnnotationPlugin : Plugin {
    override val name: String
        get() = NAME
    private val tag = AnnotationPlugin::class.java.name

    var handlerUrl: String = ""
    var videoAnnotationEnabled: Boolean = true
    var annotationContext: Map<String, Any> = mutableMapOf<String, Any>()

    constructor(handlerUrl: String,
                videoAnnotationEnabled: Boolean,
                annotationContext: Map<String, Any>) {
        this.handlerUrl = handlerUrl
        this.videoAnnotationEnabled = videoAnnotationEnabled
        this.annotationContext = annotationContext
    }

    constructor(parcel: Parcel) {

        try {
            handlerUrl = parcel.readString()
            // Only 1 reads as true; writeToParcel writes 1 for true and 0 for false.
            videoAnnotationEnabled = parcel.readInt() == 1
            parcel.readMap(annotationContext, Map::class.java.classLoader)
        } catch ( pe: Exception) {
            TinyLoggerBase.logE(tag, " failure to read parcel: $pe ", pe)
        }
    }

    /**
     * Android finds the creator through the name CREATOR; createFromParcel just delegates to the
     * parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AnnotationPlugin> {
        override fun createFromParcel(parcel: Parcel): AnnotationPlugin {
            return AnnotationPlugin(parcel)
        }

        override fun newArray(size: Int): Array<AnnotationPlugin?> {
            return arrayOfNulls(size)
        }
        /**
         * Returned by name, so every instance reports "annotation".
         */
        const val NAME = "annotation"
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        try {
            dest?.writeString(handlerUrl)
            dest?.writeInt(if (videoAnnotationEnabled) 1 else 0)
            dest?.writeMap(annotationContext)

        } catch ( pe: Exception) {
            TinyLoggerBase.logE(tag, "failure writeToParcel: $pe ", pe)
        }

    }

    override fun describeContents(): Int {
        return 0
    }
}
