/*
 * Immutable Parcelable value of four interaction settings, built either by the data class
 * constructor or by the Java-friendly Builder, whose defaults mirror the constructor's.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.InteractionConfig
import kotlinx.android.parcel.Parcelize

/**
 * How the user may interact with an ad break item: chrome, seeking, skip offset and click URL.
 */
@Parcelize
data class SapiInteractionConfig(
    val chromeLess: Boolean = false,
    val allowSeek: Boolean = false,
    private val allowSkipOffset: Float = -1F,
    private val clickUrl: String? = null
) : InteractionConfig, android.os.Parcelable {

    /**
     * The skip offset and click URL are private properties, exposed only through these overrides
     * of InteractionConfig's getters.
     */
    override fun getAllowSkipOffset(): Float = allowSkipOffset
    override fun getClickUrl(): String? = clickUrl

    class Builder {
        private var chromeLess = false
        private var allowSeek = false
        /**
         * -1F matches the constructor default, so a Builder with nothing set builds the same value
         * as SapiInteractionConfig().
         */
        private var allowSkipOffset = -1F
        private var clickUrl: String? = null

        fun chromeLess(value: Boolean) = apply { chromeLess = value }
        fun allowSeek(value: Boolean) = apply { allowSeek = value }
        fun allowSkipOffset(value: Float) = apply { allowSkipOffset = value }
        fun clickUrl(value: String?) = apply { clickUrl = value }
        fun build() = SapiInteractionConfig(chromeLess, allowSeek, allowSkipOffset, clickUrl)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
