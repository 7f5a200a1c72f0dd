/*
 * Implements OMEventPublisher by writing most Open Measurement events to the Android debug log
 * instead of reporting them, tagging every line with the custom reference string given at
 * construction. The only state is the last exception passed to setOMException. Each later log line
 * reports that exception until clearOmException resets it, so the order of those calls decides
 * what the lines show.
 */
package com.dratemex.mobile.client.android.om

import android.util.Log
import android.view.View

import com.iab.omid.library.verizonmedia.adsession.video.InteractionType
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState
import com.iab.omid.library.verizonmedia.adsession.video.Position
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData

class OMEventPublisherToLog(private val customReferenceData: String): OMEventPublisher {
    /**
     * Null means no error. Only setOMException and clearOmException change it, and logEvent reads
     * it.
     */
    private var omException: Throwable? = null

    /**
     * Uses the reference data's toString() as the tag string, so the logged format follows that
     * class.
     */
    constructor(customerReferenceData: OMCustomReferenceData):
            this(customerReferenceData.toString())

    private fun logEvent(s: String) {
        // Example: with reference "r1" and no exception, logEvent("onMidpoint") writes "
        // customReferenceData=r1, onMidpoint no exception". After setOMException(e), the suffix
        // becomes the exception's toString.
        Log.d(TAG, " customReferenceData=${customReferenceData}, ${s}" +
                if(omException == null) " no exception" else " $omException")
    }

    override fun adUserInteraction(type: InteractionType?) {
        // Passes the call to the interface's default instead of logging, so interactions never
        // appear in this log.
        super.adUserInteraction(type)
    }

    override fun setOMException(throwable: Throwable?) {
        omException = throwable
    }

    override fun clearOmException() {
        omException = null
    }

    override fun createSession() {
        logEvent("--------createSession-------")
    }

    override fun impressionOccurred() {
        logEvent("impressionOccurred")
    }

    override fun onAddFriendlyObstruction(view: View) {
        logEvent("onAddFriendlyObstruction{$view}")

    }

    override fun onBufferFinish(
        currentPlayTimeMs: Long,
        timeAfterStallStartMs: Long,
        videoTimeoutMs: Long
    ) {
        logEvent("onBufferFinish")

    }

    override fun onBufferStart() {
        logEvent("onBufferStart")

    }

    override fun onComplete() {
        logEvent("onComplete")

    }

    override fun onFinish() {
        // The hash marks, like the dashes in createSession, set session boundaries apart from
        // ordinary event lines.
        logEvent("#####onFinish#####")

    }

    override fun onFirstQuartile() {
        logEvent("onFirstQuartile")

    }

    override fun onMidpoint() {
        logEvent("onMidpoint")

    }

    override fun onNonSkippableAdLoaded(autoplay: Boolean, position: Position) {
    }

    override fun onPaused() {
        logEvent("onPaused()")

    }

    override fun onPlayerStateChanged(playerState: PlayerState) {
        logEvent("onPlayerStateChanged{playerState=${playerState}}")

    }

    override fun onRemoveAllFriendlyObstructions() {
        logEvent("onRemoveAllFriendlyObstructions")

    }

    override fun onRemoveFriendlyObstruction(view: View) {
        logEvent("onRemoveFriendlyObstruction{$view}")

    }

    override fun onResumed() {
        logEvent("onResumed")

    }

    override fun onStart(duration: Float, playerAudioLevel: Float) {
        logEvent("onStart{duration=$duration playerAudioLevel=${playerAudioLevel}}")

    }

    override fun onThirdQuartile() {
        logEvent("onThirdQuartile")

    }

    override fun onVolumeChanged(volumeBegin: Float, volumeEnd: Float) {
        logEvent("onVolumeChanged: volumeBegin: $volumeBegin volumeEnd: $volumeEnd")

    }

    override fun registerAdView(adView: View) {
        logEvent("registerAdView{$adView}")
    }

    companion object {
        private const val TAG = "OMEventPublisherToLog"
    }
}
