/*
 * Wraps a YahooNativeAdUnit so that a click can open an AR experience instead of the usual ad
 * presentation, while passing every other interface member straight to the wrapped unit. The host
 * calls startPrefetching first, which builds an ARExperienceProvider with this object as its
 * listener and asks it to check the experience URL. The provider then calls back here: an
 * available experience starts an asset prefetch, a finished prefetch either marks the experience
 * unavailable or reports onAssetsFetched, and errors reach onAssetsFetchError. notifyClicked reads
 * the shared experienceUnavailable flag and the provider to decide between launching AR and firing
 * the click itself, or passing the click through unchanged.
 */
package com.mellabex.arsdkadintegration

import android.content.Context
import android.view.View

import com.flurry.android.impl.ads.controller.AdUnitData
import com.flurry.android.impl.ads.enums.AdActionType
import com.flurry.android.impl.ads.protocol.v14.AdUnit
import com.flurry.android.internal.AdImage
import com.flurry.android.internal.AdParams
import com.flurry.android.internal.FeedbackEvent
import com.flurry.android.internal.IVideoState
import com.flurry.android.internal.InteractionContext
import com.flurry.android.internal.SponsoredAd
import com.flurry.android.internal.YahooNativeAdAsset
import com.flurry.android.internal.YahooNativeAdUnit
import com.mellabex.arsdk.api.ARExperienceProvider
import com.mellabex.arsdk.api.ExperienceDownloadInfo
import com.mellabex.arsdk.api.ExperienceException
import com.mellabex.arsdk.api.MarqueeAsset
import com.mellabex.arsdk.api.RYOTARExperienceProvider
import com.mellabex.arsdk.api.RYOTARExperienceProviderListener
import com.mellabex.arsdkadintegration.network.BaseRequest
import com.mellabex.arsdkadintegration.network.StringDataRequest

import java.net.URL

/**
 * Listener to make asynchronous checks to RYOTARExperienceProvider to enhance native ad unit
 */
class RyotNativeARAdUnit(private val nativeAdUnit : YahooNativeAdUnit, private val arExperienceURL: String, private val context: Context, val useLoadingScreen: Boolean = true) : YahooNativeAdUnit, RYOTARExperienceProviderListener {

    /**
     * Error codes for FetchListener.onError.
     */
    enum class FetchListenerError {
        FETCH_ERROR_UNKNOWN,
        FETCH_ERROR_NO_ADS
    }

    /**
     * Callbacks for the host; the asset callbacks below receive the wrapped nativeAdUnit, not this
     * wrapper, so a listener comparing ads by identity must use the wrapped unit.
     */
    interface FetchListener {
        fun onFetched(ad: YahooNativeAdUnit)
        fun onAssetsFetched(ad: YahooNativeAdUnit)
        fun onError(ad: YahooNativeAdUnit?, errorCode: FetchListenerError)
        fun onAssetsFetchError(ad: YahooNativeAdUnit?, error: Throwable)
    }

    /**
     * Optional; while null, every listener notification is skipped by the safe calls.
     */
    var fetchListener: FetchListener? = null

    /**
     * Assigned only in startPrefetching; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var arExperienceProvider : ARExperienceProvider
    /**
     * Starts false and is only ever set to true, when a prefetch finishes without a marquee asset;
     * nothing here resets it.
     */
    private var experienceUnavailable = false


    // Asynchronous check whether the experience is available, if it is, start prefetching the asset immediately
    internal fun startPrefetching() {
        // Each call replaces any earlier provider, and passing this as listener routes the
        // provider callbacks below to this object.
        this.arExperienceProvider = ARExperienceProvider(context, this)
        try {
            // An exception thrown synchronously here is only logged, so no FetchListener callback
            // fires for it and experienceUnavailable stays false.
            this.arExperienceProvider.checkForNewARExperience(arExperienceURL, null)
        } catch (e : Exception) {
            ARAdManager.getInstance().log("Failed to check experiences${e}")
        }
    }

    // Check whether the experience can be launched on click
    internal fun canLaunchActivity(): Boolean {
        // Returns true before any check has finished as well, because only a completed prefetch
        // with a null marquee asset flips the flag.
        return !experienceUnavailable
    }

