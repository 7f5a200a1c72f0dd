package com.quatador.mobile.ads.sponsoredmoments.promotions.placement

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.ads.sponsoredmoments.promotions.client.PromotionsRequest
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PlacementConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionFetchCallback
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionManager
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Monalixa
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromotionViewFactory
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.quatador.mobile.analytics.Config
import com.yahoo.mobile.client.share.logging.Log
import java.lang.ref.WeakReference

/**
 * Promotion Placement for Consumption by User
 */
class PromotionPlacement(context: Context) : AbstractBasePromotionPlacement(context), PromotionFetchCallback {
    /**
     * Kept by both container-based bind methods so that onPromoFetched can build into the same
     * container when a promotion arrives later.
     */
    private var adContainer: ViewGroup? = null
    /**
     * Set only by getOverlayBannerPromotion. When it is non-null, onPromoFetched takes the overlay
     * path instead of getSubscriptionForContainer.
     */
    private var layoutContainer: ViewGroup? = null
    /**
     * Held weakly, so the placement does not keep the host's callback alive. Once the callback is
     * collected, onPromoReady and onPromoError are skipped silently.
     */
    private var callbackRef: WeakReference<PromotionPlacementCallback>? = null
    /**
     * Held weakly. bindPlacement hands its current referent to each newly created view, so a
     * listener set after a view is bound does not reach that view.
     */
    private var eventListenerRef: WeakReference<onPromotionEventListener>? = null
    /**
     * Guards both initWithConfig overloads. It is set only after the fetch and the layout lookup
     * finish without an exception, so a failed init can run again.
     */
    private var isInitialized: Boolean = false
    /**
     * Read from optionalFields under "app_side_layout". When it is null, every bind path inflates
     * R.layout.promotion_default.
     */
    private var customLayoutId: Int? = null
    private val logTag = PromotionPlacement::class.java.simpleName
    val TAG: String
        get() = logTag


    /**
     * Kept across fetches and overwritten only when a config supplies a non-null sdkVersion, so a
     * later config without one reuses the earlier value.
     */
    private var sdkVersion: String = "unknown version"

    /**
     * Pairs the response with the first placement listed in the promotion config. The promotion is
     * only stored here: no view is built and no callback fires.
     */
    private fun handleRequestComplete(response: Monalixa) {
        mPromotion = Promotion(
            mPromotionConfig?.placement?.get(0)!!,
            response)
    }

    /**
     * Drops any earlier promotion, so the bind methods produce no new view after a failed request.
     * The error itself is not forwarded.
     */
    private fun handleRequestError(error: PromotionServiceError) {
        mPromotion = null
    }


    /**
     * Has two routes. When useCache is true and there is no placement config, PromotionManager
     * supplies the promotion directly. Otherwise a network request is built, and its result lands
     * later through the listener.
     */
    private fun fetchPromotions(promotionConfig: PromotionConfig, placementConfig: PlacementConfig?) {
        // Both configs are stored before branching, so the response handlers and the bind methods
        // read the same configs.
        mPromotionConfig = promotionConfig
        mPlacementConfig = placementConfig
        mPromotionConfig?.let {
            if (mPromotionConfig?.sdkVersion != null) sdkVersion = mPromotionConfig?.sdkVersion!!
            try {
                // For example, useCache = true with placementConfig = null takes the cache path,
                // while useCache = true with a placement config still goes to the network.
                if (mPromotionConfig?.useCache == true && (mPlacementConfig == null)) {
                    // The public init overload also registers this placement as a fetch listener,
                    // so a promotion delivered later arrives through onPromoFetched.
                    mPromotion = PromotionManager.getPromotionWithFetch(mPromotionConfig?.placement?.get(0)!!)
                } else {
                    // The placement's own header takes precedence over the promotion config's header
                    val requestUrlHeader: String? = if (mPlacementConfig?.requestUrlHeader != null) mPlacementConfig?.requestUrlHeader
                    else mPromotionConfig?.requestUrlHeader
                    // Each config field is force-unwrapped, and the placement string comes from
                    // the placement config. A null in either throws before any request starts and
                    // lands in the catch below.
                    PromotionsRequest(MiscUtils.getCookie(),
                        mPromotionConfig?.applicationId!!,
                        mPromotionConfig?.bundleId!!,
                        MiscUtils.getUserAgentString(mPromotionConfig?.applicationContext!!),
                        mPlacementConfig?.placement!!,
                        mPromotionConfig?.appVersion!!,
                        mPromotionConfig?.apiUrl!!,
                        sdkVersion,
                        mPromotionConfig?.device!!,
                        mPromotionConfig?.platform!!,
                        mPromotionConfig?.bucket!!,
                        mPromotionConfig?.optionalFields!!,
                        mPromotionConfig?.enableSSLPinning!!,
                        mPromotionConfig?.showTest!!,
                        PromotionManager.getPageContext(placementConfig?.pageContext),
                        requestUrlHeader,
                        object : PromotionsRequest.IPromotionsClientResponseListener {
                            override fun onError(error: PromotionServiceError) {
                                handleRequestError(error)
                            }

                            // Both callbacks only update mPromotion. A view appears only when a
                            // bind method runs afterwards, or when onPromoFetched arrives.
                            override fun onResponse(response: Monalixa) {
                                handleRequestComplete(response)
                            }
                        }).makePromotionsServiceRequest()
                }
            } catch (e: Exception) {
                // The exception is only logged. Callers see no error, and mPromotion keeps its
                // previous value.
                Log.e(TAG, "Failure with error in fetch promotions: " + e.message)
            }
        }
    }

