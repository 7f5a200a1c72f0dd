/*
 * Requests one preroll per getAdBreak call. Each request is tagged with a fresh refId and sent to
 * a new Skyhigh instance from the shared factory, and the result comes back through the adapter as
 * onHelperAvailable or onErrorInfo. Both callbacks drop answers whose refId is not the pending
 * one. The companion fields are shared by all delegates, and a null factory ends every request at
 * once with code -1.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import android.os.CancellationSignal
import android.os.SystemClock
import android.util.Log
import com.dratemex.mobile.ad.client.SkyhighFactory
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats
import com.dratemex.mobile.client.android.commondatautils.AdPosition
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdBreakEventListener
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdBreakResponseListener
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.AdEventMediator
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.PALInfo
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.NoOpLoaderWrapper
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.PalLoaderWrapper
import java.util.UUID

/**
 * Gets the preroll of a SAPI video from Skyhigh: asks the ad server (through the factory that
 * SkyhighInit installed), turns the resolved pods into a break, and gives each break item the
 * mediator that sends its ad events to the BATS and VAST processors.
 */
class SkyhighAdsDelegate : AdsDelegate<SapiMediaItem>, HelperAvailableListener {

    companion object {
        private const val TAG = "SkyhighAdsDelegate"
        const val NO_FACTORY_ERROR_CODE = -1
        const val NO_ADS_RESULT_CODE = 1

        @JvmStatic
        var vastEventProcessor: VastEventProcessor? = null

        @JvmStatic
        var batsEventProcessor: BatsEventProcessor? = null

        /**
         * Starts as the no-op wrapper, so until another wrapper is set, requests send the
         * Not_Available nonce and an empty PALInfo.
         */
        @JvmStatic
        var palLoaderWrapperFromSkyHighInit: PalLoaderWrapper = NoOpLoaderWrapper()

        @JvmStatic
        var skyhighFactory: SkyhighFactory? = null

        /**
         * Read from AbstractAdaptersFactory.current once, when the companion is initialised; later
         * changes to current do not reach this field.
         */
        @JvmStatic
        var adaptersFactory: AbstractAdaptersFactory = AbstractAdaptersFactory.current
    }

    var palInfo: PALInfo = palLoaderWrapperFromSkyHighInit.palInfo
        private set

    private var adBreakEventListener: AdBreakEventListener? = null
    private var autoPlay = false
    private var muted = false
    private var responseListener: AdBreakResponseListener? = null
    private var requestBreakItem: SapiBreakItem? = null
    private var requestStartMs = 0L
    private var cancellationSignal: CancellationSignal? = null
    private var pendingRefId: String? = null

    override fun setAdBreakEventListener(adBreakEventListener: AdBreakEventListener?) {
        this.adBreakEventListener = adBreakEventListener
    }

    override fun updatePlayerInfo(autoPlay: Boolean, muted: Boolean) {
        this.autoPlay = autoPlay
        this.muted = muted
    }

    override fun getAdBreak(mediaItem: SapiMediaItem, adBreakResponseListener: AdBreakResponseListener) {
        responseListener = adBreakResponseListener
        // Each request gets a new random refId as the pending one, so a late answer to an older
        // request fails the refId check in the callbacks.
        val refId = UUID.randomUUID().toString()
        pendingRefId = refId
        // This placeholder is announced through onAdRequest and carries any no-ads or error
        // result; on success the listener gets the resolved items instead.
        val breakItem = SapiBreakItem.builder().type("ad").build().apply { this.refId = refId }
        breakItem.setAdEventMediator(AdEventMediator())
        requestBreakItem = breakItem
        val factory = skyhighFactory
        // Without a factory, the listener gets onAdResolution with code -1 straight away and never
        // gets onAdRequest.
        if (factory == null) {
            Log.w(TAG, "Skyhigh is not initialised; playing without ads")
            adBreakResponseListener.onAdResolution(breakItem, NO_FACTORY_ERROR_CODE, "skyhigh not initialised")
            return
        }
        val palLoaderWrapper = palLoaderWrapperFromSkyHighInit
        palInfo = palLoaderWrapper.palInfo
        adBreakResponseListener.onAdRequest(breakItem, AdPosition.PREROLL)
        // The clock starts after onAdRequest returns, so the listener's own work there is not
        // counted in the resolution latency.
        requestStartMs = SystemClock.elapsedRealtime()
        val skyhigh = factory.create()
        skyhigh.addAdResolverListener(adaptersFactory.createAdapter(this, mediaItem))
        // A null vrm or experience name is sent as an empty string, and the returned signal is
        // kept so cancel can stop the resolution.
        cancellationSignal = skyhigh.prepareAndMayResolveAdBreaks(
            refId,
            mediaItem.vrm?.toString() ?: "",
            AdPosition.PREROLL,
            palLoaderWrapper.getNonceString(),
            mediaItem.experienceName ?: "",
            mediaItem.containerHeight,
            mediaItem.containerWidth
        )
    }

    override fun onHelperAvailable(refId: String, sapiBreakCreator: SapiBreakCreator, adResolutionStats: AdResolutionStats) {
        // After cancel, pendingRefId is null, which no non-null refId equals, so both callbacks
        // ignore any answer that still arrives.
        if (refId != pendingRefId) return
        val listener = responseListener ?: return
        val latencyMs = SystemClock.elapsedRealtime() - requestStartMs
        val adBreak = sapiBreakCreator.getSapiBreakWithLogicallyMergedBreakItems()
        // Every item gets the same total latency, the ad server's network and parse times, and its
        // own new event mediator.
        adBreak.breakItems.orEmpty().forEach {
            it.adResolutionLatencyMs = latencyMs
            it.networkLatencyMs = adResolutionStats.networkLatencyMs
            it.responseParseTimeMs = adResolutionStats.responseParseTimeMs
            it.setAdEventMediator(AdEventMediator())
        }
        // An empty break is reported as onAdResolution with code 1 on the placeholder item, not as
        // an empty onAdBreakAvailable.
        if (adBreak.breakItems.isNullOrEmpty()) {
            requestBreakItem?.let { listener.onAdResolution(it, NO_ADS_RESULT_CODE, "no ads") }
        } else {
            listener.onAdBreakAvailable(adBreak)
        }
    }

    override fun onErrorInfo(refId: String, errorInfo: ErrorInfo, adResolutionStats: AdResolutionStats) {
        if (refId != pendingRefId) return
        val breakItem = requestBreakItem ?: return
        // On error, the timings go onto the placeholder item, which is then reported with the ad
        // server's error code and message.
        breakItem.adResolutionLatencyMs = SystemClock.elapsedRealtime() - requestStartMs
        breakItem.networkLatencyMs = adResolutionStats.networkLatencyMs
        breakItem.responseParseTimeMs = adResolutionStats.responseParseTimeMs
        responseListener?.onAdResolution(breakItem, errorInfo.code, errorInfo.message)
    }

    override fun cancel() {
        // The placeholder item is kept, but with no refId and no listener, nothing more is
        // reported for this request.
        cancellationSignal?.cancel()
        cancellationSignal = null
        pendingRefId = null
        responseListener = null
    }
}