    /**
     * Second step after checkForNewARExperience: only an available experience starts the prefetch,
     * passing userInfo through; when unavailable nothing happens here, no listener callback and no
     * change to experienceUnavailable.
     */
    override fun arExperienceIsAvailableForPrefetchCheckComplete(provider: RYOTARExperienceProvider, arExperienceKey: String, availableForPrefetch: Boolean, userInfo: Any?) {
        ARAdManager.getInstance().log("arExperienceIsAvailableForPrefetch: $availableForPrefetch")
        if (availableForPrefetch) {
            arExperienceProvider.prefetchARExperienceAssets(arExperienceURL, userInfo)
        }

    }

    
    /**
     * Third step: the marquee asset decides the outcome, so a null asset disables launching on
     * click without telling the listener, and a non-null one reports onAssetsFetched.
     */
    override fun arExperienceDidFinishPrefetching(provider: RYOTARExperienceProvider, arExperienceKey: String, marqueeAsset: MarqueeAsset?, userInfo: Any?) {

        ARAdManager.getInstance().log("arExperienceDidFinishPrefetching")

        if (marqueeAsset == null) {
            experienceUnavailable = true
        } else {
            fetchListener?.onAssetsFetched(nativeAdUnit)
        }

    }

    /**
     * Errors go to the listener but leave experienceUnavailable untouched, so a later click still
     * tries to launch the experience.
     */
    override fun arExperienceDidReturnError(provider: RYOTARExperienceProvider, arExperienceKey: String, exception: Throwable, userInfo: Any?) {

        ARAdManager.getInstance().log("arExperienceDidReturnError ${exception.localizedMessage}")

        fetchListener?.onAssetsFetchError(nativeAdUnit, exception)

    }

    /**
     * Download progress is ignored; the host learns only of completion or error.
     */
    override fun arExperienceDidUpdateDownloadProgress(provider: RYOTARExperienceProvider, arExperienceKey: String, downloadInfo: ExperienceDownloadInfo, userInfo: Any?) {
        //Not used
    }

    /**
     * From here on the YahooNativeAdUnit members forward to the wrapped unit; notifyClicked is the
     * only one with its own logic, and setCountdownTime also prints its argument.
     */
    override fun getCountdownTime(): Long? {
        return nativeAdUnit.countdownTime
    }

    override fun getSponsoredText(): String? {
        return nativeAdUnit.sponsoredText
    }

    override fun getTrackingViewForVideo(): View? {
        return nativeAdUnit.trackingViewForVideo
    }

    override fun isTileAd(): Boolean {
        return nativeAdUnit.isTileAd
    }

    override fun getDisplayType(): Int {
        return nativeAdUnit.displayType
    }

    override fun getFeedbackState(): Int {
        return nativeAdUnit.feedbackState
    }

    override fun getAdUnitSection(): String? {
        return nativeAdUnit.getAdUnitSection()
    }

    override fun getLandingPageUrl(): String? {
        return nativeAdUnit.landingPageUrl
    }

    override fun getDomain(): String? {
        return nativeAdUnit.domain
    }

    override fun getPrivacyPolicyURL(): URL? {
        return nativeAdUnit.privacyPolicyURL
    }

    override fun get627By627Image(): AdImage? {
        return nativeAdUnit.get627By627Image()
    }

    override fun getAppIcon(): AdImage? {
        return nativeAdUnit.appIcon
    }

    override fun getDownloadCountValue(): Int {
        return nativeAdUnit.downloadCountValue
    }

    override fun getRatingPercent(): Double {
        return nativeAdUnit.ratingPercent
    }

    override fun getViewabilityPercentVisible(): Int {
        return nativeAdUnit.viewabilityPercentVisible
    }

    override fun getRatingCount(): Int {
        return nativeAdUnit.ratingCount
    }

    override fun getCreativeId(): String? {
        return nativeAdUnit.creativeId
    }

    override fun getSponsoredAdAsset(): SponsoredAd? {
        return nativeAdUnit.sponsoredAdAsset
    }

    override fun getCallToActionSection(): YahooNativeAdUnit.CallToActionSection? {
        return nativeAdUnit.callToActionSection
    }

    override fun notifyFeedbackInfoClicked(interactionContext: InteractionContext?) {
        nativeAdUnit.notifyFeedbackInfoClicked(interactionContext)
    }

    override fun getMaxAds(): Int {
        return nativeAdUnit.maxAds
    }

    override fun getTileAdRendererUrl(): String? {
        return nativeAdUnit.tileAdRendererUrl
    }