    /**
     * Returns null when no promotion is stored. Otherwise it logs a view-created event, asks
     * PromotionViewFactory for a view, and binds it into mMainContainer, which callers set before
     * calling.
     */
    fun bindPlacement(promotionLayout: View): View? {
        mPromotion?.let { promo ->
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_CREATED,
                Config.EventTrigger.SCREEN_VIEW,
                mPromotionConfig?.placement?.get(0)!!,
                mPromotion?.experienceId,
                promo.format,
                "monalixa",
                "adobe",
                mPromotion?.actionData
            )
            // The factory result is nullable, so the method can still return null even with a
            // promotion present.
            val promotionView = PromotionViewFactory.createPromotionView(context, mPromotion!!, mPromotionConfig)
            // If the listener has been collected, get() yields null, and that null is passed to
            // the view.
            eventListenerRef?.let {
                promotionView?.setOnPromotionEventListener(it.get())
            }
            return promotionView?.bind(mMainContainer, mPromotion, promotionLayout)
        }
        return null
    }


    /**
     * Bind a view to the [adContainer] and overlay it on the [layoutContainer]
     * @param adContainer
     * @param layoutContainer
     */
    fun getOverlayBannerPromotion(adContainer: ViewGroup, layoutContainer: ViewGroup) {
        // Both containers are stored even when no promotion exists yet, so onPromoFetched can
        // repeat the overlay build later.
        this.adContainer = adContainer
        this.layoutContainer = layoutContainer
        // Only a promotion with an offer is built. Otherwise mPromotionView keeps any earlier
        // view, and that view is what gets posted below.
        mPromotion?.let { promotion ->
            if (promotion.offer != null) {
                mMainContainer = adContainer
                // Cleared during the build and set afterwards, even if bindPlacement returned
                // null. onPromoFetched checks this flag to avoid rebuilding.
                isPromotionCreated = false
                val layoutInflater = LayoutInflater.from(context)
                // Inflated without attaching, so the container only supplies layout params.
                // Placement is left to bind and the post below.
                val promotionLayout = layoutInflater.inflate(customLayoutId ?: R.layout.promotion_default, mMainContainer, false)
                mPromotionView = bindPlacement(promotionLayout)
                isPromotionCreated = true

            }
        }
        // Needed to manually place the view in the layout container, on the main thread
        mPromotionView?.let {
            // The posted block runs later on the main thread, by which time mPromotionView may
            // have been replaced, so it is read again inside.
            Handler(Looper.getMainLooper()).post {
                mPromotionView?.let { promotionView ->
                    if (promotionView.parent == null) {
                        layoutContainer.addView(promotionView)
                    }
                }
            }
        }
    }

    /**
     * Bind a view to the [adContainer]
     * @param adContainer
     * @return the view bound to the container
     */
    fun getSubscriptionForContainer(adContainer: ViewGroup): View? {
        // layoutContainer is not cleared here. If an overlay call came earlier, onPromoFetched
        // still takes the overlay path.
        this.adContainer = adContainer
        mPromotion?.let { promotion ->
            if (promotion.offer != null) {
                mMainContainer = adContainer
                isPromotionCreated = false
                val layoutInflater = LayoutInflater.from(context)
                val promotionLayout = layoutInflater.inflate(customLayoutId ?: R.layout.promotion_default, mMainContainer, false)
                mPromotionView = bindPlacement(promotionLayout)
                isPromotionCreated = true
            }
        }
        // Of the bind methods, only this overload calls onPromoReady, and only when a view exists.
        callbackRef?.get()?.let { callback ->
            mPromotionView?.let {
                callback.onPromoReady(it)
            }
        }
        // Can return a view from an earlier call when the current promotion has no offer.
        return mPromotionView
    }

    /**
     * Bind a view to the [adContainer] when the given [promotion] has an offer
     * @param adContainer
     * @param promotion
     * @return the view bound to the container
     */
    fun getSubscriptionForContainer(adContainer: ViewGroup, promotion: Promotion): View? {
        // Only this promotion's offer decides whether to build, and the view is bound to it.
        if (promotion.offer != null) {
            // The given promotion replaces the stored one only when it has an offer. The
            // adContainer field is not updated, so onPromoFetched will not target this container.
            mPromotion = promotion
            mMainContainer = adContainer
            isPromotionCreated = false
            val layoutInflater = LayoutInflater.from(context)
            val promotionLayout = layoutInflater.inflate(customLayoutId ?: R.layout.promotion_default, mMainContainer, false)
            mPromotionView = bindPlacement(promotionLayout)
            isPromotionCreated = true
        }
        return mPromotionView
    }

    /**
     * Internal init method to initialize the placement
     * This method fetches a promotion manually with the added PlacementConfig
     * @param promotionConfig
     * @param placementConfig
     */
    @Synchronized
    fun initWithConfig(promotionConfig: PromotionConfig, placementConfig: PlacementConfig) {
        // @Synchronized together with this flag makes any later call a no-op, even when it passes
        // a different config.
        if (!isInitialized) {
            try {
                // Called with the application context before fetchPromotions, whose request calls
                // MiscUtils.getCookie() with no arguments. The returned value is not kept.
                MiscUtils.getCookie(promotionConfig.applicationContext)
                fetchPromotions(promotionConfig, placementConfig)
                // Throws if optionalFields is null or the value is not an Int. The fetch has
                // already run by then, and isInitialized stays false.
                customLayoutId = promotionConfig.optionalFields!!["app_side_layout"] as Int?
                isInitialized = true
            } catch (e: Exception) {
                Log.e(logTag, "Failed to initialize placement: ${e.message}")
            }
        }
    }

    /**
     * Public init method that also registers the placement for fetched promotions
     * @param promotionConfig
     */
    @Synchronized
    fun initWithConfig(promotionConfig: PromotionConfig) {
        // Differs from the other overload by passing no placement config, which allows the cache
        // path, and by registering for fetched promotions.
        if (!isInitialized) {
            try {
                MiscUtils.getCookie(promotionConfig.applicationContext)
                fetchPromotions(promotionConfig, null)
                // Registration comes before the layout lookup, so it stays in place even when that
                // lookup throws.
                PromotionManager.addPromoFetchListener(this)
                customLayoutId = promotionConfig.optionalFields!!["app_side_layout"] as Int?
                isInitialized = true
            } catch (e: Exception) {
                Log.e(logTag, "Failed to initialize placement: ${e.message}")
            }
        }
    }


    /**
     * Set the [PromotionPlacementCallback] to dispatch promotion events
     * @param callback
     */
    fun setPlacementCallback(callback: PromotionPlacementCallback) {
        // Replaces any earlier callback.
        callbackRef = WeakReference(callback)
    }

    /**
     * Set the [onPromotionEventListener]
     * @param eventListener
     */
    fun setOnPromotionEventListener(eventListener: onPromotionEventListener) {
        eventListenerRef = WeakReference(eventListener)
    }


    /**
     * Removes the attached [PromotionPlacementCallback]
     */
    fun removePlacementCallback() {
        // Clears only the callback reference. The fetch-listener registration with
        // PromotionManager is left in place.
        callbackRef = null
    }


    /**
     * Listener for general Promotion Events related to the UI
     * NOTE: Events related to Promotion Resolution occur on [PromotionPlacementCallback]
     */
    interface onPromotionEventListener {
        /**
         * Both arguments are nullable, so implementations handle a missing event or promotion.
         */
        fun onPromotionEvent(promotionEvent: PromotionEvent?, promotion: Promotion?)
    }

    /**
     * Promotion Events
     */
    enum class PromotionEvent {
        PROMOTION_CLICKED,
        PROMOTION_CTA_BUTTON_CLICKED;
    }


    /**
     * Forwarded only while the callback is still reachable. mPromotion is left unchanged.
     */
    override fun onPromoError(error: PromotionServiceError) {
        callbackRef?.let { callbackRef ->
            callbackRef.get()?.let { callback ->
                callback.onPromoError(error)
            }
        }
    }

    /**
     * Stores the promotion, then builds only if a bind method has already supplied a container and
     * isPromotionCreated is still false. For example, a getSubscriptionForContainer call made
     * before the fetch, which found nothing, is completed here and then fires onPromoReady.
     */
    override fun onPromoFetched(promotion: Promotion) {
        mPromotion = promotion
        adContainer?.let { adContainer ->
            if (!isPromotionCreated) {
                // A stored layoutContainer selects the overlay path. Otherwise the
                // single-container path runs, and its returned view is discarded.
                layoutContainer?.let { layoutContainer ->
                    // Applies ONLY to Banner Type View
                    getOverlayBannerPromotion(adContainer, layoutContainer)
                } ?: getSubscriptionForContainer(adContainer)
            }
        }
    }

    companion object
}
