/*
 * Drives one open measurement ad session for a break item. createSession builds the session from
 * the item's verification scripts and starts it; the other methods forward player steps to the
 * session, its ad events or its video events; and onFinish ends it. All forwarding is null-safe,
 * so before createSession, after onFinish, or after a failed createSession the calls do nothing.
 * The OMSDK singleton must exist before createSession runs.
 */
package com.dratemex.mobile.client.android.om.clientsideom

import android.util.Log
import android.view.View
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.om.EmptyVerificationScriptResourcesException
import com.dratemex.mobile.client.android.om.OMEventPublisher
import com.dratemex.mobile.client.android.om.OMSDK
import com.dratemex.mobile.client.android.om.customOMRefId
import com.dratemex.mobile.client.android.om.verificationScriptResources
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.iab.omid.library.verizonmedia.adsession.AdEvents
import com.iab.omid.library.verizonmedia.adsession.AdSession
import com.iab.omid.library.verizonmedia.adsession.AdSessionConfiguration
import com.iab.omid.library.verizonmedia.adsession.AdSessionContext
import com.iab.omid.library.verizonmedia.adsession.Owner
import com.iab.omid.library.verizonmedia.adsession.VerificationScriptResource
import com.iab.omid.library.verizonmedia.adsession.video.InteractionType
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState
import com.iab.omid.library.verizonmedia.adsession.video.Position
import com.iab.omid.library.verizonmedia.adsession.video.VideoEvents
import java.net.MalformedURLException
import java.net.URL

/**
 * The open measurement session of a client-side (preroll) ad: its verification scripts come with
 * the ad from the ad server.
 */
class ClientSideOmEventPublisher(val breakItem: BreakItem, val vdmsPlayer: VDMSPlayer) : OMEventPublisher {

    /**
     * Readable from outside; set only by createSession and onFinish.
     */
    var adSession: AdSession? = null
        private set
    private var adEvents: AdEvents? = null
    private var videoEvents: VideoEvents? = null
    private var omException: Throwable? = null

    override fun setOMException(omException: Throwable?) {
        this.omException = omException
    }

    override fun clearOmException() {
        omException = null
    }

    override fun createSession() {
        // The break item must be a SapiBreakItem; any other type fails here with
        // ClassCastException.
        val sapiBreakItem = breakItem as SapiBreakItem
        // A resource whose URL is malformed is logged and dropped, and the rest keep their order.
        // Vendor, URL and parameters all come from the same entry.
        val resources = sapiBreakItem.verificationScriptResources.mapNotNull {
            try {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(it.vendor, URL(it.url), it.params)
            } catch (e: MalformedURLException) {
                Log.w(TAG, "bad verification script URL ${it.url}")
                null
            }
        }
        // With no usable script left, no session is made and the fields keep their earlier values;
        // the exception carries the custom reference id.
        if (resources.isEmpty()) {
            throw EmptyVerificationScriptResourcesException("refId=${sapiBreakItem.customOMRefId}")
        }
        val context = AdSessionContext.createNativeAdSessionContext(
            OMSDK.getINSTANCE().partner, OMSDK.getINSTANCE().omidJsServiceContent, resources, sapiBreakItem.customOMRefId
        )
        // Both impressions and video events are owned by the native app side.
        val configuration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false)
        val session = AdSession.createAdSession(configuration, context)
        adSession = session
        // The ad event and video event objects are created from the session before start is
        // called.
        adEvents = AdEvents.createAdEvents(session)
        videoEvents = VideoEvents.createVideoEvents(session)
        session.start()
    }

    /**
     * Before createSession this registers nothing, so the view has to be registered after the
     * session exists.
     */
    override fun registerAdView(adView: View) {
        adSession?.registerAdView(adView)
    }

    override fun impressionOccurred() {
        adEvents?.impressionOccurred()
    }

    override fun onVolumeChanged(previous: Float, current: Float) {
        videoEvents?.volumeChange(current)
    }

    override fun onStart(videoDuration: Float, videoPlayerVolume: Float) {
        videoEvents?.start(videoDuration, videoPlayerVolume)
    }

    /**
     * Finishing and then clearing all three fields turns later calls into no-ops, and a new
     * createSession can then start a fresh session.
     */
    override fun onFinish() {
        adSession?.finish()
        adSession = null
        adEvents = null
        videoEvents = null
    }

    override fun onMidpoint() {
        videoEvents?.midpoint()
    }

    override fun onComplete() {
        videoEvents?.complete()
    }

    override fun onFirstQuartile() {
        videoEvents?.firstQuartile()
    }

    override fun onThirdQuartile() {
        videoEvents?.thirdQuartile()
    }

    override fun onPlayerStateChanged(playerState: PlayerState) {
        videoEvents?.playerStateChange(playerState)
    }

    override fun onPaused() {
        videoEvents?.pause()
    }

    override fun onResumed() {
        videoEvents?.resume()
    }

    override fun onBufferStart() {
        videoEvents?.bufferStart()
    }

    override fun onBufferFinish(playerMediaTime: Long, playerState: Long, bufferingStartedMediaTime: Long) {
        videoEvents?.bufferFinish()
    }

    override fun onAddFriendlyObstruction(view: View) {
        adSession?.addFriendlyObstruction(view)
    }

    override fun onRemoveAllFriendlyObstructions() {
        adSession?.removeAllFriendlyObstructions()
    }

    override fun onRemoveFriendlyObstruction(view: View) {
        adSession?.removeFriendlyObstruction(view)
    }

    override fun onNonSkippableAdLoaded(isWithFinalSlate: Boolean, position: Position) {
    }

    override fun adUserInteraction(interactionType: InteractionType) {
        videoEvents?.adUserInteraction(interactionType)
    }

    companion object {
        private const val TAG = "ClientSideOmPublisher"
    }
}