    /**
     * Property assignments like this one call the wrapped unit's Java setter, because Kotlin
     * exposes get/set pairs as properties.
     */
    override fun setTrackingViewForVideo(trackingViewForVideo: View?) {
        nativeAdUnit.trackingViewForVideo = trackingViewForVideo
    }

    override fun setTrackingViewForImpression(adView: View?, unusedParams: Map<String, String>?) {
        nativeAdUnit.setTrackingViewForImpression(adView, unusedParams)
    }

    override fun setCallToActionSection(callToActionSection: YahooNativeAdUnit.CallToActionSection?) {
        nativeAdUnit.callToActionSection = callToActionSection
    }

    /**
     * Setters that return YahooNativeAdUnit hand back whatever the wrapped unit returns, so
     * chained calls continue on that unit rather than on this wrapper.
     */
    override fun setRatingPercent(ratingPercent: Double): YahooNativeAdUnit? {
        return nativeAdUnit.setRatingPercent(ratingPercent)
    }

    override fun get1200By627Image(): AdImage? {
        return nativeAdUnit.get1200By627Image()
    }

    override fun getRichHeadline(): CharSequence? {
        return nativeAdUnit.richHeadline
    }

    override fun getAdDomain(): String? {
        return nativeAdUnit.adDomain
    }

        override fun setAppIcon(appIcon: AdImage?): YahooNativeAdUnit? {
        return nativeAdUnit.setAppIcon(appIcon)
    }

    override fun notifyCallToActionClicked(params: AdParams?) {
        nativeAdUnit.notifyCallToActionClicked(params)
    }

    override fun getLRECAdMarkUp(): String? {
        return nativeAdUnit.getLRECAdMarkUp()
    }

    override fun isCallActionAvailable(): Boolean {
        return nativeAdUnit.isCallActionAvailable
    }

    override fun getInventorySourceId(): String? {
        return nativeAdUnit.inventorySourceId
    }

    override fun processLogStaticImpressionAfterClicked() {
        nativeAdUnit.processLogStaticImpressionAfterClicked()
    }

    override fun setTrackedFlags(flags: Short) {
        nativeAdUnit.trackedFlags = flags
    }

    override fun getUIParams(): String? {
        return nativeAdUnit.getUIParams()
    }

    override fun setAppName(appName: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setAppName(appName)
    }

    override fun getAppInfo(): String? {
        return nativeAdUnit.appInfo
    }

    override fun setFeedbackState(feedbackState: Int) {
        nativeAdUnit.feedbackState = feedbackState
    }

    override fun setCountdownTime(countdownTime: Long?) {
        // Prints the value to standard output before forwarding it.
        println("setCountdownTime $countdownTime")
        nativeAdUnit.countdownTime = countdownTime
    }

    override fun getInteractionType(): String? {
        return nativeAdUnit.interactionType
    }

    override fun setInventorySourceId(inventorySourceId: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setInventorySourceId(inventorySourceId)
    }

    override fun getSummary(): String? {
        return nativeAdUnit.summary
    }

    override fun notifyFeedbackLearnMoreClicked(interactionContext: InteractionContext?) {
        nativeAdUnit.notifyFeedbackLearnMoreClicked(interactionContext)
    }

    override fun getTrackedFlags(): Short {
        return nativeAdUnit.trackedFlags
    }

    override fun getVideoState(): IVideoState? {
        return nativeAdUnit.videoState
    }

    override fun getClickHitRegion(): Int {
        return nativeAdUnit.clickHitRegion
    }

    override fun notifyEvent(eventType: Int, params: AdParams?) {
        nativeAdUnit.notifyEvent(eventType, params)
    }

    override fun isVideoAd(): Boolean {
        return nativeAdUnit.isVideoAd
    }

    override fun processEndCardImpression(params: Map<String, String>?) {
        nativeAdUnit.processEndCardImpression(params)
    }

    override fun getViewabilityDuration(): Long {
        return nativeAdUnit.viewabilityDuration
    }

    override fun notifyAdIconClicked() {
        nativeAdUnit.notifyAdIconClicked()
    }

    override fun getHeadline(): String? {
        return nativeAdUnit.headline
    }

    override fun setTrackingViewForCarouselCard(trackingViewForCarouselCard: View?, params: AdParams?) {
        nativeAdUnit.setTrackingViewForCarouselCard(trackingViewForCarouselCard, params)
    }

