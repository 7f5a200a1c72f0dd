/*
 * A parcelable ad break item that pairs fixed break metadata (id, source, type, duration, config,
 * custom info) with runtime data held in a single RuntimeSapiBreakItemData value. Each runtime
 * setter swaps that value for a copy carrying the one changed field. The ad-derived properties (ad
 * type, logging, tracking URLs, asset URI) read from the ad in the current runtime data. When no
 * ad is set, they fall back to UNDEFINED, empty collections or null. Instances come from the
 * constructor or from Builder, which leaves runtime data and the mediator at their defaults.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.dratemex.mobile.ad.client.model.Ad
import com.dratemex.mobile.ad.client.model.AdType
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source
import kotlinx.android.parcel.Parcelize

@Suppress("UnusedPrivateMember")
@Parcelize
data class SapiBreakItem (
    private val id: String?,
    private val source: Source<*>?,
    private val type: String?,

    private var duration: Float,

    private val config: SapiInteractionConfig?,

    private val customInfo: Map<String, String> = mutableMapOf(),

    private var runtimeSapiBreakItemData: RuntimeSapiBreakItemData = RuntimeSapiBreakItemData(),

    private var adEventMediator: AdEventMediatorI? = null
) : BreakItem, RuntimeSapiBreakItemDataI {

    /**
     * Unset fields stay null, duration stays 0 and customInfo stays empty. build() never passes
     * runtime data or a mediator, so every built item starts with a fresh RuntimeSapiBreakItemData
     * and no mediator.
     */
    class Builder {
        private var id: String? = null
        private var source: Source<*>? = null
        private var type: String? = null
        private var duration: Float = 0F
        private var config: SapiInteractionConfig? = null
        private var customInfo: Map<String, String> = mutableMapOf()

        fun id(value: String?) = apply { this.id = value }
        fun source(value: Source<*>?) = apply { this.source = value }
        fun type(value: String?) = apply { this.type = value }
        fun duration(value: Float) = apply { this.duration = value }
        fun config(value: SapiInteractionConfig?) = apply { this.config = value }
        fun customInfo(value: Map<String, String>) = apply { this.customInfo = value }
        fun build() = SapiBreakItem(
            id = this.id,
            source = this.source,
            type = this.type,
            duration = this.duration,
            config = this.config,
            customInfo = this.customInfo
        )
    }

    companion object {
        /**
         * JvmStatic lets Java callers write SapiBreakItem.builder() instead of going through
         * Companion.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    override fun getId(): String? = id

    override fun getSource(): Source<*>? = source

    override fun getType(): String? = type

    override fun getDuration(): Float = duration

    override fun getConfig(): SapiInteractionConfig? = config

    override fun getCustomInfo(): Map<String, String> = customInfo

    fun getAdEventMediator(): AdEventMediatorI? = adEventMediator

    /**
     * The parameter is non-null, so this method can replace the mediator but never clear it back
     * to null.
     */
    fun setAdEventMediator(mediatorI: AdEventMediatorI) {
        adEventMediator = mediatorI
    }

    /**
     * Returns the current snapshot only. Setters install new copies rather than changing this
     * object, so a reference held here does not show later updates.
     */
    val runtimeData: RuntimeSapiBreakItemData
        get() = runtimeSapiBreakItemData

    /**
     * Evaluated on every read, so it follows any later change to ad, yielding UNDEFINED while no
     * ad is set.
     */
    val adType: AdType
        get() = ad?.type ?: AdType.UNDEFINED

    /**
     * Stores seconds as a float: 2500 ms becomes 2.5F. Because the divisor is a float literal, 500
     * ms gives 0.5F rather than being truncated to 0.
     */
    fun setDurationMs(durationMs: Long) {
        this.duration = durationMs / 1000.0F
    }

    val loggingObject: Map<String, String>
        get() = ad?.logging ?: mapOf()

    /**
     * Like each getter below, this rereads the current ad on every access and returns an empty
     * list when no ad is set.
     */
    val adSkipTrackingUrls: List<String> get() = ad?.getAdSkipTrackingUrls() ?: listOf()
    val clickTrackingUrls: List<String> get() = ad?.getClickTrackingUrls() ?: listOf()
    val completedTrackingUrls: List<String> get() = ad?.getCompletedTrackingUrls() ?: listOf()
    val errorTrackingUrls: List<String> get() = ad?.getErrorTrackingUrls() ?: listOf()
    val fallbackLoggingObject: List<Map<String, String>> get() = ad?.fallbackLogging ?: listOf()
    val firstQuartileTrackingUrls: List<String> get() = ad?.getFirstQuartileTrackingUrls() ?: listOf()
    val impressionTrackingUrls: List<String> get() = ad?.getImpressionTrackingUrls()  ?: listOf()
    val muteTrackingUrls: List<String> get() = ad?.getMuteTrackingUrls()  ?: listOf()
    val opportunityTrackingUrls: List<String> get() = ad?.getOpportunityTrackingUrls()  ?: listOf()
    val secondQuartileTrackingUrls: List<String> get() = ad?.getSecondQuartileTrackingUrls()  ?: listOf()
    val startTrackingUrls: List<String> get() = ad?.getStartTrackingUrls() ?: listOf()
    val thirdQuartileTrackingUrls: List<String> get() = ad?.getThirdQuartileTrackingUrls() ?: listOf()
    val unmuteTrackingUrls: List<String> get() = ad?.getUnmuteTrackingUrls() ?: listOf()

    /**
     * Only the first media file is considered. Null results when no ad is set, the ad has no media
     * files, or that file's url is null.
     */
    override fun getAssetURI(): String? {
        return ad?.mediaFiles?.firstOrNull()?.url
    }

    /**
     * Each runtime property below follows this pattern. The getter reads the current snapshot, and
     * the setter replaces the whole snapshot with a copy differing in one field.
     */
    override var isAdViewBeaconFired: Boolean
        get() = runtimeSapiBreakItemData.isAdViewBeaconFired
        set(isBeaconFired) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(isAdViewBeaconFired = isBeaconFired)
        }

    override var adInitializationLatencyMs: Long?
        get() = runtimeSapiBreakItemData.adInitializationLatencyMs
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(adInitializationLatencyMs = value)
        }

    override var adResolutionLatencyMs: Long?
        get() = runtimeSapiBreakItemData.adResolutionLatencyMs
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(adResolutionLatencyMs = value)
        }

    override var networkLatencyMs: Long?
        get() = runtimeSapiBreakItemData.networkLatencyMs
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(networkLatencyMs = value)
        }

    override var responseParseTimeMs: Long?
        get() = runtimeSapiBreakItemData.responseParseTimeMs
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(responseParseTimeMs = value)
        }

    /**
     * Setting the ad changes everything derived from it, including adType, the logging objects,
     * every tracking URL list and getAssetURI().
     */
    override var ad: Ad?
        get() = runtimeSapiBreakItemData.ad
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(ad = value)
        }

    override var refId: String?
        get() = runtimeSapiBreakItemData.refId
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(refId = value)
        }

    override var omInitInfo: OMInitInfo
        get() = runtimeSapiBreakItemData.omInitInfo
        set(value) {
            runtimeSapiBreakItemData = runtimeSapiBreakItemData.copy(omInitInfo = value)
        }
}
