/*
 * Keeps a process-wide queue of fetched display ads for each placement and refills it from the ads
 * service. Initialization stores the config once and, when caching is on, starts one fetch per
 * configured placement. A fetch marks its placement as in flight, builds an AdsServiceRequest from
 * the config, and its callbacks append the returned ad to that placement's queue and clear the
 * in-flight mark. Callers take ads with getDisplay, or with getDisplayWithFetch, which also starts
 * a refill when the queue is below cacheSize. Both maps are touched under this object's monitor.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.manager

import com.quatador.mobile.ads.sponsoredmoments.display.client.AdsServiceRequest
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdPlacementConfig
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.SiteAttributes
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse
import com.quatador.mobile.ads.sponsoredmoments.display.status.AdsServiceError
import com.quatador.mobile.ads.sponsoredmoments.privacy.SMPrivacyHelper
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.yahoo.mobile.client.share.logging.Log
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap

object DisplayAdManager {
    val TAG = this::class.java.simpleName
    /**
     * Null until initialization succeeds; while null, fetches and refill checks do nothing, though
     * getDisplay still reads the queues.
     */
    private var displayConfig: DisplayAdConfig? = null
    private var placementConfig: DisplayAdPlacementConfig? = null
    private var sdkVersion: String = "unknown version"
    private var initialized = false
    private val displayQueues = ConcurrentHashMap<String, Queue<DisplayAd>>()
    /**
     * Holds true only while a request for that placement is outstanding; entries are removed
     * rather than set to false.
     */
    private val fetchingPlacements = ConcurrentHashMap<String, Boolean>()


    /**
     * Only the first successful call takes effect and later calls are ignored. If the cookie
     * lookup or configure throws, the error is logged and initialized stays false, so a later call
     * can retry.
     */
    @Synchronized fun initWithConfig(displayConfig: DisplayAdConfig) {
        if (!initialized) {
            try {
                MiscUtils.getCookie(displayConfig.applicationContext)
                configure(displayConfig, null)
                initialized = true
            } catch (e: Exception) {
                Log.e(TAG,"Displays manager initialization failed ${e.message}")
            }
        }
    }

    /**
     * Same as the single-argument form, but the placement config also supplies page types and site
     * attributes for every request.
     */
    @Synchronized fun initWithConfig(displayConfig: DisplayAdConfig, displayAdPlacementConfig: DisplayAdPlacementConfig?) {
        if (!initialized) {
            try {
                MiscUtils.getCookie(displayConfig.applicationContext)
                configure(displayConfig, displayAdPlacementConfig)
                initialized = true
            } catch (e: Exception) {
                Log.e(TAG,"Displays manager initialization failed ${e.message}")
            }
        }
    }


    private fun configure(config: DisplayAdConfig, displayAdPlacementConfig: DisplayAdPlacementConfig?) {
        this.displayConfig = config
        this.placementConfig = displayAdPlacementConfig
        config.placement.forEach {
            // putIfAbsent keeps any ads already queued for a placement that is configured again.
            displayQueues.putIfAbsent(it, LinkedList())
            if (displayConfig?.useCache == true) {
                if (!isFetching(it)) {
                    fetchDisplayAds(it)
                }
            }
        }
    }

    private fun fetchDisplayAds(placement: String) {
        displayConfig?.let { it ->
            sdkVersion = it.sdkVersion ?: sdkVersion
            // Allows at most one outstanding request per placement; a second call while one is
            // pending is dropped, not queued.
            if (isFetching(placement)) {
                return // wait for previous request
            }
            try {
                synchronized(this) {
                    // Set before the request is made so concurrent callers see the placement as
                    // busy.
                    fetchingPlacements[placement] = true
                }
                var siteAttributes = SiteAttributes()
                placementConfig?.let { config ->
                    siteAttributes = config.siteAttributes!!
                }
                val da = AdsServiceRequest(
                    MiscUtils.getCookie(),
                    it.bundleId,
                    it.spaceId,
                    MiscUtils.getUserAgentString(it.applicationContext!!),
                    placement,
                    it.appVersion,
                    it.apiUrl!!,
                    sdkVersion,
                    it.device,
                    it.platform,
                    it.env,
                    it.bucket,
                    placementConfig?.pageType,
                    placementConfig?.pageContentType,
                    siteAttributes,
                    SMPrivacyHelper.getConsentHeader(it.applicationContext!!),
                    object: AdsServiceRequest.IAdsClientResponseListener {
                    override fun onResponse(response: AdResponse) {
                        val d = DisplayAd(placement, response)
                        synchronized(this@DisplayAdManager) {
                            // Recreates the queue if the placement was never configured, so ads
                            // for any requested placement can be stored.
                            val q = displayQueues[placement] ?: LinkedList()
                            q.add(d)
                            displayQueues.put(placement, q)
                        }
                        synchronized(this@DisplayAdManager) {
                            // Clearing the mark lets the next getDisplayWithFetch start another
                            // request for this placement.
                            fetchingPlacements.remove(placement)
                        }
                    }

                    override fun onError(error: AdsServiceError) {
                        Log.w(TAG, "Failed to fill AdsResponse for $placement with error $error")
                        synchronized(this@DisplayAdManager) {
                            fetchingPlacements.remove(placement)
                        }
                    }
                })
                da.makeServiceRequest()
            } catch (e: Exception) {
                Log.e(TAG, "Failure with error in fetch Displays ${e.message}")
                // Without this cleanup a failed request setup would leave the placement marked
                // busy and block every later fetch for it.
                synchronized(this) {
                    fetchingPlacements.remove(placement)
                }
            }
        }
    }

    @Synchronized
    private fun isFetching(placement: String): Boolean = (fetchingPlacements[placement] == true)

    @Synchronized
    fun getDisplay(placement: String): DisplayAd? {
        // Returns null when the queue is empty or the placement has no queue.
        return displayQueues[placement]?.poll()
    }

    @Synchronized
    fun getDisplayWithFetch(placement: String): DisplayAd?  {

        var fetch = false
        // Taken before the size check, so the check sees the queue after removal: with cacheSize 1
        // and one queued ad, the poll leaves 0, which is below 1, so a fetch starts.
        val d = getDisplay(placement)
        displayConfig?.run {
            if (this.useCache && this.cacheSize > 0) {
                val q = displayQueues[placement]
                // A missing queue also triggers a fetch; with cacheSize 2 and three ads queued,
                // the poll leaves 2 and no fetch starts.
                if (q == null || q.size < this.cacheSize) {
                    fetch = true
                }
            }
        }

        if (fetch) {
            // The fetch is asynchronous, so the ad it brings is only available to a later call,
            // and this call may still return null.
            fetchDisplayAds(placement)
        }
        return d
    }
}