    override fun setVideoState(videoState: IVideoState?) {
        nativeAdUnit.videoState = videoState
    }

    override fun getShowURLFormat(): String? {
        return nativeAdUnit.showURLFormat
    }

    override fun notifyAdExpanded(adParams: AdParams?, adView: View?) {
        nativeAdUnit.notifyAdExpanded(adParams, adView)
    }

    override fun notifyAdCollapsed(adParams: AdParams?, adView: View?) {
        nativeAdUnit.notifyAdCollapsed(adParams, adView)
    }

    override fun getSponsor(): String? {
        return nativeAdUnit.sponsor
    }

    /**
     * Chooses between two click paths: AR launched, where the ad is not presented and the click
     * redirect is fired here, or the wrapped unit's normal click handling with the caller's
     * params.
     */
    override fun notifyClicked(params: AdParams?) {

        // launched is true when the launch call returns or reports an experience already running,
        // and false when the flag is set or any other exception occurs; a click before
        // startPrefetching lands here too, since the uninitialized provider throws a
        // RuntimeException caught below.
        val launched = if(!experienceUnavailable) {
            try {
                arExperienceProvider.launchARExperienceWhenReady(arExperienceURL, context)
                true
            } catch (exception : ExperienceException.ExperienceAlreadyStartedException) {
                ARAdManager.getInstance().log("Experience has been started already: ${exception.localizedMessage}")
                true
            } catch (exception : Exception) {
                // Any other launch failure falls back to the normal click, so the user still gets
                // the ad's own behaviour.
                ARAdManager.getInstance().log("Can not launch experience: ${exception.localizedMessage}")
                false
            }
        } else {
            false
        }

        if(launched) {
            // Replaces the caller's params with do-not-present params, so the wrapped unit records
            // the click without opening its own landing page; the caller's params are dropped on
            // this path.
            nativeAdUnit.notifyClicked(AdParams.buildDoNotPresentParams())

            // The callback is looked up under the key "clicked" in the current ad frame's
            // callbacks.
            val callback = nativeAdUnit.adUnitData.currentAdFrame.callbacks["clicked"]
            // Walking the callback: the first command whose action type is AC_PROCESS_REDIRECT
            // supplies its "url" param; if there is no such command, or it has no params or no
            // url, the chain yields null and no request is sent.
            if (callback != null) {
                // Fire the redirect url of the click callback ourselves since the ad is not presented
                val redirectUrl = callback.commands.firstOrNull { it.adAction.actionType == AdActionType.AC_PROCESS_REDIRECT }
                        ?.adAction
                        ?.params
                        ?.get("url") as String?
                if (redirectUrl != null) {
                    // Sent asynchronously on the default executor and not awaited, so the response
                    // and any failure never reach this method.
                    StringDataRequest(redirectUrl, 0).executeAsync(BaseRequest.getDefaultExecutor())
                }
            }
        } else {
            // Without a launched experience the click goes to the wrapped unit with the caller's
            // original params.
            nativeAdUnit.notifyClicked(params)
        }

    }

    override fun getRatingString(): String? {
        return nativeAdUnit.ratingString
    }

    override fun notifyFeedback(feedbackEvents: FeedbackEvent?) {
        nativeAdUnit.notifyFeedback(feedbackEvents)
    }

    override fun setClickUrl(clickUrl: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setClickUrl(clickUrl)
    }

    override fun setClickHitRegion(clickHitRegion: Int) {
        nativeAdUnit.clickHitRegion = clickHitRegion
    }

    override fun setRequestId(requestId: String?) {
        nativeAdUnit.requestId = requestId
    }

    override fun getAppName(): String? {
        return nativeAdUnit.appName
    }

    /**
     * Removal is only forwarded; the provider and fetchListener held here stay as they are.
     */
    override fun notifyRemoved() {
        nativeAdUnit.notifyRemoved()
    }

    override fun getAdUnitData(): AdUnitData? {
        return nativeAdUnit.adUnitData
    }

    override fun getInteractionTypeVal(): Int {
        return nativeAdUnit.interactionTypeVal
    }

    override fun getMediaType(): Int {
        return nativeAdUnit.mediaType
    }

    override fun setClickUrlForFlurry(clickUrlForFlurry: String?) {
        nativeAdUnit.clickUrlForFlurry = clickUrlForFlurry
    }

    override fun getMinAds(): Int {
        return nativeAdUnit.minAds
    }

    override fun getTileAdAssetsJson(): String? {
        return nativeAdUnit.tileAdAssetsJson
    }

    override fun get82By82Image(): AdImage? {
        return nativeAdUnit.get82By82Image()
    }

    override fun getVideoSection(): YahooNativeAdUnit.VideoSection? {
        return nativeAdUnit.videoSection
    }

    override fun getFeedbackInfoUrl(): URL? {
        return nativeAdUnit.feedbackInfoUrl
    }

    override fun setPackageName(packageName: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setPackageName(packageName)
    }

    override fun isDynamicNonCallCTAAvailable(): Boolean {
        return nativeAdUnit.isDynamicNonCallCTAAvailable
    }

    override fun getClickUrlForFlurry(): String? {
        return nativeAdUnit.clickUrlForFlurry
    }

    override fun setLandingPageUrl(landingPageUrl: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setLandingPageUrl(landingPageUrl)
    }

    override fun getFeedbackBeaconUrlFormat(): String? {
        return nativeAdUnit.feedbackBeaconUrlFormat
    }

    override fun setLayoutType(layoutType: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setLayoutType(layoutType)
    }

    override fun getRequestId(): String? {
        return nativeAdUnit.requestId
    }

    override fun getClickURLFormat(): String? {
        return nativeAdUnit.clickURLFormat
    }

    /**
     * Impressions are forwarded as they are, whatever the AR state.
     */
    override fun notifyShown(adParams: AdParams?, adView: View?) {
        nativeAdUnit.notifyShown(adParams, adView)
    }

    override fun getAsset(assetName: String?): YahooNativeAdAsset? {
        return nativeAdUnit.getAsset(assetName)
    }

    override fun get180By180Image(): AdImage? {
        return nativeAdUnit.get180By180Image()
    }

    override fun getShareURL(): URL? {
        return nativeAdUnit.shareURL
    }

    override fun notifyAdIconClicked(interactionContext: InteractionContext?) {
        nativeAdUnit.notifyAdIconClicked(interactionContext)
    }

    override fun setCreativeId(creativeId: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setCreativeId(creativeId)
    }

    override fun getPackageName(): String? {
        return nativeAdUnit.packageName
    }

    override fun getId(): String? {
        return nativeAdUnit.id
    }

    override fun getAssetList(): MutableList<YahooNativeAdAsset>? {
        return nativeAdUnit.assetList
    }

    override fun setRatingString(ratingString: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setRatingString(ratingString)
    }

    override fun getAdGuIds(): List<String>? {
        return nativeAdUnit.adGuIds
    }

    override fun getAdUnit(): AdUnit? {
        return nativeAdUnit.adUnit
    }

    override fun getCategory(): String? {
        return nativeAdUnit.category
    }

    override fun getClickUrl(): String? {
        return nativeAdUnit.clickUrl
    }

    override fun getLayoutType(): Int {
        return nativeAdUnit.layoutType
    }

    override fun getPortraitImage(): AdImage? {
        return nativeAdUnit.portraitImage
    }

    override fun getRichSummary(): CharSequence? {
        return nativeAdUnit.richSummary
    }

    /**
     * Expiry comes from the wrapped unit alone; the AR prefetch state has no effect on it.
     */
    override fun isExpired(): Boolean {
        return nativeAdUnit.isExpired
    }

    override fun notifyHideIconClicked(interactionContext: InteractionContext?) {
        nativeAdUnit.notifyHideIconClicked(interactionContext)
    }

    override fun notifyVideoEvent(event: Int, adParams: AdParams?) {
        nativeAdUnit.notifyVideoEvent(event, adParams)
    }

    override fun setCategory(category: String?): YahooNativeAdUnit? {
        return nativeAdUnit.setCategory(category)
    }

    override fun setDownloadCountValue(downloadCountValue: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setDownloadCountValue(downloadCountValue)
    }

    override fun setMaxAds(maxAds: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setMaxAds(maxAds)
    }

    override fun setMinAds(minAds: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setMinAds(minAds)
    }

    override fun setRatingCount(ratingCount: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setRatingCount(ratingCount)
    }

    /**
     * Returns the wrapped unit's result, like the other chaining setters, not this wrapper.
     */
    override fun setUnitLayoutType(unitLayoutType: Int): YahooNativeAdUnit? {
        return nativeAdUnit.setUnitLayoutType(unitLayoutType)
    }

}
